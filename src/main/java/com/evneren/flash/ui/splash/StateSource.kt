/*
 * Contract for exposing launcher progress as an observable stream of state codes.
 */
package com.evneren.flash.ui.splash

import io.reactivex.Observable

interface StateSource {
    fun observeState(): Observable<Int>
}
