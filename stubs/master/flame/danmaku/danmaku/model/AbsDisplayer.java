// Stand-in for DanmakuFlameMaster 0.9.x (com.github.ctiao:DanmakuFlameMaster, the app's fork): the displayer type of a DanmakuContext.
package master.flame.danmaku.danmaku.model;

public abstract class AbsDisplayer {
}
