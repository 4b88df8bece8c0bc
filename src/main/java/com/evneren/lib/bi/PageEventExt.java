/*
 * Holds one page-level analytics event (an int tag, three strings and a list of strings) that Gson
 * serializes under short keys and that Android can pass between components as a Parcelable. The
 * keyValues object is transient, so Gson skips it. asJson serializes the annotated fields first
 * and then copies each keyValues entry onto the top level of that result. The Parcel constructor
 * must read fields in exactly the order writeToParcel writes them, and keyValues travels through
 * the parcel as JSON text via JsonHelper.
 */
package com.evneren.lib.bi;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class PageEventExt implements Parcelable {
    @SerializedName("tag")
    private int tag;
    @SerializedName("act")
    private String act;
    @SerializedName("pos")
    private String pos;
    @SerializedName("refer")
    private String refer;
    @SerializedName("value")
    private List<String> value;
    /**
     * Marked transient so Gson's own serialization leaves it out; asJson merges it in flat and the
     * parcel carries it as a JSON string.
     */
    private transient JsonObject keyValues;

    public PageEventExt() {}

    /**
     * Reads in the same order writeToParcel writes: an int, three strings, a string list, then the
     * JSON text. Changing one side without the other misreads every field that follows.
     */
    protected PageEventExt(final Parcel in) {
        this.tag = in.readInt();
        this.act = in.readString();
        this.pos = in.readString();
        this.refer = in.readString();
        this.value = in.createStringArrayList();
        // The string produced by JsonHelper.toJson in writeToParcel is turned back into an object
        // here, so both sides must agree on how a missing keyValues is written.
        this.keyValues = JsonHelper.fromJson(in.readString());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(this.tag);
        dest.writeString(this.act);
        dest.writeString(this.pos);
        dest.writeString(this.refer);
        dest.writeStringList(this.value);
        dest.writeString(JsonHelper.toJson(this.keyValues));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getTag() {
        return this.tag;
    }

    public void setTag(final int tag) {
        this.tag = tag;
    }

    public String getAct() {
        return this.act;
    }

    public void setAct(final String act) {
        this.act = act;
    }

    public String getPos() {
        return this.pos;
    }

    public void setPos(final String pos) {
        this.pos = pos;
    }

    public String getRefer() {
        return this.refer;
    }

    public void setRefer(final String refer) {
        this.refer = refer;
    }

    public List<String> getValue() {
        return this.value;
    }

    public void setValue(final List<String> value) {
        this.value = value;
    }

    public JsonObject getKeyValues() {
        return this.keyValues;
    }

    public void setKeyValues(final JsonObject keyValues) {
        this.keyValues = keyValues;
    }

    public JsonObject asJson() {
        // Entries added below replace any serialized field with the same key. For example, a
        // keyValues entry "act" overwrites the act value in the returned object.
        final JsonObject json = JsonHelper.toJsonElement(this).getAsJsonObject();
        if (this.keyValues != null) {
            for (final Map.Entry<String, JsonElement> entry : this.keyValues.entrySet()) {
                json.add(entry.getKey(), entry.getValue());
            }
        }
        return json;
    }

    /**
     * The Parcelable contract needs this static field; Android uses it to rebuild instances and
     * arrays from a Parcel.
     */
    public static final Creator<PageEventExt> CREATOR;

    static {
        CREATOR = new Creator<PageEventExt>() {
            @Override
            public PageEventExt createFromParcel(final Parcel in) {
                return new PageEventExt(in);
            }

            @Override
            public PageEventExt[] newArray(final int size) {
                return new PageEventExt[size];
            }
        };
    }
}
