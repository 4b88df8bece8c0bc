package com.fenvezo.player.effect

import kotlin.random.Random

/**
 * Shake tables for BlinkActionView: 20 factors read in pairs as (x, y), each in -1..1.
 */
object EffectOffsets {

    private const val SIZE = 20

    /**
     * Both axes move, by new random factors on every call.
     */
    fun random(): FloatArray = FloatArray(SIZE) { Random.nextFloat() * 2f - 1f }

    /**
     * Only y moves, alternating up and down; x stays 0.
     */
    fun vertical(): FloatArray = FloatArray(SIZE) { if (it % 2 == 0) 0f else if (it % 4 == 1) 1f else -1f }

    /**
     * Only x moves, alternating right and left; y stays 0.
     */
    fun horizontal(): FloatArray = FloatArray(SIZE) { if (it % 2 == 1) 0f else if (it % 4 == 0) 1f else -1f }
}
