// Stand-in for AndroidVideoCache (com.danikula:videocache 2.7.x, the app's fork): no local proxy runs: getProxyUrl hands back the
// original URL, getCacheFile names the file a cache would use, and the fork's per-URL reference counts are kept.
package com.danikula.videocache;

import android.content.Context;

import com.danikula.videocache.file.DiskUsage;
import com.danikula.videocache.file.FileNameGenerator;
import com.danikula.videocache.headers.HeaderInjector;
import com.danikula.videocache.sourceinfo.SourceInfoStorage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class HttpProxyCacheServer {
    /** Guards {@link #refCounts}. */
    public final Object clientsLock = new Object();
    /** The fork's count of users per URL. */
    public final Map<String, Integer> refCounts = new HashMap<>();
    private final Config config;

    public HttpProxyCacheServer(Config config) {
        this.config = Preconditions.checkNotNull(config);
    }

    /** Without a proxy the player reads the source itself. */
    public String getProxyUrl(String url) {
        return url;
    }

    public File getCacheFile(String url) {
        return config.generateCacheFile(url);
    }

    /** The fork's release: one user of the URL fewer; the count goes at zero. */
    public void release(String url) {
        synchronized (clientsLock) {
            Integer count = refCounts.get(url);
            if (count == null) {
                return;
            }
            if (count <= 1) {
                refCounts.remove(url);
            } else {
                refCounts.put(url, count - 1);
            }
        }
    }

    /** The fork's per-URL shutdown: stops serving the URL (nothing is served here) and forgets its count. */
    public void shutdownClient(String url) {
        synchronized (clientsLock) {
            refCounts.remove(url);
        }
    }

    public void shutdown() {
        synchronized (clientsLock) {
            refCounts.clear();
        }
    }

    public static final class Builder {
        public File cacheRoot;
        public FileNameGenerator fileNameGenerator;
        public DiskUsage diskUsage;
        public SourceInfoStorage sourceInfoStorage;
        public HeaderInjector headerInjector;

        public Builder(Context context) {
            File root = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
            this.cacheRoot = new File(root, "video-cache");
            this.fileNameGenerator = ProxyCacheUtils::computeMD5;
        }
    }
}
