/*
 * Holds the playback settings of an animated expression: an animated flag, frames per second,
 * total frames, and the frame grid's row and column counts. The grid size is not set directly. It
 * is parsed lazily from the text given to the constructor the first time getFrameRow or
 * getFrameCol is called, and the result is kept in the fields.
 */
package com.fenvezo.player.data;

import java.io.Serializable;

public class Animation implements Serializable {

    /**
     * 是否是动画
     */
    private int isAnimated;
    /**
     * 一秒展示的帧数
     */
    private int fps;
    /**
     * 表情总帧数
     */
    private int frames;
    /**
     * 表情的帧行
     */
    private int frameRow;
    /**
     * 表情的帧列
     */
    private int frameCol;
    /**
     * Raw grid text such as "[4,2]". The first parse overwrites it with the bracket contents, or
     * with "" if no bracket pair is found.
     */
    private String animationData;

    public Animation(String animationData) {
        this.animationData = animationData;
    }

    public int getIsAnimated() {
        return isAnimated;
    }

    public void setIsAnimated(int isAnimated) {
        this.isAnimated = isAnimated;
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public int getFrames() {
        return frames;
    }

    public void setFrames(int frames) {
        this.frames = frames;
    }

    public int getFrameCol() {
        checkFrameRowAndCol();
        return frameCol;
    }

    public int getFrameRow() {
        checkFrameRowAndCol();
        return frameRow;
    }

    /**
     * Runs only while both counts are still 0. Both results are clamped to at least 1, so after a
     * successful parse this method never parses again. Non-numeric parts make Integer.valueOf
     * throw NumberFormatException.
     */
    private void checkFrameRowAndCol() {
        if (frameRow == 0 && frameCol == 0) {
            int row = 1, col = 1;
            if (animationData != null && animationData.length() != 0) {
                int startIndex = animationData.indexOf("[");
                int endIndex = animationData.indexOf("]");
                // If "]" is missing, endIndex is -1 and the text becomes "". If only "[" is
                // missing, startIndex is -1, so "4,2]" still yields "4,2".
                animationData = endIndex > startIndex
                        ? animationData.substring(startIndex + 1, endIndex) : "";
                if (animationData.length() != 0) {
                    String frameData[] = animationData.split(",");
                    // Only exactly two parts are used: the first is the column count and the
                    // second the row count, so "[4,2]" gives col 4, row 2. Inputs like "[4]" or
                    // "[4,2,1]" keep the 1x1 default.
                    if (frameData.length == 2) {
                        col = Integer.valueOf(frameData[0]);
                        row = Integer.valueOf(frameData[1]);
                    }
                }
            }
            // A zero or negative count, such as "[0,-3]", falls back to 1 so the frame grid always
            // has at least one cell.
            if (row > 0) {
                frameRow = row;
            } else {
                frameRow = 1;
            }
            if (col > 0) {
                frameCol = col;
            } else {
                frameCol = 1;
            }
        }
    }
}
