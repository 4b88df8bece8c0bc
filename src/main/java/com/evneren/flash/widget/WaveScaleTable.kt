/*
 * Holds a top-level table of five scale factors, descending from 3 to 0.8.
 */
package com.evneren.flash.widget

val scales = floatArrayOf(3f, 2f, 1.2f, 1f, 0.8f)
