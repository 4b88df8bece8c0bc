/*
 * Cloud entity of type storyboard that adds a direction ID, a mask image, a mask clip and an
 * embedded BlockData. Both constructors set its layer to 100. The long constructor hands the
 * shared fields to the base constructor, then sets the three string fields and leaves block null.
 * copyFrom copies the base state first, then these four fields.
 */
package com.fenvezo.player.data;

import com.google.gson.annotations.SerializedName;

/**
 * 分镜头
 */
public class StoryboardEntityData extends CloudEntityData {
    /**
     * 转换选择的ID
     */
    @SerializedName("direction_id")
    private String directionID;
    /**
     * 遮罩
     */
    @SerializedName("mask_image")
    private String maskImage;
    /**
     * 裁剪
     */
    @SerializedName("mask_clip")
    private String maskClip;
    /**
     * 分镜头图片
     */
    @SerializedName("block")
    private BlockData block;

    public StoryboardEntityData() {
        super("storyboard");
        // Every storyboard starts on layer 100, whichever constructor builds it.
        setLayer(100);
    }

    public StoryboardEntityData(String id, int startTime, int duration, String name, String path, String thumbnail, String frame, String hairID, String directionID, String maskImage, String maskClip) {
        super("storyboard", id, startTime, duration, name, path, thumbnail, frame, hairID);
        setDirectionID(directionID);
        setMaskImage(maskImage);
        setMaskClip(maskClip);
        setLayer(100);
    }

    public String getDirectionID() {
        return directionID;
    }

    public void setDirectionID(String directionID) {
        this.directionID = directionID;
    }

    public String getMaskImage() {
        return maskImage;
    }

    public void setMaskImage(String maskImage) {
        this.maskImage = maskImage;
    }

    public String getMaskClip() {
        return maskClip;
    }

    public void setMaskClip(String maskClip) {
        this.maskClip = maskClip;
    }

    public BlockData getBlock() {
        return block;
    }

    public void setBlock(BlockData block) {
        this.block = block;
    }

    public void copyFrom(StoryboardEntityData data) {
        super.copyFrom(data);

        maskClip = data.maskClip;
        maskImage = data.maskImage;
        directionID = data.directionID;
        // Because the reference is shared, later changes made through either entity's block are
        // visible to both.
        block = data.block; // 这里直接赋值给同一个分镜头图片了
    }
}
