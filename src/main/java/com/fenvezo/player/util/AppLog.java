/*
 * Holds a fixed tag string. init has an empty body, so calling it does nothing.
 */
package com.fenvezo.player.util;

public final class AppLog {

    private static String tag = "ComicPlayer";

    public static void init() {
    }
}
