// Stand-in for DanmakuFlameMaster 0.9.x (com.github.ctiao:DanmakuFlameMaster, the app's fork): creates danmaku items once a view is prepared.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;

public class DanmakuFactory {
    /** The context of the last prepared view; null before any. */
    public DanmakuContext sLastConfig;

    /** A new item of that type, or null without a context. */
    public BaseDanmaku createDanmaku(int type, DanmakuContext context) {
        if (context == null) {
            return null;
        }
        sLastConfig = context;
        return new BaseDanmaku(type);
    }
}
