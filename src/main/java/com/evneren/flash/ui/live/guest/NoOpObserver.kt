/*
 * Declares one shared observer that ignores every value; registering it makes a LiveData active
 * without reacting to what it emits.
 */
package com.evneren.flash.ui.live.guest

import androidx.lifecycle.Observer

internal val NoOpObserver = Observer<Any> { }
