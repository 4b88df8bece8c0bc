/*
 * A scene with no fields of its own, tagged "subtitle" for BaseSceneDeserializer.
 */
package com.fenvezo.player.data.scene;

/**
 * 字幕场景: backgrounds and subtitles.
 */
public class SubtitleScene extends BaseScene {
    public static final String JSON_SCENE_NAME = "subtitle";

    public SubtitleScene() {
        super(JSON_SCENE_NAME);
    }
}
