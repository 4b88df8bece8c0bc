// Stand-in for Qiniu PLShortVideo SDK (com.qiniu.pili.droid.shortvideo, vendor jar + native engine): the editor core's
// audio mixer, which the app reaches by reflection (obfuscated com.qiniu.pili.droid.shortvideo.e.c in the SDK): the list
// of mix tracks it plays and the track that carries the source video's own sound.
package com.qiniu.pili.droid.shortvideo.core;

import com.qiniu.pili.droid.shortvideo.PLMixAudioFile;

import java.util.ArrayList;
import java.util.List;

public class AudioMixer {
    private List<PLMixAudioFile> mixAudioFiles = new ArrayList<>();
    private PLMixAudioFile originAudioFile;

    public AudioMixer(PLMixAudioFile originAudioFile) {
        this.originAudioFile = originAudioFile;
    }

    public List<PLMixAudioFile> getMixAudioFiles() {
        return mixAudioFiles;
    }

    public PLMixAudioFile getOriginAudioFile() {
        return originAudioFile;
    }
}
