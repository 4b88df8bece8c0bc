// Stand-in for AndroidVideoCache (com.danikula:videocache 2.7.x, the app's fork): names the cache file of a URL.
package com.danikula.videocache.file;

public interface FileNameGenerator {
    String generate(String url);
}
