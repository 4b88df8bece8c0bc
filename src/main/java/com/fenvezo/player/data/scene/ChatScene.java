/*
 * A chat scene read from JSON. Besides the type and actions from BaseScene, it carries a title, a
 * background image, a style and the characters on either side. Both character lists start empty.
 */
package com.fenvezo.player.data.scene;

import com.fenvezo.player.data.ChatCharacter;
import com.fenvezo.player.data.ChatStyle;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机通讯场景: chat bubbles in a style, with the characters on each side.
 */
public class ChatScene extends BaseScene {
    /**
     * BaseSceneDeserializer matches this string to build a ChatScene.
     */
    public static final String JSON_SCENE_NAME = "chat";

    @SerializedName(value = "title")
    public String title;

    @SerializedName(value = "bg_img")
    public String backgroundImage;

    @SerializedName(value = "style")
    public ChatStyle style;

    @SerializedName(value = "left_characters")
    public List<ChatCharacter> leftCharacters = new ArrayList<>();

    @SerializedName(value = "right_characters")
    public List<ChatCharacter> rightCharacters = new ArrayList<>();

    public ChatScene() {
        super(JSON_SCENE_NAME);
    }
}
