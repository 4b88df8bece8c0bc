// Stand-in for DanmakuFlameMaster 0.9.x (com.github.ctiao:DanmakuFlameMaster, the app's fork): the danmakus waiting to be shown.
package master.flame.danmaku.controller;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DrawTask implements IDrawTask {
    public final List<BaseDanmaku> danmakuList = new ArrayList<>();
}
