/*
 * Declares a marker annotation kept only in source, never at runtime.
 */
package com.evneren.flash.model.creation

@Retention(AnnotationRetention.SOURCE)
annotation class WorkInfoType
