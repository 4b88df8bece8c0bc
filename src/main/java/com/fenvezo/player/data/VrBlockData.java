/*
 * Block of type vr_block with a link string and a camera position. setCameraX keeps x between 0
 * and the block width minus 640. copyFrom copies the base state and these fields, then calls
 * invalidateFileChangedTime.
 */
package com.fenvezo.player.data;

import com.google.gson.annotations.SerializedName;

public class VrBlockData extends BlockData {

    /**
     * VR的分镜头
     */
    @SerializedName("block_link")
    private String blockLink;

    /**
     * 相机坐标
     */
    @SerializedName("camera_x")
    private float cameraX;
    @SerializedName("camera_y")
    private float cameraY;

    public VrBlockData() {
        super("vr_block");
    }

    public String getBlockLink() {
        return blockLink;
    }

    public void setBlockLink(String blockLink) {
        this.blockLink = blockLink;
    }

    public float getCameraX() {
        return cameraX;
    }

    public void setCameraX(float cameraX) {
        // Clamp example: with width 1920 the range is 0 to 1280, so 1500 is stored as 1280 and -5
        // as 0.
        if (cameraX < 0) {
            this.cameraX = 0;
        } else if (cameraX > getWidth() - 640.0F) {
            this.cameraX = getWidth() - 640.0F;
        } else {
            this.cameraX = cameraX;
        }
    }

    public float getCameraY() {
        return cameraY;
    }

    public void setCameraY(float cameraY) {
        // Unlike x, y is stored without any clamp.
        this.cameraY = cameraY;
    }

    public void copyFrom(VrBlockData blockVR){
        super.copyFrom(blockVR);
        blockLink = blockVR.blockLink;
        // Assigned directly, which bypasses the clamp in setCameraX.
        cameraX = blockVR.cameraX;
        cameraY = blockVR.cameraY;

        invalidateFileChangedTime();
    }
}
