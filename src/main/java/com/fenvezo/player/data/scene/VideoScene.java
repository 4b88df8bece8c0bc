package com.fenvezo.player.data.scene;

/**
 * 视频场景: one video played full screen.
 */
public class VideoScene extends BaseScene {
    public static final String JSON_SCENE_NAME = "video";

    public VideoScene() {
        super(JSON_SCENE_NAME);
    }
}
