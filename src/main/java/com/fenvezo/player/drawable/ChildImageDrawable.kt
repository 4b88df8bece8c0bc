/*
 * An ImageDrawable with no additions, used as the layer type that CompositeDrawable holds.
 */
package com.fenvezo.player.drawable

class ChildImageDrawable : ImageDrawable() {
}
