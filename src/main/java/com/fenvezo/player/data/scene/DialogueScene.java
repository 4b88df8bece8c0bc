package com.fenvezo.player.data.scene;

/**
 * 对话场景: backgrounds, characters and dialogues on the action layer.
 */
public class DialogueScene extends BaseScene {
    public static final String JSON_SCENE_NAME = "dialogue";

    public DialogueScene() {
        super(JSON_SCENE_NAME);
    }
}
