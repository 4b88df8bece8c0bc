package com.evneren.flash.utils

import com.qiniu.pili.droid.shortvideo.PLShortVideoEditor
import java.lang.reflect.Modifier

/** Settings of the short-video SDK that the app reaches by reflection. */
object MixAudioUtils {

    /**
     * The SDK's editor keeps static boolean switches from one session to the next; a new session
     * starts with all of them off. A field that can't be written is left as it is.
     */
    fun disableStaticBooleanFlag() {
        for (field in PLShortVideoEditor::class.java.declaredFields) {
            if (Modifier.isStatic(field.modifiers) && field.type == Boolean::class.javaPrimitiveType) {
                try {
                    field.isAccessible = true
                    field.setBoolean(null, false)
                } catch (e: Exception) {
                }
            }
        }
    }
}
