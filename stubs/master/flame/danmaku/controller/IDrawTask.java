// Stand-in for DanmakuFlameMaster 0.9.x (com.github.ctiao:DanmakuFlameMaster, the app's fork): the draw task type a DanmakuView exposes.
package master.flame.danmaku.controller;

public interface IDrawTask {
}
