// Stand-in for an APK signing-block channel reader (Walle / VasDolly style, vendor artifact not served): there is no signed APK here, so no channel is found.
package com.flavor.channel.reader;

import android.content.Context;

public class ChannelReader {
    public static String getChannel(Context context) {
        return null;
    }
}
