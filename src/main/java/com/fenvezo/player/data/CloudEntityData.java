/*
 * File entity for a cloud resource, carrying a category ID, a name, a base-image resource ID and
 * an asset ID. Its remote URL prefix is the resource host and its files live in the public server
 * directory. It always reports that it needs no upload. copyFrom extends the superclass copy with
 * these four fields.
 */
package com.fenvezo.player.data;

import cn.almenex.common.utils.ServerHolder;

import com.fenvezo.player.util.ServerDirs;

import java.io.File;

public class CloudEntityData extends FileEntityData {

    //云服务对应的id
    private String categoryID;
    //云服务名称
    private String name;
    //垫图对应的ID
    private String resID;
    //素材ID
    private String resAtomID;

    public CloudEntityData(String type) {
        super(type);
    }

    public CloudEntityData(String type, String fileUrl, int width, int height, String localPath, String name, String categoryID, String resID, String resAtomID) {
        super(type, fileUrl, width, height, localPath);
        this.name = name;
        this.categoryID = categoryID;
        this.resID = resID;
        this.resAtomID = resAtomID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(String categoryID) {
        this.categoryID = categoryID;
    }

    public String getResID() {
        return resID;
    }

    public void setResID(String resID) {
        this.resID = resID;
    }

    public String getResAtomID() {
        return resAtomID;
    }

    public void setResAtomID(String resAtomID) {
        this.resAtomID = resAtomID;
    }

    @Override
    public final String getPrefixUrl() {
        return ServerHolder.INSTANCE.getResourceHost();
    }

    @Override
    public final File getLocalFileDir() {
        return ServerDirs.getServerPublicDir();
    }

    /**
     * The superclass fields are copied first, then the four cloud fields are assigned by
     * reference. A null source throws NullPointerException.
     */
    public void copyFrom(CloudEntityData t) {
        super.copyFrom(t);
        this.name = t.name;
        this.categoryID = t.categoryID;
        this.resID = t.resID;
        this.resAtomID = t.resAtomID;
    }

    /**
     * Always false for every cloud entity, including subclasses that do not override it.
     */
    @Override
    public boolean isNeedUploaded() {
        return false;
    }
}
