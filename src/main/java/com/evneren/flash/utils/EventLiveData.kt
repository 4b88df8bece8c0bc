package com.evneren.flash.utils

import androidx.lifecycle.k
import androidx.lifecycle.q
import androidx.lifecycle.r

class EventLiveData<T : Any?> : q<T>() {

    private val eventData = q<SingleEvent<T>>()
    private val observers = mutableMapOf<Int, EventObserver<T>>()

    /**
     * Each value gets its own SingleEvent, so each post carries a fresh handled flag.
     */
    override fun a(value: T) {
        eventData.a(SingleEvent(value))
    }

    override fun b(value: T) {
        eventData.b(SingleEvent(value))
    }

    override fun a(owner: k, observer: r<in T>) {
        eventData.a(owner, EventObserver { observer.onChanged(it) })
    }

    override fun d(): Boolean {
        return eventData.d()
    }

    override fun e(): Boolean {
        return eventData.e()
    }

    /**
     * Content of the latest event, or null if none was set.
     */
    override fun a(): T? {
        return eventData.a()?.content
    }

    override fun a(observer: r<in T>) {
        val eventObserver = EventObserver<T> { observer.onChanged(it) }
        // Keyed by observer.hashCode() so b finds the wrapper again; two observers with equal hash
        // codes share one entry.
        observers[observer.hashCode()] = eventObserver
        eventData.a(eventObserver)
    }

    override fun b(observer: r<in T>) {
        val eventObserver = observers.remove(observer.hashCode())
        if (eventObserver != null) {
            eventData.b(eventObserver)
        }
    }

    public override fun c() {
        super.c()
    }
}
