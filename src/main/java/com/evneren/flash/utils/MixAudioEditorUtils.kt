package com.evneren.flash.utils

import com.qiniu.pili.droid.shortvideo.PLMixAudioFile
import com.qiniu.pili.droid.shortvideo.PLShortVideoEditor
import java.io.File

/*
 * The MixAudioUtils members the editor uses: the short-video editor's core and its mix tracks,
 * reached by reflection.
 */

/** The SDK editor's core object (field editorCore). */
fun MixAudioUtils.getEditorCore(editor: PLShortVideoEditor): Any {
    val field = PLShortVideoEditor::class.java.getDeclaredField("editorCore")
    field.isAccessible = true
    return field.get(editor)!!
}

/** The editor's mix tracks whose file is present; a track whose file is gone is left out. */
fun MixAudioUtils.filterMixAudioFiles(editor: PLShortVideoEditor): List<PLMixAudioFile> {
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
fun MixAudioUtils.setMixVolume(file: PLMixAudioFile?, volume: Float) {
    file?.volume = volume
}

/** Applies the track's looping flag again. */
fun MixAudioUtils.syncLooping(file: PLMixAudioFile) {
    file.setLooping(file.isLooping)
}
