// Stand-in for DanmakuFlameMaster 0.9.x (com.github.ctiao:DanmakuFlameMaster, the app's fork): counters that invalidate cached layout when bumped.
package master.flame.danmaku.danmaku.model;

public class GlobalFlagValues {
    public int FILTER_RESET_FLAG;
}
