/*
 * Chat character with an added side field, which the inherited parcel methods do not write.
 */
package com.fenvezo.player.data;

public class ChatCharacterMenu extends ChatCharacter {
    public String side;
}
