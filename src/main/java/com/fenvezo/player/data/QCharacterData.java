/*
 * Character entity of type q_character whose parts are sorted into string category IDs, from
 * direction and action through facial features to clothing and hand items. Private helpers sort a
 * category into head or body groups, test whether two categories rule each other out, and check
 * whether a part has a material for a given direction. The class also records whether the
 * character uses cloud resources and turns the string gender into an int.
 */
package com.fenvezo.player.data;

import android.text.TextUtils;

public class QCharacterData extends CharacterEntityData {

    /**
     * 方向
     */
    public static final String CATEGORY_DIRECTION = "0";
    /**
     * 动作
     */
    public static final String CATEGORY_ACTION = "1";
    /**
     * 头部
     */
    public static final String CATEGORY_HEAD = "2";
    /**
     * 衣物
     */
    public static final String CATEGORY_CLOTHES = "3";
    /**
     * 手持
     */
    public static final String CATEGORY_HAND_CATCH = "4";
    /**
     * 脸部
     */
    public static final String CATEGORY_FACE = "5";
    /**
     * 头发
     */
    public static final String CATEGORY_HAIR = "6";
    /**
     * 表情
     */
    public static final String CATEGORY_EXPRESSION = "7";
    /**
     * 眉毛
     */
    public static final String CATEGORY_EYEBROW = "8";
    /**
     * 眼睛
     */
    public static final String CATEGORY_EYE = "9";
    /**
     * 鼻子
     */
    public static final String CATEGORY_NOSE = "10";
    /**
     * 嘴巴
     */
    public static final String CATEGORY_MOUTH = "11";
    /**
     * 五官配饰
     */
    public static final String CATEGORY_FEATURES = "12";
    /**
     * 头部配饰
     */
    public static final String CATEGORY_ACCESSORIES = "13";
    /**
     * 连衣裙
     */
    public static final String CATEGORY_DRESSES = "14";
    /**
     * 上衣
     */
    public static final String CATEGORY_TOPS = "15";
    /**
     * 裤子
     */
    public static final String CATEGORY_PANTS = "16";
    /**
     * 短裙
     */
    public static final String CATEGORY_SKIRTS = "17";
    /**
     * 发饰
     */
    public static final String CATEGORY_HAIR_SET = "18";
    /**
     * 鞋子
     */
    public static final String CATEGORY_SHOES = "19";
    /**
     * 袜子
     */
    public static final String CATEGORY_SOCKS = "20";
    /**
     * 手持物品
     */
    public static final String CATEGORY_HAND_ITEMS = "21";
    /**
     * 套装
     */
    public static final String CATEGORY_SUIT = "22";

    public static final int SP_TYPE_NORMAL = 0;
    public static final int SP_TYPE_FRONT = 1;
    public static final int SP_TYPE_BACK = 2;
    /**
     * 是否为云端资源使用
     */
    private boolean isCloud;
    private static final long serialVersionUID = 3314302889608985369L;

    public QCharacterData() {
        // Passes the type tag q_character to the base entity.
        super("q_character");
    }

    public boolean isCloud() {
        return isCloud;
    }

    public void setCloud(boolean cloud) {
        isCloud = cloud;
    }

    /**
     * 判断配件是否支持某个方向
     */
    private boolean checkPartSupportDirection(QCharacterPartBean part, int directionCategoryID) {
        // Direction 1 needs the front material, 2 and 4 share the right material, and 3 and 5
        // share right_back. A part qualifies only if that material exists and has a non-empty
        // resatom id. A null part or any other number yields false. For example, direction 4 with
        // part.right.getResatom_id() returning "" gives false.
        switch (directionCategoryID) {
            case 1:
                return part != null && part.front != null && !TextUtils.isEmpty(part.front.getResatom_id());
            case 2:
            case 4:
                return part != null && part.right != null && !TextUtils.isEmpty(part.right.getResatom_id());
            case 3:
            case 5:
                return part != null && part.right_back != null && !TextUtils.isEmpty(part.right_back.getResatom_id());
        }
        return false;
    }


    /**
     * Ten categories count as head parts, CATEGORY_HAIR_SET among them; CATEGORY_HEAD itself is
     * not listed. A switch on a null String throws NullPointerException.
     */
    private boolean isHeadPart(String categoryID) {
        switch (categoryID) {
            case CATEGORY_FACE:
            case CATEGORY_HAIR:
            case CATEGORY_EXPRESSION:
            case CATEGORY_EYEBROW:
            case CATEGORY_EYE:
            case CATEGORY_NOSE:
            case CATEGORY_MOUTH:
            case CATEGORY_FEATURES:
            case CATEGORY_ACCESSORIES:
            case CATEGORY_HAIR_SET:
                return true;
        }
        return false;
    }

    /**
     * CATEGORY_ACTION and CATEGORY_HAND_ITEMS count as body parts, but CATEGORY_CLOTHES and
     * CATEGORY_SUIT do not.
     */
    private boolean isBodyPart(String categoryID) {
        switch (categoryID) {
            case CATEGORY_DRESSES:
            case CATEGORY_TOPS:
            case CATEGORY_PANTS:
            case CATEGORY_SKIRTS:
            case CATEGORY_SHOES:
            case CATEGORY_SOCKS:
            case CATEGORY_ACTION:
            case CATEGORY_HAND_ITEMS:
                return true;
        }
        return false;
    }


    /**
     * 检查两个配件是否互斥
     */
    private boolean isExcludePart(String categoryID, String categoryIDs) {
        // Two parts of the same category always exclude each other, so each category slot holds
        // one part. TextUtils.equals also returns true when both IDs are null.
        if (TextUtils.equals(categoryID, categoryIDs)) {
            return true;
        }
        // The rules are symmetric. Expression excludes eyebrow, eye, nose and mouth, and each of
        // those excludes expression. A dress excludes tops, pants and skirts. Pants and skirts
        // exclude each other. Tops do not exclude pants or skirts. For example, ("16","17") takes
        // the pants branch and returns true, and ("15","16") returns false. A null categoryID with
        // a non-null second ID throws at the switch.
        switch (categoryID) {
            case CATEGORY_EXPRESSION:
                switch (categoryIDs) {
                    case CATEGORY_EYEBROW:
                    case CATEGORY_EYE:
                    case CATEGORY_NOSE:
                    case CATEGORY_MOUTH:
                        return true;
                }
                break;
            case CATEGORY_EYEBROW:
            case CATEGORY_EYE:
            case CATEGORY_NOSE:
            case CATEGORY_MOUTH:
                return CATEGORY_EXPRESSION.equals(categoryIDs);
            case CATEGORY_DRESSES:
                switch (categoryIDs) {
                    case CATEGORY_TOPS:
                    case CATEGORY_PANTS:
                    case CATEGORY_SKIRTS:
                        return true;
                }
                break;
            case CATEGORY_TOPS:
                return CATEGORY_DRESSES.equals(categoryIDs);
            case CATEGORY_PANTS:
                return CATEGORY_DRESSES.equals(categoryIDs) || CATEGORY_SKIRTS.equals(categoryIDs);
            case CATEGORY_SKIRTS:
                return CATEGORY_DRESSES.equals(categoryIDs) || CATEGORY_PANTS.equals(categoryIDs);
        }

        return false;
    }

    @Override
    public int getIntGender() {
        // Only the exact string "male" maps to 1; anything else, null included, maps to 0, because
        // equals is called on the literal.
        return "male".equals(getGender()) ? 1 : 0;
    }
}
