/*
 * Base for entities backed by a file that has a URL and a local copy; subclasses supply the URL
 * prefix and the local directory. The local File is cached and rebuilt when the URL's file name
 * changes, and the upload check compares the entity's change time with the time stored by
 * invalidateFileChangedTime.
 */
package com.fenvezo.player.data;

import com.fenvezo.player.util.ServerDirs;

import java.io.File;

/**
 * @description 需要上传文件的实体
 */
public abstract class FileEntityData extends MetaData {

    private String fileUrl;

    /**
     * 对应的本地文件
     */
    private File localFile;

    /**
     * 实体中的材料最新一次改变的时间,改变了就需要上传,否则无需上传
     */
    private long lastFileChangedTime;

    public FileEntityData(String type) {
        super(type);
    }

    public FileEntityData(String type, String id, int width, int height, String fileUrl) {
        super(type, id, width, height);
        setFileUrl(fileUrl);
    }

    public final String getFileUrl() {
        return fileUrl;
    }

    public final void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public final String getAbsoluteFileUrl() {
        // URLs starting with "http" in any case are returned as they are; anything else is joined
        // to the subclass prefix.
        if (getFileUrl() != null && getFileUrl().toLowerCase().startsWith("http")) {
            return getFileUrl();
        }
        return getPrefixUrl() + getFileUrl();
    }

    /**
     * 通过此方法获取的文件对象,保证fileUrl和本地文件是对应的
     */
    public final File getLocalFile() {
        // fileUrl变了才获取新的文件名
        if (localFile == null || !localFile.getName().equalsIgnoreCase(ServerDirs.getFileNameFromUrl(getFileUrl()))) {
            localFile = ServerDirs.ensureFile(getLocalFileDir(), getFileUrlPath());
        }
        return localFile;
    }

    /**
     * 取文件路径
     */
    private String getFileUrlPath() {
        if (getFileUrl() != null && getFileUrl().toLowerCase().startsWith(getPrefixUrl())) {
            // The whole URL is lowercased before the prefix is removed, so this path comes back
            // lowercase while the else branch keeps the original case.
            return getFileUrl().toLowerCase().replace(getPrefixUrl(), "");
        } else {
            return getFileUrl();
        }
    }

    @Override
    public void invalidateChangedTime() {
        super.invalidateChangedTime();
        lastFileChangedTime = 0;
    }

    /**
     * 是否需要上传文件
     */
    public boolean isNeedUploaded() {
        // Right after invalidateFileChangedTime the two times match and this is false; any later
        // invalidate stamps a new change time and makes it true again.
        return lastFileChangedTime != getLastChangedTime();
    }

    public void setLastFileChangedTime(long lastFileChangedTime) {
        this.lastFileChangedTime = lastFileChangedTime;
    }

    public void invalidateFileChangedTime() {
        setLastFileChangedTime(getLastChangedTime());
    }

    public void copyFrom(FileEntityData src) {
        super.copyFrom(src);
        this.fileUrl = src.fileUrl;
        this.localFile = src.localFile;
    }

    public abstract String getPrefixUrl();

    public abstract File getLocalFileDir();
}
