// Stand-in for DanmakuFlameMaster 0.9.x (com.github.ctiao:DanmakuFlameMaster, the app's fork): the source of a view's initial danmakus.
package master.flame.danmaku.danmaku.parser;

public abstract class BaseDanmakuParser {
}
