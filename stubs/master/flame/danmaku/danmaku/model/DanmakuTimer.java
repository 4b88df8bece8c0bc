// Stand-in for DanmakuFlameMaster 0.9.x (com.github.ctiao:DanmakuFlameMaster, the app's fork): the playback clock.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
    public long currMillisecond;
}
