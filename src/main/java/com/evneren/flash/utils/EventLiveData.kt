/*
 * Routes every value through an inner MutableLiveData of SingleEvent wrappers instead of this
 * object's own storage. setValue and postValue wrap the value, getValue unwraps it, and the
 * observer queries report on the inner holder. Each observer is wrapped in an EventObserver before
 * it is registered, and the wrapper is remembered under the observer's hash code. Removal must
 * therefore go through this class so the wrapper can be found again.
 */
package com.evneren.flash.utils

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

class EventLiveData<T : Any?> : MutableLiveData<T>() {

    private val eventData = MutableLiveData<SingleEvent<T>>()
    private val observers = mutableMapOf<Int, EventObserver<T>>()

    override fun setValue(value: T) {
        eventData.setValue(SingleEvent(value))
    }

    override fun postValue(value: T) {
        eventData.postValue(SingleEvent(value))
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        val eventObserver = EventObserver<T> { observer.onChanged(it) }
        observers[observer.hashCode()] = eventObserver
        eventData.observe(owner, eventObserver)
    }

    override fun hasObservers(): Boolean {
        return eventData.hasObservers()
    }

    override fun hasActiveObservers(): Boolean {
        return eventData.hasActiveObservers()
    }

    override fun getValue(): T? {
        // Returns null both before any value has been set and when the stored value is itself
        // null.
        return eventData.value?.content
    }

    override fun observeForever(observer: Observer<in T>) {
        val eventObserver = EventObserver<T> { observer.onChanged(it) }
        // Keyed by observer.hashCode() so removeObserver finds the wrapper again; two observers
        // with equal hash codes share one entry.
        observers[observer.hashCode()] = eventObserver
        eventData.observeForever(eventObserver)
    }

    override fun removeObserver(observer: Observer<in T>) {
        // An observer that was not registered through this class's observe or observeForever has
        // no entry, so the call does nothing.
        val eventObserver = observers.remove(observer.hashCode())
        if (eventObserver != null) {
            eventData.removeObserver(eventObserver)
        }
    }

    /**
     * Only the visibility is widened to public; the body just calls the base implementation.
     */
    public override fun onActive() {
        super.onActive()
    }
}
