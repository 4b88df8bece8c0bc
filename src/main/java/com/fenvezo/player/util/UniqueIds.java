/*
 * Generates random ids as a random UUID's 32 hex digits with the four hyphens removed.
 */
package com.fenvezo.player.util;

import java.util.UUID;

public final class UniqueIds {

    public static String salt = "CHANGE_ME_SECRET";

    public static String generateId() {
        return UUID.randomUUID().toString().replaceAll("\\-", "");
    }
}
