/*
 * Shared reference edge length that UserChatView fits chat images within.
 */
package com.fenvezo.player.effect

object LayoutConstants {

    val referenceSize = 440f

}
