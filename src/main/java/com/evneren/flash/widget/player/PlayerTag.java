/*
 * Marker interface with no methods, usable only as a type tag.
 */
package com.evneren.flash.widget.player;

public interface PlayerTag {
}
