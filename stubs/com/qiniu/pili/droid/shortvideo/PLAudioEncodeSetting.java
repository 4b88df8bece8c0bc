// Stand-in for Qiniu PLShortVideo SDK (com.qiniu.pili.droid.shortvideo, vendor jar + native engine): audio encoder settings (defaults only).
package com.qiniu.pili.droid.shortvideo;

public class PLAudioEncodeSetting {
}
