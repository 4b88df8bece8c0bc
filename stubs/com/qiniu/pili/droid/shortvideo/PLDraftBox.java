// Stand-in for Qiniu PLShortVideo SDK (com.qiniu.pili.droid.shortvideo, vendor jar + native engine): the drafts saved by
// PLShortVideoRecorder.saveToDraftBox, kept in memory for the process (the SDK writes them to disk).
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PLDraftBox {
    private static PLDraftBox instance;
    private final Map<String, PLDraft> drafts = new HashMap<>();

    private PLDraftBox() {
    }

    public static synchronized PLDraftBox getInstance(Context context) {
        if (instance == null) {
            instance = new PLDraftBox();
        }
        return instance;
    }

    public synchronized PLDraft getDraftByTag(String tag) {
        return drafts.get(tag);
    }

    synchronized void save(String tag, PLDraft draft) {
        drafts.put(tag, draft);
    }
}
