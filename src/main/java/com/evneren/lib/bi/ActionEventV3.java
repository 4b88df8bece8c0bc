/*
 * Models one analytics event as a set of string and int fields plus two nested parts: a PageData
 * that records the current page, the page it came from and the active tab, and an optional ExtData
 * whose subclasses carry the extra keys for show, display, click, pop-up, share and quit data.
 * Fluent setters return the object, so an event can be built in one chain, and updatePageData
 * copies page values into the event's own PageData rather than keeping the caller's instance.
 * asJson serializes the event with Gson and then merges the page and extension fields into the
 * same top-level JSON object. Every class here is also Parcelable, and each writes and reads its
 * fields in one fixed order, with subclasses appending their own fields after those of their
 * parent.
 */
package com.evneren.lib.bi;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Equality covers every field, including the nested page and extension data, while the hash covers
 * only the scalar fields, as the note on hashCode explains.
 */
public class ActionEventV3 implements Parcelable {
    /**
     * Lowercase action names kept as shared public constants so callers use one spelling; nothing
     * in this class checks that a field holds one of them, and each value is a single word with no
     * separator, such as popdisplay and popclick.
     */
    public static final String ACTION_SHOW = "show";
    public static final String ACTION_POP_DISPLAY = "popdisplay";
    public static final String ACTION_POP_CLICK = "popclick";
    public static final String ACTION_DISPLAY = "display";
    public static final String ACTION_CLICK = "click";
    public static final String ACTION_REFRESH = "refresh";
    public static final String ACTION_SLIDE = "slide";
    public static final String ACTION_LOADMORE = "loadmore";
    public static final String ACTION_SHARE = "share";
    public static final String ACTION_QUIT = "quit";

    private static final String KEY_INTERNAL_RESERVED_FIELD_01 = "internal_reserved_field_01";
    private static final String KEY_INTERNAL_RESERVED_FIELD_02 = "internal_reserved_field_02";
    private static final String KEY_INTERNAL_RESERVED_FIELD_03 = "internal_reserved_field_03";
    private static final String KEY_INTERNAL_RESERVED_FIELD_04 = "internal_reserved_field_04";
    private static final String KEY_INTERNAL_RESERVED_FIELD_05 = "internal_reserved_field_05";
    private static final String KEY_INTERNAL_RESERVED_FIELD_06 = "internal_reserved_field_06";
    private static final String KEY_INTERNAL_RESERVED_FIELD_07 = "internal_reserved_field_07";
    private static final String KEY_INTERNAL_RESERVED_FIELD_08 = "internal_reserved_field_08";
    private static final String KEY_INTERNAL_RESERVED_FIELD_09 = "internal_reserved_field_09";
    private static final String KEY_INTERNAL_RESERVED_FIELD_10 = "internal_reserved_field_10";
    /**
     * Key for the eleventh reserved field, which has no number in either its key or its field
     * name.
     */
    private static final String KEY_RESERVED_FIELD = "reserved_field";

    @SerializedName("event_name")
    private String eventName;
    @SerializedName("scene_id")
    private String sceneId;
    /**
     * tacticId is written under the key act_id, which is easy to confuse with the separate act
     * field below that is written under the key act.
     */
    @SerializedName("act_id")
    private String tacticId;
    /**
     * tag is a primitive int, so it starts at 0 and is never null; Gson writes it even on an event
     * where it was never set, unlike the string fields.
     */
    @SerializedName("tag")
    private int tag;

    /**
     * The action string of the event, kept apart from eventName and from tacticId above.
     */
    @SerializedName("act")
    private String act;
    @SerializedName("pos")
    private String pos;
    @SerializedName("refer")
    private String refer;
    @SerializedName("event_id")
    private String eventId;
    @SerializedName("value")
    private String value;

    @Expose(serialize = false)
    private ExtData extData;
    /**
     * Starts non-null, so an event made with the no-arg constructor already has a PageData for the
     * page getters and updatePageData to fill; the Parcel constructor replaces it with whatever
     * was parceled.
     */
    @Expose(serialize = false)
    private PageData pageData = new PageData();

    /**
     * Leaves every field at its default except pageData, which the field initializer sets; values
     * are then filled in through the chained setters.
     */
    public ActionEventV3() {
    }

    /**
     * Reads fields back in exactly the order writeToParcel writes them: nine values with the int
     * fourth, then pageData, then extData. Reordering either side without the other shifts every
     * later value into the wrong field. readParcelable reads the class name stored in the parcel
     * and builds that concrete class through its own CREATOR, so a ClickExtData written out comes
     * back as a ClickExtData, not as a plain ExtData.
     */
    protected ActionEventV3(Parcel in) {
        eventName = in.readString();
        sceneId = in.readString();
        tacticId = in.readString();
        // The only int in the layout; it sits between the third and fourth strings, and
        // writeToParcel must keep it in the same slot.
        tag = in.readInt();
        act = in.readString();
        pos = in.readString();
        refer = in.readString();
        eventId = in.readString();
        value = in.readString();
        // pageData is read before extData because writeToParcel writes it first; both readers use
        // the class loader that loaded these classes.
        pageData = in.readParcelable(PageData.class.getClassLoader());
        extData = in.readParcelable(ExtData.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(eventName);
        dest.writeString(sceneId);
        dest.writeString(tacticId);
        dest.writeInt(tag);
        dest.writeString(act);
        dest.writeString(pos);
        dest.writeString(refer);
        dest.writeString(eventId);
        dest.writeString(value);
        // Writes the field directly rather than through getPageData, so whatever the field holds,
        // including null, is what the Parcel constructor gets back.
        dest.writeParcelable(pageData, flags);
        dest.writeParcelable(extData, flags);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel, so there are no special content flags
        // to report.
        return 0;
    }

    /**
     * Builds the top-level tree from this object's own fields, then copies each entry of the page
     * data and, when present, the extension data into it. toJsonTree(Object) uses the runtime
     * class, so a ClickExtData contributes its element and location keys along with the reserved
     * ones. JsonObject.add replaces an existing key, so on a clash the extension value wins over
     * the page value, which in turn wins over the event's own field.
     */
    public JsonObject asJson() {
        // BiManagerV3.sGson is the one Gson instance used for the event and for both nested
        // objects, so its settings decide things such as whether null fields appear in the result.
        JsonObject root = BiManagerV3.sGson.toJsonTree(this).getAsJsonObject();
        // Each merge has its own try block: if the page data fails to convert into a JSON object,
        // the event's own keys are still returned and the extension merge still runs.
        try {
            // Goes through getPageData rather than the field, so a null pageData is replaced by a
            // fresh empty PageData instead of being passed to Gson as null.
            for (Map.Entry<String, JsonElement> entry : BiManagerV3.sGson.toJsonTree(getPageData()).getAsJsonObject().entrySet()) {
                root.add(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            // The failure is only printed; the caller receives the partly built tree with no sign
            // that some keys are missing.
            e.printStackTrace();
        }
        // With no extension data the result holds only the event keys and the page keys.
        if (extData != null) {
            try {
                // getAsJsonObject throws if the tree is not a JSON object; the catch below stops
                // that from discarding the keys already merged.
                for (Map.Entry<String, JsonElement> entry : BiManagerV3.sGson.toJsonTree(extData).getAsJsonObject().entrySet()) {
                    root.add(entry.getKey(), entry.getValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return root;
    }

    public String getEventName() {
        return eventName;
    }

    /**
     * Like most setters here it returns this, so calls can be chained, for example new
     * ActionEventV3().setEventName(name).setAct(act).setPos(pos).
     */
    public ActionEventV3 setEventName(String eventName) {
        this.eventName = eventName;
        return this;
    }

    public String getSceneId() {
        return sceneId;
    }

    public ActionEventV3 setSceneId(String sceneId) {
        this.sceneId = sceneId;
        return this;
    }

    /**
     * Getter and setter for the value written under act_id.
     */
    public String getTacticId() {
        return tacticId;
    }

    public ActionEventV3 setTacticId(String tacticId) {
        this.tacticId = tacticId;
        return this;
    }

    public int getTag() {
        return tag;
    }

    /**
     * Stores the int as given; there is no range check, so negative values are kept and serialized
     * as they are.
     */
    public ActionEventV3 setTag(int tag) {
        this.tag = tag;
        return this;
    }

    public String getAct() {
        return act;
    }

    public ActionEventV3 setAct(String act) {
        this.act = act;
        return this;
    }

    public String getPos() {
        return pos;
    }

    public ActionEventV3 setPos(String pos) {
        this.pos = pos;
        return this;
    }

    public String getRefer() {
        return refer;
    }

    /**
     * The only setter that normalizes its input: a null refer is stored as an empty string, so
     * refer stays null only on an event where it was never set, or on one rebuilt from a parcel
     * where it was null.
     */
    public ActionEventV3 setRefer(String refer) {
        this.refer = refer == null ? "" : refer;
        return this;
    }

    public String getEventId() {
        return eventId;
    }

    public ActionEventV3 setEventId(String eventId) {
        this.eventId = eventId;
        return this;
    }

    public String getValue() {
        return value;
    }

    public ActionEventV3 setValue(String value) {
        this.value = value;
        return this;
    }

    /**
     * Returns the stored instance itself, so changes a caller makes to it also change this event
     * and its later JSON.
     */
    public ExtData getExtData() {
        return extData;
    }

    /**
     * Returns void, unlike the other setters, so it cannot be placed in a setter chain; passing
     * null removes the extension keys from asJson output.
     */
    public void setExtData(ExtData extData) {
        this.extData = extData;
    }

    /**
     * Returns the page data, creating an empty PageData first if the field is null. The check is
     * made once outside and again inside a lock on this event; the inner check stops a thread that
     * waited for the lock from replacing an instance another thread has just created.
     */
    public PageData getPageData() {
        if (pageData == null) {
            synchronized (this) {
                if (pageData == null) {
                    pageData = new PageData();
                }
            }
        }
        return pageData;
    }

    /**
     * Reads pageId directly; PageData is nested in this class, so its private fields can be
     * reached from here.
     */
    public String getPageId() {
        return getPageData().pageId;
    }

    public String getSourcePageId() {
        return getPageData().getSourcePageId();
    }

    /**
     * Returns the page data's tab id; it does not read the int tag field of the event.
     */
    public String getTagId() {
        return getPageData().getTabId();
    }

    /**
     * Returns the page data's tab name, read the same way as the tab id.
     */
    public String getTagName() {
        return getPageData().getTabName();
    }

    /**
     * Copies the four page fields into this event's own PageData, so later changes to the argument
     * do not reach the event. A null argument leaves the event untouched, but null fields inside a
     * non-null argument overwrite existing values; for example, passing new PageData("home", null)
     * clears any source page, tab id and tab name already set.
     */
    public ActionEventV3 updatePageData(PageData pageData) {
        if (pageData == null) {
            return this;
        }
        getPageData().setPageId(pageData.getPageId())
                .setTabId(pageData.getTabId())
                .setTabName(pageData.getTabName())
                .setSourcePageId(pageData.getSourcePageId());
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof also accepts a subclass of ActionEventV3 and returns false for null.
        if (!(o instanceof ActionEventV3)) return false;

        ActionEventV3 that = (ActionEventV3) o;

        if (tag != that.tag) return false;
        if (eventName != null ? !eventName.equals(that.eventName) : that.eventName != null)
            return false;
        if (sceneId != null ? !sceneId.equals(that.sceneId) : that.sceneId != null) return false;
        if (tacticId != null ? !tacticId.equals(that.tacticId) : that.tacticId != null)
            return false;
        if (act != null ? !act.equals(that.act) : that.act != null) return false;
        if (pos != null ? !pos.equals(that.pos) : that.pos != null) return false;
        if (refer != null ? !refer.equals(that.refer) : that.refer != null) return false;
        if (eventId != null ? !eventId.equals(that.eventId) : that.eventId != null) return false;
        if (value != null ? !value.equals(that.value) : that.value != null) return false;
        // PageData.equals compares all four page fields, so two events on different tabs are not
        // equal even when every other field matches.
        if (pageData != null ? !pageData.equals(that.pageData) : that.pageData != null)
            return false;
        // With extension data present, the choice of equals comes from the runtime subclass of
        // this event's extData, for example ClickExtData.equals for a click.
        return extData != null ? extData.equals(that.extData) : that.extData == null;
    }

    /**
     * Hashes the scalar fields that equals compares. pageData and extData are left out because
     * their classes do not define hashCode, so equal events still hash alike.
     */
    @Override
    public int hashCode() {
        // Starts from eventName and, for each following field, multiplies the running value by 31
        // and adds that field's hash, with 0 for null. Example: with only tag set to 2, the value
        // is 0 up to tacticId, becomes 2 at tag and is then multiplied by 31 five more times,
        // giving 57258302. int arithmetic wraps silently on overflow, which does no harm to a
        // hash.
        int result = eventName != null ? eventName.hashCode() : 0;
        result = 31 * result + (sceneId != null ? sceneId.hashCode() : 0);
        result = 31 * result + (tacticId != null ? tacticId.hashCode() : 0);
        result = 31 * result + tag;
        result = 31 * result + (act != null ? act.hashCode() : 0);
        result = 31 * result + (pos != null ? pos.hashCode() : 0);
        result = 31 * result + (refer != null ? refer.hashCode() : 0);
        result = 31 * result + (eventId != null ? eventId.hashCode() : 0);
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }

    /**
     * Page context of an event: the current page, the page it came from and the active tab,
     * written under the keys page_id, srcpg_id, tab_id and tab_name.
     */
    public static class PageData implements Parcelable {
        @SerializedName("page_id")
        private String pageId;
        @SerializedName("srcpg_id")
        private String sourcePageId;
        @SerializedName("tab_id")
        private String tabId;
        @SerializedName("tab_name")
        private String tabName;

        public PageData() {
        }

        /**
         * The two-argument form leaves tabId and tabName null.
         */
        public PageData(String pageId, String sourcePageId) {
            this.pageId = pageId;
            this.sourcePageId = sourcePageId;
        }

        public PageData(String pageId, String sourcePageId, String tabId, String tabName) {
            this.pageId = pageId;
            this.sourcePageId = sourcePageId;
            this.tabId = tabId;
            this.tabName = tabName;
        }

        /**
         * Reads the four strings in the order writeToParcel writes them: page, source page, tab
         * id, tab name.
         */
        protected PageData(Parcel in) {
            pageId = in.readString();
            sourcePageId = in.readString();
            tabId = in.readString();
            tabName = in.readString();
        }

        public String getPageId() {
            return pageId;
        }

        /**
         * The setters return this, which is what lets updatePageData set all four fields in one
         * chain.
         */
        public PageData setPageId(String pageId) {
            this.pageId = pageId;
            return this;
        }

        public String getSourcePageId() {
            return sourcePageId;
        }

        public PageData setSourcePageId(String sourcePageId) {
            this.sourcePageId = sourcePageId;
            return this;
        }

        public String getTabId() {
            return tabId;
        }

        public PageData setTabId(String tabId) {
            this.tabId = tabId;
            return this;
        }

        public String getTabName() {
            return tabName;
        }

        public PageData setTabName(String tabName) {
            this.tabName = tabName;
            return this;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the same order the Parcel constructor reads; a new field has to be added in
            // the same position in both places.
            dest.writeString(pageId);
            dest.writeString(sourcePageId);
            dest.writeString(tabId);
            dest.writeString(tabName);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof PageData)) return false;

            PageData pageData = (PageData) o;

            if (pageId != null ? !pageId.equals(pageData.pageId) : pageData.pageId != null)
                return false;
            if (sourcePageId != null ? !sourcePageId.equals(pageData.sourcePageId) : pageData.sourcePageId != null)
                return false;
            if (tabId != null ? !tabId.equals(pageData.tabId) : pageData.tabId != null)
                return false;
            return tabName != null ? tabName.equals(pageData.tabName) : pageData.tabName == null;
        }

        /**
         * Android looks up this static field by name when readParcelable rebuilds a PageData,
         * including the one written by ActionEventV3.writeToParcel.
         */
        public static final Creator<PageData> CREATOR = new Creator<PageData>() {
            @Override
            public PageData createFromParcel(Parcel in) {
                return new PageData(in);
            }

            @Override
            public PageData[] newArray(int size) {
                return new PageData[size];
            }
        };


    }

    /**
     * Base for the extra data of each action kind. Its eleven reserved string fields are written
     * under the KEY_ names above; every subclass inherits them, so a subclass's JSON and parcel
     * always include these fields, placed ahead of its own.
     */
    public static class ExtData implements Parcelable {
        @SerializedName(KEY_INTERNAL_RESERVED_FIELD_01)
        String internalReservedField01;
        @SerializedName(KEY_INTERNAL_RESERVED_FIELD_02)
        String internalReservedField02;
        @SerializedName(KEY_INTERNAL_RESERVED_FIELD_03)
        String internalReservedField03;
        @SerializedName(KEY_INTERNAL_RESERVED_FIELD_04)
        String internalReservedField04;
        @SerializedName(KEY_INTERNAL_RESERVED_FIELD_05)
        String internalReservedField05;
        @SerializedName(KEY_INTERNAL_RESERVED_FIELD_06)
        String internalReservedField06;
        @SerializedName(KEY_INTERNAL_RESERVED_FIELD_07)
        String internalReservedField07;
        @SerializedName(KEY_INTERNAL_RESERVED_FIELD_08)
        String internalReservedField08;
        @SerializedName(KEY_INTERNAL_RESERVED_FIELD_09)
        String internalReservedField09;
        @SerializedName(KEY_INTERNAL_RESERVED_FIELD_10)
        String internalReservedField10;
        @SerializedName(KEY_RESERVED_FIELD)
        String reservedField;

        public ExtData() {
        }

        /**
         * Reads the eleven fields in declaration order. Each subclass Parcel constructor calls
         * this first and then reads its own fields, which matches each subclass writeToParcel
         * calling super first and then writing its own.
         */
        protected ExtData(Parcel in) {
            internalReservedField01 = in.readString();
            internalReservedField02 = in.readString();
            internalReservedField03 = in.readString();
            internalReservedField04 = in.readString();
            internalReservedField05 = in.readString();
            internalReservedField06 = in.readString();
            internalReservedField07 = in.readString();
            internalReservedField08 = in.readString();
            internalReservedField09 = in.readString();
            internalReservedField10 = in.readString();
            reservedField = in.readString();
        }

        /**
         * Used when the parcel names the base class itself; a parceled subclass is rebuilt through
         * that subclass's own CREATOR instead.
         */
        public static final Creator<ExtData> CREATOR = new Creator<ExtData>() {
            @Override
            public ExtData createFromParcel(Parcel in) {
                return new ExtData(in);
            }

            @Override
            public ExtData[] newArray(int size) {
                return new ExtData[size];
            }
        };

        /**
         * The reserved-field accessors all follow one pattern: the getter returns the stored
         * string, and the setter stores it and returns this, so several reserved fields can be set
         * in one chain.
         */
        public String getInternalReservedField01() {
            return internalReservedField01;
        }

        public ExtData setInternalReservedField01(String internalReservedField01) {
            this.internalReservedField01 = internalReservedField01;
            return this;
        }

        public String getInternalReservedField02() {
            return internalReservedField02;
        }

        public ExtData setInternalReservedField02(String internalReservedField02) {
            this.internalReservedField02 = internalReservedField02;
            return this;
        }

        public String getInternalReservedField03() {
            return internalReservedField03;
        }

        public ExtData setInternalReservedField03(String internalReservedField03) {
            this.internalReservedField03 = internalReservedField03;
            return this;
        }

        public String getInternalReservedField04() {
            return internalReservedField04;
        }

        public ExtData setInternalReservedField04(String internalReservedField04) {
            this.internalReservedField04 = internalReservedField04;
            return this;
        }

        public String getInternalReservedField05() {
            return internalReservedField05;
        }

        public ExtData setInternalReservedField05(String internalReservedField05) {
            this.internalReservedField05 = internalReservedField05;
            return this;
        }

        public String getInternalReservedField06() {
            return internalReservedField06;
        }

        public ExtData setInternalReservedField06(String internalReservedField06) {
            this.internalReservedField06 = internalReservedField06;
            return this;
        }

        public String getInternalReservedField07() {
            return internalReservedField07;
        }

        public ExtData setInternalReservedField07(String internalReservedField07) {
            this.internalReservedField07 = internalReservedField07;
            return this;
        }

        public String getInternalReservedField08() {
            return internalReservedField08;
        }

        public ExtData setInternalReservedField08(String internalReservedField08) {
            this.internalReservedField08 = internalReservedField08;
            return this;
        }

        public String getInternalReservedField09() {
            return internalReservedField09;
        }

        public ExtData setInternalReservedField09(String internalReservedField09) {
            this.internalReservedField09 = internalReservedField09;
            return this;
        }

        public String getInternalReservedField10() {
            return internalReservedField10;
        }

        public ExtData setInternalReservedField10(String internalReservedField10) {
            this.internalReservedField10 = internalReservedField10;
            return this;
        }

        /**
         * Accessors for the eleventh reserved field, written under the reserved_field key.
         */
        public String getReservedField() {
            return reservedField;
        }

        public ExtData setReservedField(String reservedField) {
            this.reservedField = reservedField;
            return this;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // instanceof lets a subclass instance through, so this check alone compares only the
            // eleven shared fields.
            if (!(o instanceof ExtData)) return false;

            ExtData extData = (ExtData) o;

            if (getInternalReservedField01() != null ? !getInternalReservedField01().equals(extData.getInternalReservedField01()) : extData.getInternalReservedField01() != null)
                return false;
            if (getInternalReservedField02() != null ? !getInternalReservedField02().equals(extData.getInternalReservedField02()) : extData.getInternalReservedField02() != null)
                return false;
            if (getInternalReservedField03() != null ? !getInternalReservedField03().equals(extData.getInternalReservedField03()) : extData.getInternalReservedField03() != null)
                return false;
            if (getInternalReservedField04() != null ? !getInternalReservedField04().equals(extData.getInternalReservedField04()) : extData.getInternalReservedField04() != null)
                return false;
            if (getInternalReservedField05() != null ? !getInternalReservedField05().equals(extData.getInternalReservedField05()) : extData.getInternalReservedField05() != null)
                return false;
            if (getInternalReservedField06() != null ? !getInternalReservedField06().equals(extData.getInternalReservedField06()) : extData.getInternalReservedField06() != null)
                return false;
            if (getInternalReservedField07() != null ? !getInternalReservedField07().equals(extData.getInternalReservedField07()) : extData.getInternalReservedField07() != null)
                return false;
            if (getInternalReservedField08() != null ? !getInternalReservedField08().equals(extData.getInternalReservedField08()) : extData.getInternalReservedField08() != null)
                return false;
            if (getInternalReservedField09() != null ? !getInternalReservedField09().equals(extData.getInternalReservedField09()) : extData.getInternalReservedField09() != null)
                return false;
            if (getInternalReservedField10() != null ? !getInternalReservedField10().equals(extData.getInternalReservedField10()) : extData.getInternalReservedField10() != null)
                return false;
            return getReservedField() != null ? getReservedField().equals(extData.getReservedField()) : extData.getReservedField() == null;
        }

        @Override
        public String toString() {
            return "ExtData{" +
                    "internalReservedField01='" + internalReservedField01 + '\'' +
                    ", internalReservedField02='" + internalReservedField02 + '\'' +
                    ", internalReservedField03='" + internalReservedField03 + '\'' +
                    ", internalReservedField04='" + internalReservedField04 + '\'' +
                    ", internalReservedField05='" + internalReservedField05 + '\'' +
                    ", internalReservedField06='" + internalReservedField06 + '\'' +
                    ", internalReservedField07='" + internalReservedField07 + '\'' +
                    ", internalReservedField08='" + internalReservedField08 + '\'' +
                    ", internalReservedField09='" + internalReservedField09 + '\'' +
                    ", internalReservedField10='" + internalReservedField10 + '\'' +
                    ", reservedField='" + reservedField + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(internalReservedField01);
            dest.writeString(internalReservedField02);
            dest.writeString(internalReservedField03);
            dest.writeString(internalReservedField04);
            dest.writeString(internalReservedField05);
            dest.writeString(internalReservedField06);
            dest.writeString(internalReservedField07);
            dest.writeString(internalReservedField08);
            dest.writeString(internalReservedField09);
            dest.writeString(internalReservedField10);
            dest.writeString(reservedField);
        }
    }

    /**
     * Extension data for a quit: how long the page was viewed, as a string, the furthest position
     * reached, as a float, the number of refreshes and the number of screens loaded.
     */
    public static class QuitExtData extends ExtData {
        @SerializedName("stay_duration")
        private String stayDuration; // 页面停留时间
        /**
         * quitMaxPos and the two int counts are primitives, so they read as 0 until set and are
         * never null in the JSON, while stayDuration stays null until set.
         */
        @SerializedName("quit_max_pos")
        private float quitMaxPos; // 退出时所在最大位置
        @SerializedName("refresh_times")
        private int refreshTimes; // 页面刷新次数
        @SerializedName("load_screens")
        private int loadScreens; // 页面刷新了多少屏面

        public QuitExtData() {
        }

        /**
         * Reads the base fields through super first, then these four in the order writeToParcel
         * writes them: string, float, int, int.
         */
        public QuitExtData(Parcel in) {
            super(in);
            stayDuration = in.readString();
            quitMaxPos = in.readFloat();
            refreshTimes = in.readInt();
            loadScreens = in.readInt();
        }

        /**
         * Rebuilds a QuitExtData, with its four fields, when a parcel names this class.
         */
        public static final Creator<QuitExtData> CREATOR = new Creator<QuitExtData>() {
            @Override
            public QuitExtData createFromParcel(Parcel in) {
                return new QuitExtData(in);
            }

            @Override
            public QuitExtData[] newArray(int size) {
                return new QuitExtData[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(stayDuration);
            dest.writeFloat(quitMaxPos);
            dest.writeInt(refreshTimes);
            dest.writeInt(loadScreens);
        }

        public String getStayDuration() {
            return stayDuration;
        }

        public QuitExtData setStayDuration(String stayDuration) {
            this.stayDuration = stayDuration;
            return this;
        }

        /**
         * No range is enforced on the position or on the two counts; any float or int is stored as
         * given.
         */
        public float getQuitMaxPos() {
            return quitMaxPos;
        }

        public QuitExtData setQuitMaxPos(float quitMaxPos) {
            this.quitMaxPos = quitMaxPos;
            return this;
        }

        public int getRefreshTimes() {
            return refreshTimes;
        }

        public QuitExtData setRefreshTimes(int refreshTimes) {
            this.refreshTimes = refreshTimes;
            return this;
        }

        public int getLoadScreens() {
            return loadScreens;
        }

        public QuitExtData setLoadScreens(int loadScreens) {
            this.loadScreens = loadScreens;
            return this;
        }

        @Override
        public String toString() {
            return "QuitExtData{" +
                    "internalReservedField01='" + internalReservedField01 + '\'' +
                    ", internalReservedField02='" + internalReservedField02 + '\'' +
                    ", internalReservedField03='" + internalReservedField03 + '\'' +
                    ", internalReservedField04='" + internalReservedField04 + '\'' +
                    ", internalReservedField05='" + internalReservedField05 + '\'' +
                    ", internalReservedField06='" + internalReservedField06 + '\'' +
                    ", internalReservedField07='" + internalReservedField07 + '\'' +
                    ", internalReservedField08='" + internalReservedField08 + '\'' +
                    ", internalReservedField09='" + internalReservedField09 + '\'' +
                    ", internalReservedField10='" + internalReservedField10 + '\'' +
                    ", reservedField='" + reservedField + '\'' +
                    ", stayDuration='" + stayDuration + '\'' +
                    ", quitMaxPos=" + quitMaxPos +
                    ", refreshTimes=" + refreshTimes +
                    ", loadScreens=" + loadScreens +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // A plain ExtData argument returns false here, before any field is compared.
            if (!(o instanceof QuitExtData)) return false;
            if (!super.equals(o)) return false;

            QuitExtData that = (QuitExtData) o;

            // Float.compare is used instead of ==, so two NaN positions count as equal, while 0.0f
            // and -0.0f count as different.
            if (Float.compare(that.quitMaxPos, quitMaxPos) != 0) return false;
            if (refreshTimes != that.refreshTimes) return false;
            if (loadScreens != that.loadScreens) return false;
            return stayDuration != null ? stayDuration.equals(that.stayDuration) : that.stayDuration == null;
        }
    }

    /**
     * Extension data for sharing: the channel, the type of the shared object and its id, written
     * under share_channel, share_obj_type and share_obj_id.
     */
    public static class ShareExtData extends ExtData {
        @SerializedName("share_channel")
        String shareChannel; // 分享渠道
        @SerializedName("share_obj_type")
        String shareObjType; // 分享对象类型
        @SerializedName("share_obj_id")
        String shareObjId; // 分享对象ID

        public ShareExtData() {
        }

        /**
         * Reads the base fields through super, then channel, object type and object id.
         */
        public ShareExtData(Parcel in) {
            super(in);
            shareChannel = in.readString();
            shareObjType = in.readString();
            shareObjId = in.readString();
        }

        /**
         * Rebuilds a ShareExtData when a parcel names this class.
         */
        public static final Creator<ShareExtData> CREATOR = new Creator<ShareExtData>() {
            @Override
            public ShareExtData createFromParcel(Parcel in) {
                return new ShareExtData(in);
            }

            @Override
            public ShareExtData[] newArray(int size) {
                return new ShareExtData[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(shareChannel);
            dest.writeString(shareObjType);
            dest.writeString(shareObjId);
        }

        public String getShareChannel() {
            return shareChannel;
        }

        public ShareExtData setShareChannel(String shareChannel) {
            this.shareChannel = shareChannel;
            return this;
        }

        public String getShareObjType() {
            return shareObjType;
        }

        public ShareExtData setShareObjType(String shareObjType) {
            this.shareObjType = shareObjType;
            return this;
        }

        public String getShareObjId() {
            return shareObjId;
        }

        public ShareExtData setShareObjId(String shareObjId) {
            this.shareObjId = shareObjId;
            return this;
        }

        @Override
        public String toString() {
            return "ShareExtData{" +
                    "internalReservedField01='" + internalReservedField01 + '\'' +
                    ", internalReservedField02='" + internalReservedField02 + '\'' +
                    ", internalReservedField03='" + internalReservedField03 + '\'' +
                    ", internalReservedField04='" + internalReservedField04 + '\'' +
                    ", internalReservedField05='" + internalReservedField05 + '\'' +
                    ", internalReservedField06='" + internalReservedField06 + '\'' +
                    ", internalReservedField07='" + internalReservedField07 + '\'' +
                    ", internalReservedField08='" + internalReservedField08 + '\'' +
                    ", internalReservedField09='" + internalReservedField09 + '\'' +
                    ", internalReservedField10='" + internalReservedField10 + '\'' +
                    ", reservedField='" + reservedField + '\'' +
                    ", shareChannel='" + shareChannel + '\'' +
                    ", shareObjType='" + shareObjType + '\'' +
                    ", shareObjId='" + shareObjId + '\'' +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ShareExtData)) return false;
            if (!super.equals(o)) return false;

            ShareExtData that = (ShareExtData) o;

            if (shareChannel != null ? !shareChannel.equals(that.shareChannel) : that.shareChannel != null)
                return false;
            if (shareObjType != null ? !shareObjType.equals(that.shareObjType) : that.shareObjType != null)
                return false;
            return shareObjId != null ? shareObjId.equals(that.shareObjId) : that.shareObjId == null;
        }
    }

    /**
     * Extension data for showing an item: its type, id and title, written under item_type, item_id
     * and item_title.
     */
    public static class ShowExtData extends ExtData {
        @SerializedName("item_type")
        String itemType;
        @SerializedName("item_id")
        String itemId;
        @SerializedName("item_title")
        String itemTitle;

        public ShowExtData() {
        }

        /**
         * Fills only the three item fields; the reserved fields stay null until they are set.
         */
        public ShowExtData(String itemType, String itemId, String itemTitle) {
            this.itemType = itemType;
            this.itemId = itemId;
            this.itemTitle = itemTitle;
        }

        /**
         * Reads the base fields through super, then type, id and title.
         */
        public ShowExtData(Parcel in) {
            super(in);
            itemType = in.readString();
            itemId = in.readString();
            itemTitle = in.readString();
        }

        /**
         * Rebuilds a ShowExtData when a parcel names this class.
         */
        public static final Creator<ShowExtData> CREATOR = new Creator<ShowExtData>() {
            @Override
            public ShowExtData createFromParcel(Parcel in) {
                return new ShowExtData(in);
            }

            @Override
            public ShowExtData[] newArray(int size) {
                return new ShowExtData[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(itemType);
            dest.writeString(itemId);
            dest.writeString(itemTitle);
        }

        public String getItemType() {
            return itemType;
        }

        public ShowExtData setItemType(String itemType) {
            this.itemType = itemType;
            return this;
        }

        public String getItemId() {
            return itemId;
        }

        public ShowExtData setItemId(String itemId) {
            this.itemId = itemId;
            return this;
        }

        public String getItemTitle() {
            return itemTitle;
        }

        public ShowExtData setItemTitle(String itemTitle) {
            this.itemTitle = itemTitle;
            return this;
        }

        @Override
        public String toString() {
            return "ShowExtData{" +
                    "internalReservedField01='" + internalReservedField01 + '\'' +
                    ", internalReservedField02='" + internalReservedField02 + '\'' +
                    ", internalReservedField03='" + internalReservedField03 + '\'' +
                    ", internalReservedField04='" + internalReservedField04 + '\'' +
                    ", internalReservedField05='" + internalReservedField05 + '\'' +
                    ", internalReservedField06='" + internalReservedField06 + '\'' +
                    ", internalReservedField07='" + internalReservedField07 + '\'' +
                    ", internalReservedField08='" + internalReservedField08 + '\'' +
                    ", internalReservedField09='" + internalReservedField09 + '\'' +
                    ", internalReservedField10='" + internalReservedField10 + '\'' +
                    ", reservedField='" + reservedField + '\'' +
                    ", itemType='" + itemType + '\'' +
                    ", itemId='" + itemId + '\'' +
                    ", itemTitle='" + itemTitle + '\'' +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ShowExtData)) return false;
            if (!super.equals(o)) return false;

            ShowExtData that = (ShowExtData) o;

            if (itemType != null ? !itemType.equals(that.itemType) : that.itemType != null)
                return false;
            if (itemId != null ? !itemId.equals(that.itemId) : that.itemId != null) return false;
            return itemTitle != null ? itemTitle.equals(that.itemTitle) : that.itemTitle == null;
        }
    }

    /**
     * Extension data for a display, recording which element led to it under src_element_id and
     * src_element_content.
     */
    public static class DisplayExtData extends ExtData {
        @SerializedName("src_element_id")
        String srcElementId;
        @SerializedName("src_element_content")
        String srcElementContent;

        public DisplayExtData() {
        }

        /**
         * Builds display data from a click: the click's element id and content become the source
         * element id and content. Only those two values are copied; the click's reserved, type,
         * destination and location fields are dropped, and a null argument throws a
         * NullPointerException.
         */
        public DisplayExtData(ClickExtData clickEventV3) {
            this.srcElementId = clickEventV3.getElementId();
            this.srcElementContent = clickEventV3.getElementContent();
        }

        /**
         * Reads the base fields through super, then the source element id and content.
         */
        public DisplayExtData(Parcel in) {
            super(in);
            srcElementId = in.readString();
            srcElementContent = in.readString();
        }

        /**
         * Rebuilds a DisplayExtData when a parcel names this class.
         */
        public static final Creator<DisplayExtData> CREATOR = new Creator<DisplayExtData>() {
            @Override
            public DisplayExtData createFromParcel(Parcel in) {
                return new DisplayExtData(in);
            }

            @Override
            public DisplayExtData[] newArray(int size) {
                return new DisplayExtData[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(srcElementId);
            dest.writeString(srcElementContent);
        }

        public String getSrcElementId() {
            return srcElementId;
        }

        public DisplayExtData setSrcElementId(String srcElementId) {
            this.srcElementId = srcElementId;
            return this;
        }

        public String getSrcElementContent() {
            return srcElementContent;
        }

        public DisplayExtData setSrcElementContent(String srcElementContent) {
            this.srcElementContent = srcElementContent;
            return this;
        }

        @Override
        public String toString() {
            return "DisplayExtData{" +
                    "internalReservedField01='" + internalReservedField01 + '\'' +
                    ", internalReservedField02='" + internalReservedField02 + '\'' +
                    ", internalReservedField03='" + internalReservedField03 + '\'' +
                    ", internalReservedField04='" + internalReservedField04 + '\'' +
                    ", internalReservedField05='" + internalReservedField05 + '\'' +
                    ", internalReservedField06='" + internalReservedField06 + '\'' +
                    ", internalReservedField07='" + internalReservedField07 + '\'' +
                    ", internalReservedField08='" + internalReservedField08 + '\'' +
                    ", internalReservedField09='" + internalReservedField09 + '\'' +
                    ", internalReservedField10='" + internalReservedField10 + '\'' +
                    ", reservedField='" + reservedField + '\'' +
                    ", srcElementId='" + srcElementId + '\'' +
                    ", srcElementContent='" + srcElementContent + '\'' +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof DisplayExtData)) return false;
            if (!super.equals(o)) return false;

            DisplayExtData that = (DisplayExtData) o;

            if (srcElementId != null ? !srcElementId.equals(that.srcElementId) : that.srcElementId != null)
                return false;
            return srcElementContent != null ? srcElementContent.equals(that.srcElementContent) : that.srcElementContent == null;
        }
    }

    /**
     * Extension data for a click: the element's type, id and content, the destination page, and a
     * location id and name, each written under its own snake_case key.
     */
    public static class ClickExtData extends ExtData {
        @SerializedName("element_type")
        String elementType;
        @SerializedName("element_id")
        String elementId;
        @SerializedName("element_content")
        String elementContent;
        @SerializedName("destination_page")
        String destinationPage;
        @SerializedName("location_id")
        String locationId;
        @SerializedName("location_name")
        String locationName;

        public ClickExtData() {
        }

        /**
         * Reads six strings after the base fields; PopClickExtData calls this through super and
         * then reads its own two fields.
         */
        public ClickExtData(Parcel in) {
            super(in);
            elementType = in.readString();
            elementId = in.readString();
            elementContent = in.readString();
            destinationPage = in.readString();
            locationId = in.readString();
            locationName = in.readString();
        }

        /**
         * Rebuilds a ClickExtData when a parcel names this class; a PopClickExtData uses its own
         * CREATOR instead.
         */
        public static final Creator<ClickExtData> CREATOR = new Creator<ClickExtData>() {
            @Override
            public ClickExtData createFromParcel(Parcel in) {
                return new ClickExtData(in);
            }

            @Override
            public ClickExtData[] newArray(int size) {
                return new ClickExtData[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(elementType);
            dest.writeString(elementId);
            dest.writeString(elementContent);
            dest.writeString(destinationPage);
            dest.writeString(locationId);
            dest.writeString(locationName);
        }

        /**
         * Each click accessor pair follows the same pattern: the getter returns the stored string
         * and the setter stores it and returns this. DisplayExtData(ClickExtData) reads the
         * element id and content through these getters.
         */
        public String getElementType() {
            return elementType;
        }

        public ClickExtData setElementType(String elementType) {
            this.elementType = elementType;
            return this;
        }

        public String getElementId() {
            return elementId;
        }

        public ClickExtData setElementId(String elementId) {
            this.elementId = elementId;
            return this;
        }

        public String getElementContent() {
            return elementContent;
        }

        public ClickExtData setElementContent(String elementContent) {
            this.elementContent = elementContent;
            return this;
        }

        public String getDestinationPage() {
            return destinationPage;
        }

        public ClickExtData setDestinationPage(String destinationPage) {
            this.destinationPage = destinationPage;
            return this;
        }

        public String getLocationId() {
            return locationId;
        }

        public ClickExtData setLocationId(String locationId) {
            this.locationId = locationId;
            return this;
        }

        public String getLocationName() {
            return locationName;
        }

        public ClickExtData setLocationName(String locationName) {
            this.locationName = locationName;
            return this;
        }

        @Override
        public String toString() {
            return "ClickExtData{" +
                    "internalReservedField01='" + internalReservedField01 + '\'' +
                    ", internalReservedField02='" + internalReservedField02 + '\'' +
                    ", internalReservedField03='" + internalReservedField03 + '\'' +
                    ", internalReservedField04='" + internalReservedField04 + '\'' +
                    ", internalReservedField05='" + internalReservedField05 + '\'' +
                    ", internalReservedField06='" + internalReservedField06 + '\'' +
                    ", internalReservedField07='" + internalReservedField07 + '\'' +
                    ", internalReservedField08='" + internalReservedField08 + '\'' +
                    ", internalReservedField09='" + internalReservedField09 + '\'' +
                    ", internalReservedField10='" + internalReservedField10 + '\'' +
                    ", reservedField='" + reservedField + '\'' +
                    ", elementType='" + elementType + '\'' +
                    ", elementId='" + elementId + '\'' +
                    ", elementContent='" + elementContent + '\'' +
                    ", destinationPage='" + destinationPage + '\'' +
                    ", locationId='" + locationId + '\'' +
                    ", locationName='" + locationName + '\'' +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ClickExtData)) return false;
            if (!super.equals(o)) return false;

            ClickExtData that = (ClickExtData) o;

            if (elementType != null ? !elementType.equals(that.elementType) : that.elementType != null)
                return false;
            if (elementId != null ? !elementId.equals(that.elementId) : that.elementId != null)
                return false;
            if (elementContent != null ? !elementContent.equals(that.elementContent) : that.elementContent != null)
                return false;
            if (destinationPage != null ? !destinationPage.equals(that.destinationPage) : that.destinationPage != null)
                return false;
            if (locationId != null ? !locationId.equals(that.locationId) : that.locationId != null)
                return false;
            return locationName != null ? locationName.equals(that.locationName) : that.locationName == null;
        }
    }

    /**
     * Extends ClickExtData rather than ExtData, so its JSON and parcel carry all of the click
     * fields as well as pop_id and pop_title.
     */
    public static class PopClickExtData extends ClickExtData {
        @SerializedName("pop_id")
        String popId;
        @SerializedName("pop_title")
        String popTitle;

        public PopClickExtData() {
        }

        /**
         * Fills only the pop id and title; the click and reserved fields stay null.
         */
        public PopClickExtData(String popId, String popTitle) {
            this.popId = popId;
            this.popTitle = popTitle;
        }

        /**
         * super(in) here is the ClickExtData constructor, which reads the base and click fields
         * before the two pop strings are read.
         */
        public PopClickExtData(Parcel in) {
            super(in);
            popId = in.readString();
            popTitle = in.readString();
        }

        /**
         * Rebuilds a PopClickExtData, with all 19 fields, when a parcel names this class.
         */
        public static final Creator<PopClickExtData> CREATOR = new Creator<PopClickExtData>() {
            @Override
            public PopClickExtData createFromParcel(Parcel in) {
                return new PopClickExtData(in);
            }

            @Override
            public PopClickExtData[] newArray(int size) {
                return new PopClickExtData[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(popId);
            dest.writeString(popTitle);
        }

        public String getPopId() {
            return popId;
        }

        public PopClickExtData setPopId(String popId) {
            this.popId = popId;
            return this;
        }

        public String getPopTitle() {
            return popTitle;
        }

        public PopClickExtData setPopTitle(String popTitle) {
            this.popTitle = popTitle;
            return this;
        }

        @Override
        public String toString() {
            return "PopClickExtData{" +
                    "internalReservedField01='" + internalReservedField01 + '\'' +
                    ", internalReservedField02='" + internalReservedField02 + '\'' +
                    ", internalReservedField03='" + internalReservedField03 + '\'' +
                    ", internalReservedField04='" + internalReservedField04 + '\'' +
                    ", internalReservedField05='" + internalReservedField05 + '\'' +
                    ", internalReservedField06='" + internalReservedField06 + '\'' +
                    ", internalReservedField07='" + internalReservedField07 + '\'' +
                    ", internalReservedField08='" + internalReservedField08 + '\'' +
                    ", internalReservedField09='" + internalReservedField09 + '\'' +
                    ", internalReservedField10='" + internalReservedField10 + '\'' +
                    ", reservedField='" + reservedField + '\'' +
                    ", elementType='" + elementType + '\'' +
                    ", elementId='" + elementId + '\'' +
                    ", elementContent='" + elementContent + '\'' +
                    ", destinationPage='" + destinationPage + '\'' +
                    ", locationId='" + locationId + '\'' +
                    ", locationName='" + locationName + '\'' +
                    ", popId='" + popId + '\'' +
                    ", popTitle='" + popTitle + '\'' +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof PopClickExtData)) return false;
            if (!super.equals(o)) return false;

            PopClickExtData that = (PopClickExtData) o;

            if (popId != null ? !popId.equals(that.popId) : that.popId != null) return false;
            return popTitle != null ? popTitle.equals(that.popTitle) : that.popTitle == null;
        }
    }

    /**
     * Uses the same pop_id and pop_title keys as PopClickExtData but extends ExtData directly, so
     * pop display data carries no click fields.
     */
    public static class PopDisplayExtData extends ExtData {
        @SerializedName("pop_id")
        String popId;
        @SerializedName("pop_title")
        String popTitle;

        public PopDisplayExtData() {
        }

        /**
         * Reads the base fields through super, then pop id and pop title.
         */
        public PopDisplayExtData(Parcel in) {
            super(in);
            popId = in.readString();
            popTitle = in.readString();
        }

        /**
         * Rebuilds a PopDisplayExtData when a parcel names this class.
         */
        public static final Creator<PopDisplayExtData> CREATOR = new Creator<PopDisplayExtData>() {
            @Override
            public PopDisplayExtData createFromParcel(Parcel in) {
                return new PopDisplayExtData(in);
            }

            @Override
            public PopDisplayExtData[] newArray(int size) {
                return new PopDisplayExtData[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(popId);
            dest.writeString(popTitle);
        }

        public String getPopId() {
            return popId;
        }

        public PopDisplayExtData setPopId(String popId) {
            this.popId = popId;
            return this;
        }

        public String getPopTitle() {
            return popTitle;
        }

        public PopDisplayExtData setPopTitle(String popTitle) {
            this.popTitle = popTitle;
            return this;
        }

        @Override
        public String toString() {
            return "PopDisplayExtData{" +
                    "internalReservedField01='" + internalReservedField01 + '\'' +
                    ", internalReservedField02='" + internalReservedField02 + '\'' +
                    ", internalReservedField03='" + internalReservedField03 + '\'' +
                    ", internalReservedField04='" + internalReservedField04 + '\'' +
                    ", internalReservedField05='" + internalReservedField05 + '\'' +
                    ", internalReservedField06='" + internalReservedField06 + '\'' +
                    ", internalReservedField07='" + internalReservedField07 + '\'' +
                    ", internalReservedField08='" + internalReservedField08 + '\'' +
                    ", internalReservedField09='" + internalReservedField09 + '\'' +
                    ", internalReservedField10='" + internalReservedField10 + '\'' +
                    ", reservedField='" + reservedField + '\'' +
                    ", popId='" + popId + '\'' +
                    ", popTitle='" + popTitle + '\'' +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof PopDisplayExtData)) return false;
            if (!super.equals(o)) return false;

            PopDisplayExtData that = (PopDisplayExtData) o;

            if (popId != null ? !popId.equals(that.popId) : that.popId != null) return false;
            return popTitle != null ? popTitle.equals(that.popTitle) : that.popTitle == null;
        }
    }

    /**
     * The static CREATOR that Android requires on every Parcelable class; it calls the protected
     * Parcel constructor, which restores the nested page and extension data through their own
     * CREATORs.
     */
    public static final Creator<ActionEventV3> CREATOR = new Creator<ActionEventV3>() {
        @Override
        public ActionEventV3 createFromParcel(Parcel in) {
            return new ActionEventV3(in);
        }

        @Override
        public ActionEventV3[] newArray(int size) {
            return new ActionEventV3[size];
        }
    };
}
