/*
 * Fixes the JVM facade class name as ActivityDataKt and holds a file-private TAG constant.
 */
@file:JvmName("ActivityDataKt")

package com.evneren.flash.model

private const val TAG = "ActivityData"
