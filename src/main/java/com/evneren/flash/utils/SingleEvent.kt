/*
 * Wraps one value together with a mutable handled flag that starts false; nothing here sets the
 * flag.
 */
package com.evneren.flash.utils

class SingleEvent<out T>(val content: T) {

    var handled = false

}
