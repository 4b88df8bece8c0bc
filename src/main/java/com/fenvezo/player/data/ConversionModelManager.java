/*
 * Maps direction codes in word, digit and code form to the CHARACTER_DIRECTION_* constants
 * declared in MetaData; the SP_* constants are plain part numbers kept alongside.
 */
package com.fenvezo.player.data;

import com.fenvezo.player.util.StringParser;

public class ConversionModelManager {

    public static final int SP_HAIR = 1;
    public static final int SP_FACE = 2;
    public static final int SP_EXPRESSION = 3;
    public static final int SP_CLOTHES = 4;

    /**
     * 将方向字符串转换为CHARACTER_DIRECTION_*值,默认为右前
     */
    public static int getDirection(String directionStr) {
        int direction = MetaData.CHARACTER_DIRECTION_RIGHT_FRONT;
        // Null or any unmatched string falls through every branch and keeps RIGHT_FRONT.
        if ("turn_right_front".equals(directionStr) || "2".equals(directionStr)|| "b013".equals(directionStr)) {
            direction = MetaData.CHARACTER_DIRECTION_RIGHT_FRONT;
        } else if ("turn_front".equals(directionStr)|| "1".equals(directionStr)|| "b012".equals(directionStr)|| "b011".equals(directionStr)) {
            direction = MetaData.CHARACTER_DIRECTION_FRONT;
        } else if ("turn_right_back".equals(directionStr)|| "3".equals(directionStr)|| "b015".equals(directionStr)) {
            direction = MetaData.CHARACTER_DIRECTION_RIGHT_BACK;
        } else if ("5".equals(directionStr) || "4".equals(directionStr)) {
            // Only "4" and "5" reach here, and the result relies on StringParser.parseInt yielding
            // 4 or 5, the LEFT_FRONT and LEFT_BACK values.
            direction = StringParser.parseInt(directionStr);
        }
        return direction;
    }

}
