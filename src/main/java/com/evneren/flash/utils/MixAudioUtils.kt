package com.evneren.flash.utils

import com.qiniu.pili.droid.shortvideo.PLShortVideoEditor
import java.lang.reflect.Modifier
import com.qiniu.pili.droid.shortvideo.PLMixAudioFile
import java.io.File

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

    /** The SDK editor's core object (field editorCore). */
    fun getEditorCore(editor: PLShortVideoEditor): Any {
        val field = PLShortVideoEditor::class.java.getDeclaredField("editorCore")
        field.isAccessible = true
        return field.get(editor)!!
    }

    /** The editor's mix tracks whose file is present; a track whose file is gone is left out. */
    fun filterMixAudioFiles(editor: PLShortVideoEditor): List<PLMixAudioFile> {
        val core = getEditorCore(editor)
        val mixerField = core.javaClass.getDeclaredField("mixAudioMixer")
        mixerField.isAccessible = true
        val mixer = mixerField.get(core) ?: return emptyList()
        val listField = mixer.javaClass.getDeclaredField("mixAudioFiles")
        listField.isAccessible = true
        @Suppress("UNCHECKED_CAST")
        val files = listField.get(mixer) as List<PLMixAudioFile>? ?: return emptyList()
        return files.filter { File(it.filepath).exists() }
    }

    /** Sets a mix track's volume; a null track is ignored. */
    fun setMixVolume(file: PLMixAudioFile?, volume: Float) {
        file?.volume = volume
    }

    /** Applies the track's looping flag again. */
    fun syncLooping(file: PLMixAudioFile) {
        file.setLooping(file.isLooping)
    }
}
