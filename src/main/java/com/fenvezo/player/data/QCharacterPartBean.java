/*
 * Describes one character part: its category, related resource IDs, display data and up to three
 * directional materials.
 */
package com.fenvezo.player.data;

import java.io.Serializable;

public class QCharacterPartBean implements Serializable {
    public QMaterialBean front;
    public QMaterialBean right;
    public QMaterialBean right_back;
    public String category_id;
    public String relation_res_id;
    public String res_type;
    //缩略图
    public String thumbnail;
    //标题
    public String title;
    //类型
    public int sp_type;
    public String res_id;
    //男女
    public String sex;
}
