// Stand-in for Qiniu upload SDK (com.qiniu:qiniu-android-sdk): upload settings: timeouts in seconds and the upload host. The host is http(s)://upload.qiniu.example/ unless the system property qiniu.upload.host names another base URL (a local stand-in server, say).
package com.qiniu.android.storage;

public final class Configuration {
    static final String DEFAULT_UP_HOST = "upload.qiniu.example/";

    public final int connectTimeout;
    public final int responseTimeout;
    private final boolean useHttps;

    private Configuration(Builder builder) {
        connectTimeout = builder.connectTimeout;
        responseTimeout = builder.responseTimeout;
        useHttps = builder.useHttps;
    }

    /** The upload host, read at each upload so that a setting made after start-up applies. */
    public String upHost() {
        String host = System.getProperty("qiniu.upload.host");
        return host != null && !host.isEmpty() ? host : (useHttps ? "https://" : "http://") + DEFAULT_UP_HOST;
    }

    public static class Builder {
        private int connectTimeout = 10;
        private int responseTimeout = 60;
        private boolean useHttps = false;

        public Builder connectTimeout(int seconds) {
            connectTimeout = seconds;
            return this;
        }

        public Builder responseTimeout(int seconds) {
            responseTimeout = seconds;
            return this;
        }

        public Builder useHttps(boolean useHttps) {
            this.useHttps = useHttps;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
