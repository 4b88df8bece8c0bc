// Stand-in for AndroidVideoCache (com.danikula:videocache 2.7.x, the app's fork): the source-info store type held by Config (no proxy runs here, so nothing uses it).
package com.danikula.videocache.sourceinfo;

public interface SourceInfoStorage {
}
