/*
 * Background file entity of type "bg", always put on layer 0. Its remote URL prefix is the API
 * host, and its local files go in the server directory.
 */
package com.fenvezo.player.data;

import cn.almenex.common.utils.ServerHolder;

import com.fenvezo.player.util.ServerDirs;

import java.io.File;

public class BgEntityData extends FileEntityData {
    private static final long serialVersionUID = -3734093130570262226L;

    public BgEntityData() {
        super("bg");
        // Layer 0 is exclusive in BlockData.addMetaData, so adding a background first disposes the
        // existing one.
        setLayer(0);
    }

    public BgEntityData(String fileUrl, int width, int height, String localPath) {
        super("bg", fileUrl, width, height, localPath);
        setLayer(0);
    }

    @Override
    public final String getPrefixUrl() {
        return ServerHolder.INSTANCE.getApiHost();
    }

    @Override
    public final File getLocalFileDir() {
        return ServerDirs.getServerDir();
    }
}
