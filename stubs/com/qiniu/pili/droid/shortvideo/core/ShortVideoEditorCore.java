// Stand-in for Qiniu PLShortVideo SDK (com.qiniu.pili.droid.shortvideo, vendor jar + native engine): the core behind
// PLShortVideoEditor, which the app reaches by reflection: the mixer of the added tracks (field P in the SDK) and the
// mixer of the source's own sound (field Q).
package com.qiniu.pili.droid.shortvideo.core;

import com.qiniu.pili.droid.shortvideo.PLMixAudioFile;

public class ShortVideoEditorCore {
    private final AudioMixer mixAudioMixer = new AudioMixer(null);
    private final AudioMixer originAudioMixer;

    public ShortVideoEditorCore(String sourceFilepath) {
        originAudioMixer = new AudioMixer(new PLMixAudioFile(sourceFilepath));
    }

    public AudioMixer getMixAudioMixer() {
        return mixAudioMixer;
    }
}
