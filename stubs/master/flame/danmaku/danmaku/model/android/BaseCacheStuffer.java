// Stand-in for DanmakuFlameMaster 0.9.x (com.github.ctiao:DanmakuFlameMaster, the app's fork): the item renderer, with its proxy.
package master.flame.danmaku.danmaku.model.android;

public abstract class BaseCacheStuffer {
    public abstract static class Proxy {
    }

    public Proxy mProxy;
}
