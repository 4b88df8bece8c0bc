// Stand-in for Qiniu PLShortVideo SDK (com.qiniu.pili.droid.shortvideo, vendor jar + native engine): the settings saved with a recording draft.
package com.qiniu.pili.droid.shortvideo;

public class PLDraft {
    private final PLCameraSetting cameraSetting;
    private final PLMicrophoneSetting microphoneSetting;
    private final PLVideoEncodeSetting videoEncodeSetting;
    private final PLAudioEncodeSetting audioEncodeSetting;
    private final PLRecordSetting recordSetting;
    private final PLFaceBeautySetting faceBeautySetting;

    PLDraft(PLCameraSetting cameraSetting, PLMicrophoneSetting microphoneSetting, PLVideoEncodeSetting videoEncodeSetting,
            PLAudioEncodeSetting audioEncodeSetting, PLRecordSetting recordSetting, PLFaceBeautySetting faceBeautySetting) {
        this.cameraSetting = cameraSetting;
        this.microphoneSetting = microphoneSetting;
        this.videoEncodeSetting = videoEncodeSetting;
        this.audioEncodeSetting = audioEncodeSetting;
        this.recordSetting = recordSetting;
        this.faceBeautySetting = faceBeautySetting;
    }

    public PLCameraSetting getCameraSetting() {
        return cameraSetting;
    }

    public PLMicrophoneSetting getMicrophoneSetting() {
        return microphoneSetting;
    }

    public PLVideoEncodeSetting getVideoEncodeSetting() {
        return videoEncodeSetting;
    }

    public PLAudioEncodeSetting getAudioEncodeSetting() {
        return audioEncodeSetting;
    }

    public PLRecordSetting getRecordSetting() {
        return recordSetting;
    }

    public PLFaceBeautySetting getFaceBeautySetting() {
        return faceBeautySetting;
    }
}
