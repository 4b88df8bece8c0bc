// Stand-in for DanmakuFlameMaster 0.9.x (com.github.ctiao:DanmakuFlameMaster, the app's fork): one danmaku item.
package master.flame.danmaku.danmaku.model;

/**
 * Concrete here; the library's BaseDanmaku is abstract, typed by subclasses.
 */
public class BaseDanmaku {
    public final int type;
    public String id;
    public Object tag;
    public byte priority;
    public CharSequence text;
    public int padding;
    public float textSize;
    public int textColor;
    public int textShadowColor;
    private long time;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
