/*
 * Builds a seven-character string of digits and lowercase letters picked at random.
 */
package com.evneren.flash.utils

import kotlin.random.Random

fun Random.randomString(): String {
    val sb = StringBuilder()
    repeat(7) {
        sb.append("0123456789abcdefghijklmnopqrstuvwxyz"[Random.nextInt(36)])
    }
    return sb.toString()
}
