/*
 * Gson-mapped description of a whole work with its author, version fields, timestamps, scenes and
 * style, plus a material JSON object. Custom Java serialization stores the material as a JSON
 * string written after the default fields, and calcDuration adds up the scene durations.
 */
package com.fenvezo.player.data;

import com.fenvezo.player.data.base.MovieStyleDetail;
import com.fenvezo.player.data.scene.BaseScene;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.util.List;

/**
 * 作品json.
 */
public class MovieJson implements Serializable {

    /**
     * 作者id.
     */
    @SerializedName(value = "author_id")
    public String authorId;

    /**
     * 设备.
     */
    @SerializedName(value = "device")
    public String device;

    /**
     * 编辑器版本.
     */
    @SerializedName(value = "editor_version")
    public int editorVersion;

    /**
     * 最低支持的编辑器版本.
     */
    @SerializedName(value = "last_support_editor_version")
    public int lastSupportEditorVersion;

    /**
     * app版本.
     */
    @SerializedName(value = "app_version")
    public String appVersion;

    /**
     * 生成时间.
     */
    @SerializedName(value = "create_time")
    public String createTime;

    /**
     * 上次更新时间.
     */
    @SerializedName(value = "last_update_time")
    public String lastUpdateTime;

    /**
     * 场景列表.
     */
    @SerializedName(value = "scenes")
    public List<BaseScene> scenes;

    /**
     * 样式.
     */
    public MovieStyleDetail style;

    /**
     * 材料.
     */
    public JsonObject materialJson;

    private void writeObject(ObjectOutputStream out) throws IOException {
        // The JsonObject is taken out before default serialization and put back in finally, so the
        // live object keeps it even if writing fails; its text form follows as one extra object,
        // or null.
        JsonObject material = materialJson;
        materialJson = null;
        try {
            out.defaultWriteObject();
        } finally {
            materialJson = material;
        }
        out.writeObject(material == null ? null : material.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        Object material = null;
        try {
            // A stream that ends right after the default fields raises OptionalDataException with
            // eof set, which leaves the material null; any other such error is rethrown.
            material = in.readObject();
        } catch (OptionalDataException e) {
            if (!e.eof) {
                throw e;
            }
        }
        materialJson = material == null ? null : new JsonParser().parse((String) material).getAsJsonObject();
    }

    /**
     * 计算整部作品时长.
     */
    public long calcDuration() {
        // A missing scene list gives 0; otherwise the sum is in whatever unit
        // BaseScene.calcDuration returns.
        if (scenes == null) {
            return 0;
        }

        long result = 0;
        for (BaseScene scene : scenes) {
            result += scene.calcDuration();
        }
        return result;
    }
}
