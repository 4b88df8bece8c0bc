package cn.almenex.common.utils.glide

/**
 * The name callers use for [CustomRoundedCorners]: its public constructors are the ones they call,
 * (radius, borderWidth, color, width, height) with a radius of -1 giving an oval, and
 * (topLeft, topRight).
 */
typealias RoundedCornersTransformation = CustomRoundedCorners
