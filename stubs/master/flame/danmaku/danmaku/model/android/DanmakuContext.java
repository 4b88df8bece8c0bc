// Stand-in for DanmakuFlameMaster 0.9.x (com.github.ctiao:DanmakuFlameMaster, the app's fork): the danmaku configuration, a holder.
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.controller.DanmakuFilters;
import master.flame.danmaku.danmaku.model.AbsDisplayer;
import master.flame.danmaku.danmaku.model.GlobalFlagValues;
import master.flame.danmaku.danmaku.parser.DanmakuFactory;

public class DanmakuContext {
    public enum DanmakuConfigTag {
        DANMAKU_STYLE,
        MAXIMUN_LINES
    }

    private final AbsDisplayer displayer = new AndroidDisplayer();
    public final GlobalFlagValues mGlobalFlagValues = new GlobalFlagValues();
    public final DanmakuFilters mDanmakuFilters = new DanmakuFilters();
    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();
    public BaseCacheStuffer mCacheStuffer;
    public boolean mIsMaxLinesLimited;
    private float scrollSpeedFactor = 1.0f;

    public AbsDisplayer getDisplayer() {
        return displayer;
    }

    public DanmakuContext setScrollSpeedFactor(float factor) {
        // Only stores the factor; the library's setter also rescales scrolling durations through
        // its factory and announces the change.
        this.scrollSpeedFactor = factor;
        return this;
    }

    /** Tells listeners a setting changed; there are none here. */
    public void notifyConfigureChanged(DanmakuConfigTag tag, Object... values) {
    }
}
