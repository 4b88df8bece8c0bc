// Stand-in for DanmakuFlameMaster 0.9.x (com.github.ctiao:DanmakuFlameMaster, the app's fork): a View that keeps the
// danmakus and the play state and reports prepared() to its callback; nothing is drawn or scrolled.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.DrawTask;
import master.flame.danmaku.controller.IDrawTask;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View {
    public interface OnDanmakuClickListener {
        boolean onDanmakuClick(BaseDanmaku danmaku);
    }

    private DrawHandler.Callback callback;
    private OnDanmakuClickListener onDanmakuClickListener;
    private DrawTask drawTask;
    private boolean prepared;
    private boolean playing;
    private long startTime;

    public DanmakuView(Context context) {
        super(context);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    public void setOnDanmakuClickListener(OnDanmakuClickListener listener) {
        this.onDanmakuClickListener = listener;
    }

    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        context.mDanmakuFactory.sLastConfig = context;
        drawTask = new DrawTask();
        prepared = true;
        // The library calls prepared() from its drawing thread; here it is posted to the view's
        // UI-thread queue instead.
        post(() -> {
            DrawHandler.Callback cb = callback;
            if (cb != null) {
                cb.prepared();
            }
        });
    }

    public boolean isPrepared() {
        return prepared;
    }

    public IDrawTask getDrawTask() {
        return drawTask;
    }

    public void start() {
        playing = true;
        startTime = SystemClock.uptimeMillis();
        setVisibility(VISIBLE);
    }

    public void pause() {
        playing = false;
    }

    public void resume() {
        playing = true;
    }

    public void stop() {
        playing = false;
        prepared = false;
        drawTask = null;
    }

    public void release() {
        stop();
    }

    public void hide() {
        setVisibility(INVISIBLE);
    }

    public long getCurrentTime() {
        // Zero while paused, and counted from start() by uptime, so resume() also counts paused
        // time; the library keeps reporting the playback position it reached while paused.
        return playing ? SystemClock.uptimeMillis() - startTime : 0;
    }

    public void addDanmaku(BaseDanmaku danmaku) {
        if (drawTask != null) {
            drawTask.danmakuList.add(danmaku);
        }
    }

    public BaseDanmaku findDanmaku(String id) {
        if (drawTask == null || id == null) {
            return null;
        }
        for (BaseDanmaku danmaku : drawTask.danmakuList) {
            if (id.equals(danmaku.id)) {
                return danmaku;
            }
        }
        return null;
    }

    public void removeDanmaku(BaseDanmaku danmaku) {
        if (drawTask != null) {
            drawTask.danmakuList.remove(danmaku);
        }
    }

    public void removeAllDanmakus(boolean clearDanmakusOnScreen) {
        if (drawTask != null) {
            drawTask.danmakuList.clear();
        }
    }
}
