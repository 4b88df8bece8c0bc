// Stand-in for DanmakuFlameMaster 0.9.x (com.github.ctiao:DanmakuFlameMaster, the app's fork): keeps the style and the renderer (nothing is drawn).
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.AbsDisplayer;

public class AndroidDisplayer extends AbsDisplayer {
    public BaseCacheStuffer sStuffer;
    private int danmakuStyle;
    private float[] styleValues;

    public void setDanmakuStyle(int style, float[] values) {
        this.danmakuStyle = style;
        this.styleValues = values;
    }
}
