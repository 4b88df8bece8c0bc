/*
 * Character entity of type sp_character with five string part categories and the same
 * gender-to-int mapping as the Q variant. It declares SpCharacterPartCategoryDef, a member-less
 * annotation with SOURCE retention, so it is discarded at compile time.
 */
package com.fenvezo.player.data;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SpCharacterData extends CharacterEntityData {

    /**
     * 头发
     */
    public static final String SP_CATEGORY_HAIR = "1";
    /**
     * 脸型
     */
    public static final String SP_CATEGORY_FACE = "2";
    /**
     * 面部
     */
    public static final String SP_CATEGORY_PHIZ = "3";
    /**
     * 服装
     */
    public static final String SP_CATEGORY_CLOTH = "4";
    /**
     * 套装
     */
    public static final String SP_CATEGORY_SUIT = "5";
    private static final long serialVersionUID = 495161243376461670L;

    public SpCharacterData() {
        super("sp_character");
    }

    @Override
    public int getIntGender() {
        return "male".equals(getGender()) ? 1 : 0;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SpCharacterPartCategoryDef {
    }
}
