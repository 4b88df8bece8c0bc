// Stand-in for DanmakuFlameMaster 0.9.x (com.github.ctiao:DanmakuFlameMaster, the app's fork): named filters with their data (kept, not applied: nothing is drawn).
package master.flame.danmaku.controller;

import java.util.HashMap;
import java.util.Map;

public class DanmakuFilters {
    public static final String TAG_MAXIMUN_LINES_FILTER = "1018_Filter";

    public interface IDanmakuFilter {
        void setData(Object data);
    }

    private static final class DataFilter implements IDanmakuFilter {
        Object data;

        @Override
        public void setData(Object data) {
            this.data = data;
        }
    }

    public final Map<String, IDanmakuFilter> filters = new HashMap<>();

    /** The filter of that name, created on first use. */
    public IDanmakuFilter get(String tag, boolean primary) {
        IDanmakuFilter filter = filters.get(tag);
        if (filter == null) {
            filter = new DataFilter();
            filters.put(tag, filter);
        }
        return filter;
    }
}
