/*
 * Builds V3 tracking events, checks them in debug mode, remembers the most recent ones and hands
 * them to BiManager for posting. Static setters hold environment values: the mode, the app tag and
 * ten external fields. appendEventV3Env copies these onto a BiEventV3, and getExternalData
 * serializes that environment alone. Events reach trackEventV3 either from the long-argument
 * track* helpers or from the fluent builders returned by click(), display() and the other
 * factories, whose track() call ends the chain. trackEventV3 first updates the shared last-event,
 * last-click and last-display state, then runs the debug check, then wraps the event JSON in a
 * BiEventV3 and posts it.
 */
package com.evneren.lib.bi;

import android.text.TextUtils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;

/**
 * V3 版本埋点事件的上报与构建工具
 */
public class BiManagerV3 {

    /**
     * Private, so the class is used only through its static state, helpers and factory methods.
     */
    private BiManagerV3(){}

    // 埋点模式：debug 模式下上报前会校验事件字段
    public static final String RELEASE = "release";
    public static final String DEBUG = "debug";

    //["release","debug"]
    private static String sDebugOrNot = DEBUG;

    /**
     * App-wide tag that appendEventV3Env copies onto an event; it stays null until
     * setAppReservedTag is called.
     */
    private static String sAppReservedTag;

    // 扩展埋点字段
    private static String sExternalReservedField01;
    private static String sExternalReservedField02;
    private static String sExternalReservedField03;
    private static String sExternalReservedField04;
    private static String sExternalReservedField05;
    private static String sExternalReservedField06;
    private static String sExternalReservedField07;
    private static String sExternalReservedField08;
    private static String sExternalReservedField09;
    private static String sExternalReservedField10;

    //最近一次追踪的事件
    private static ActionEventV3 sLastEvent;
    /**
     * Set only by trackEventV3. It holds the ext data of the latest click, popclick or display
     * event whose ext data is a ClickExtData. PopClickExtData qualifies, because
     * PopClickDataBuilder bounds it by ClickExtData.
     */
    private static ActionEventV3.ClickExtData sLastClickData;
    /**
     * Page data of the latest display event; it is replaced even when that event carries null page
     * data.
     */
    private static ActionEventV3.PageData sLastDisplayPage;

    /**
     * Any string is accepted. Only a value exactly equal to DEBUG turns on checkActionEvent in
     * trackEventV3, so "Debug" or null silently disables the checks. The value is DEBUG until this
     * is first called.
     */
    public static void setDebugOrNot(String debugOrNot) {
        sDebugOrNot = debugOrNot;
    }

    public static void setAppReservedTag(String appReservedTag) {
        sAppReservedTag = appReservedTag;
    }

    public static void setExternalReservedField01(String externalReservedField01) {
        sExternalReservedField01 = externalReservedField01;
    }

    public static void setExternalReservedField02(String externalReservedField02) {
        sExternalReservedField02 = externalReservedField02;
    }

    public static void setExternalReservedField03(String externalReservedField03) {
        sExternalReservedField03 = externalReservedField03;
    }

    public static void setExternalReservedField04(String externalReservedField04) {
        sExternalReservedField04 = externalReservedField04;
    }

    public static void setExternalReservedField05(String externalReservedField05) {
        sExternalReservedField05 = externalReservedField05;
    }

    public static void setExternalReservedField06(String externalReservedField06) {
        sExternalReservedField06 = externalReservedField06;
    }

    public static void setExternalReservedField07(String externalReservedField07) {
        sExternalReservedField07 = externalReservedField07;
    }

    public static void setExternalReservedField08(String externalReservedField08) {
        sExternalReservedField08 = externalReservedField08;
    }

    public static void setExternalReservedField09(String externalReservedField09) {
        sExternalReservedField09 = externalReservedField09;
    }

    public static void setExternalReservedField10(String externalReservedField10) {
        sExternalReservedField10 = externalReservedField10;
    }

    /**
     * Returns the last event passed to trackEventV3, including one that then failed the debug
     * check; null before the first call.
     */
    public static ActionEventV3 getLastEvent() {
        return sLastEvent;
    }

    public static ActionEventV3.ClickExtData getLastClickData() {
        return sLastClickData;
    }

    public static ActionEventV3.PageData getLastDisplayPage() {
        return sLastDisplayPage;
    }

    // 按 @Expose 注解跳过字段
    static final Gson sGson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            // Fields without @Expose are kept, and only fields marked @Expose(serialize = false)
            // are dropped. The strategy is registered through setExclusionStrategies, so it
            // applies to reading as well as writing, and the annotation's deserialize flag is
            // ignored. This Gson does not write null fields.
            Expose annotation = f.getAnnotation(Expose.class);
            return annotation != null && !annotation.serialize();
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            // No whole class is excluded; exclusion works field by field only.
            return false;
        }
    }).create();

    /**
     * 向事件中添加相关的环境参数
     */
    static void appendEventV3Env(BiEventV3 event) {
        // Each setter receives the current static value as it is, null included, so a field that
        // was never set is passed to the event as null.
        event.setDebugOrNot(sDebugOrNot);
        event.setAppReservedTag(sAppReservedTag);

        event.setExternalReservedField01(sExternalReservedField01);
        event.setExternalReservedField02(sExternalReservedField02);
        event.setExternalReservedField03(sExternalReservedField03);
        event.setExternalReservedField04(sExternalReservedField04);
        event.setExternalReservedField05(sExternalReservedField05);
        event.setExternalReservedField06(sExternalReservedField06);
        event.setExternalReservedField07(sExternalReservedField07);
        event.setExternalReservedField08(sExternalReservedField08);
        event.setExternalReservedField09(sExternalReservedField09);
        event.setExternalReservedField10(sExternalReservedField10);

        // Runs after the local fields are copied, so if BiManager's own appendEventV3Env sets any
        // of the same fields, its values are the ones the event keeps.
        BiManager.get().appendEventV3Env(event);
    }

    /**
     * Builds a throwaway event that carries only environment values. ext is set to null so that,
     * because sGson skips nulls, the returned object has no ext member. Each call builds a new
     * event and returns a new JsonObject.
     */
    public static JsonObject getExternalData() {
        BiEventV3 event = new BiEventV3();
        appendEventV3Env(event);
        event.setExt(null);
        return sGson.toJsonTree(event).getAsJsonObject();
    }

    /**
     * 校验事件数据
     * @param event 事件
     */
    public static void checkActionEvent(ActionEventV3 event) {
        // Checks run in this order and stop at the first failure, so one call reports only one bad
        // field. For example, an event with pageId null and pos "" throws for page_id only. A null
        // event fails at once with NullPointerException.
        notEmpty(event.getEventName(), "event_name");
        notEmpty(event.getPageId(),"page_id");
        notEmpty(event.getAct(), "act");
        notEmpty(event.getPos(), "pos");
        notEmpty(event.getEventId(), "event_id");
        // tag must be strictly positive, so 0 and negative values are rejected even when every
        // string field passes.
        if (event.getTag() <= 0) {
            throw new IllegalArgumentException("内包字段`tag`要>0，建议： 1 = 行为；2 = 营收；3 = 活动/营销");
        }
    }

    private static void notEmpty(String value, String fieldName) {
        // TextUtils.isEmpty treats both null and "" as empty, but a whitespace-only value such as
        // " " passes.
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException("内包字段`" + fieldName + "`不能为空");
        }
    }

    /**
     * addEvent is passed unchanged to BiManager.postEventV3; the builders pass 1 or 0, and the
     * one-argument overload passes sDefaultAddEventFlag.
     */
    public static void trackEventV3(ActionEventV3 action, int addEvent) {
        String act = action.getAct();
        // A switch on a null String throws NullPointerException, so an event with no act skips the
        // bookkeeping but is still checked and posted.
        if (act != null) {
            switch (act) {
                // Acts are matched exactly and case-sensitively. show, quit, share, refresh,
                // loadmore, slide, popdisplay and any other value leave the last page data and
                // last click data untouched.
                case "display":
                    sLastDisplayPage = action.getPageData();
                    // 继续记录点击扩展数据
                case "click":
                case "popclick":
                    ActionEventV3.ExtData extData = action.getExtData();
                    // instanceof is false for null, so an event with null ext data leaves the
                    // previous sLastClickData in place.
                    if (extData instanceof ActionEventV3.ClickExtData) {
                        sLastClickData = (ActionEventV3.ClickExtData) extData;
                    }
                    break;
            }
        }
        // Recorded before validation, together with the page and click data above. An event that
        // checkActionEvent rejects therefore still becomes the last event, although it is never
        // posted.
        sLastEvent = action;
        // In debug mode an invalid event makes this method throw IllegalArgumentException, so
        // postEventV3 is never reached for it.
        if (DEBUG.equals(sDebugOrNot)) {
            checkActionEvent(action);
        }
        // The posted wrapper carries the action only as the JSON from asJson(), placed under ext.
        BiEventV3 biEvent = new BiEventV3();
        BiManager manager = BiManager.get();
        biEvent.setExt(action.asJson());
        manager.postEventV3(biEvent, addEvent);
    }

    /**
     * Flag used by the one-argument trackEventV3 and by ActionEventBuilder.track(). It is
     * package-visible and mutable, and 0 until changed.
     */
    static int sDefaultAddEventFlag = 0;

    public static void trackEventV3(ActionEventV3 action) {
        trackEventV3(action, sDefaultAddEventFlag);
    }

    /**
     * Assembles an ActionEventV3 through chained setters and posts it with sDefaultAddEventFlag. A
     * null tacticId is stored as "", while every other argument, null included, is passed on as
     * given.
     */
    public static void trackEventV3(
            String eventName,
            ActionEventV3.PageData pageData,
            String eventId,
            int tag,
            String act,
            String pos,
            String refer,
            String sceneId, String tacticId,
            String value,
            ActionEventV3.ExtData extData) {
        ActionEventV3 event = new ActionEventV3();
        event.setEventName(eventName).updatePageData(pageData)
                .setEventId(eventId).setTag(tag)
                .setAct(act).setPos(pos)
                .setRefer(refer).setValue(value)
                .setSceneId(sceneId)
                .setTacticId(tacticId == null ? "" : tacticId)
                .setExtData(extData);
        trackEventV3(event);
    }

    /**
     * Fixes act to "click" and narrows the ext data type to ClickExtData. Like the other track*
     * helpers below, it only delegates to the eleven-argument trackEventV3.
     */
    public static void trackClick(
            String eventName,
            ActionEventV3.PageData pageData,
            String eventId,
            int tag,String pos,
            String refer,
            String sceneId, String value,
            String tacticId,
            ActionEventV3.ClickExtData extData) {
        trackEventV3(eventName, pageData, eventId, tag, "click",
                pos, refer, sceneId, value, tacticId, extData);
    }

    /**
     * act "show" is not in trackEventV3's switch, so showing never changes the last click data or
     * last display page.
     */
    public static void trackShow(
            String eventName,
            ActionEventV3.PageData pageData,
            String eventId,
            int tag,String pos,
            String refer,
            String sceneId, String value,
            String tacticId,
            ActionEventV3.ShowExtData extData) {
        trackEventV3(eventName, pageData, eventId, tag, "show",
                pos, refer, sceneId, value, tacticId, extData);
    }

    /**
     * Refresh has no dedicated ext data subtype, so any ExtData is accepted.
     */
    public static void trackRefresh(
            String eventName,
            ActionEventV3.PageData pageData,
            String eventId,
            int tag,String pos,
            String refer,
            String sceneId, String value,
            String tacticId,
            ActionEventV3.ExtData extData){
        trackEventV3(eventName, pageData, eventId, tag, "refresh",
                pos, refer, sceneId, value, tacticId, extData);
    }

    /**
     * Uses the lowercase act "loadmore", the same string the loadMore() builder factory sets.
     */
    public static void trackLoadMore(
            String eventName,
            ActionEventV3.PageData pageData,
            String eventId,
            int tag,String pos,
            String refer,
            String sceneId, String value,
            String tacticId,
            ActionEventV3.ExtData extData) {
        trackEventV3(eventName, pageData, eventId, tag, "loadmore",
                pos, refer, sceneId, value, tacticId, extData);
    }

    /**
     * The only helper whose act makes trackEventV3 record the page data as sLastDisplayPage. If
     * extData is a ClickExtData, it also updates the last click data through the switch
     * fall-through.
     */
    public static void trackDisplay(
            String eventName,
            ActionEventV3.PageData pageData,
            String eventId,
            int tag,String pos,
            String refer,
            String sceneId, String value,
            String tacticId,
            ActionEventV3.DisplayExtData extData) {
        trackEventV3(eventName, pageData, eventId, tag, "display",
                pos, refer, sceneId, value, tacticId, extData);
    }

    /**
     * act "quit" is not tracked in the switch, so only sLastEvent changes.
     */
    public static void trackQuit(
            String eventName,
            ActionEventV3.PageData pageData,
            String eventId,
            int tag,String pos,
            String refer,
            String sceneId, String value,
            String tacticId,
            ActionEventV3.QuitExtData extData) {
        trackEventV3(eventName, pageData, eventId, tag, "quit",
                pos, refer, sceneId, value, tacticId, extData);
    }

    public static void trackShare(
            String eventName,
            ActionEventV3.PageData pageData,
            String eventId,
            int tag,String pos,
            String refer,
            String sceneId, String value,
            String tacticId,
            ActionEventV3.ShareExtData extData) {
        trackEventV3(eventName, pageData, eventId, tag, "share",
                pos, refer, sceneId, value, tacticId, extData);
    }

    public static void trackSlide(
            String eventName,
            ActionEventV3.PageData pageData,
            String eventId,
            int tag,String pos,
            String refer,
            String sceneId, String value,
            String tacticId,
            ActionEventV3.ExtData extData) {
        trackEventV3(eventName, pageData, eventId, tag, "slide",
                pos, refer, sceneId, value, tacticId, extData);
    }

    /**
     * Because PopClickExtData extends ClickExtData, a non-null extData passed here becomes the
     * last click data.
     */
    public static void trackPopClick(
            String eventName,
            ActionEventV3.PageData pageData,
            String eventId,
            int tag,String pos,
            String refer,
            String sceneId, String value,
            String tacticId,
            ActionEventV3.PopClickExtData extData) {
        trackEventV3(eventName, pageData, eventId, tag, "popclick",
                pos, refer, sceneId, value, tacticId, extData);
    }

    /**
     * act "popdisplay" is not in the switch, unlike "popclick", so it updates only sLastEvent.
     */
    public static void trackPopDisplay(
            String eventName,
            ActionEventV3.PageData pageData,
            String eventId,
            int tag,String pos,
            String refer,
            String sceneId,String value,
            String tacticId,
            ActionEventV3.PopDisplayExtData extData) {
        trackEventV3(eventName, pageData, eventId, tag, "popdisplay",
                pos, refer, sceneId, value, tacticId, extData);
    }

    /**
     * Each factory wraps a new ActionEventV3, so builders never share an event. The builder
     * constructor installs default ext data and sets act before eventName is applied.
     */
    public static ClickExtDataBuilder click(String currentEventName) {
        return new ClickExtDataBuilder(new ActionEventV3()).eventName(currentEventName);
    }

    public static DisplayExtDataBuilder display(String currentEventName) {
        return new DisplayExtDataBuilder(new ActionEventV3()).eventName(currentEventName);
    }

    /**
     * Returns the generic ext-data builder with act "quit", typed as a raw ActionEventBuilder, so
     * callers get only the common setters.
     */
    public static ActionEventBuilder quit(String eventName) {
        return action("quit", eventName);
    }

    public static ShowDataBuilder show(String currentEventName) {
        return new ShowDataBuilder(new ActionEventV3()).eventName(currentEventName);
    }

    public static ShareDataBuilder share(String currentEventName) {
        return new ShareDataBuilder(new ActionEventV3()).eventName(currentEventName);
    }

    public static PopDisplayDataBuilder popDisplay(String currentEventName) {
        return new PopDisplayDataBuilder(new ActionEventV3()).eventName(currentEventName);
    }

    public static PopClickDataBuilder popClick(String currentEventName) {
        return new PopClickDataBuilder(new ActionEventV3()).eventName(currentEventName);
    }

    public static NormalExtDataBuilder refresh(String currentEventName) {
        return action("refresh",currentEventName);
    }

    public static NormalExtDataBuilder loadMore(String eventName) {
        return action("loadmore", eventName);
    }

    public static NormalExtDataBuilder slide(String currentEventName) {
        return action("slide", currentEventName);
    }

    /**
     * Any act string is accepted and is the value trackEventV3 switches on. For example,
     * action("display", name) also updates sLastDisplayPage when tracked.
     */
    public static NormalExtDataBuilder action(String act, String currentEventName) {
        return new NormalExtDataBuilder(new ActionEventV3()).action(act).eventName(currentEventName);
    }

    /**
     * Self-typed builder: T is the concrete subclass, and each setter writes straight into the
     * wrapped ActionEventV3, then returns this cast to T so that chains keep the subclass methods.
     * The event is not copied, so calling track() twice posts the same object twice.
     */
    public static class ActionEventBuilder<T extends ActionEventBuilder> {
        ActionEventV3 action;

        ActionEventBuilder() {
            this.action = new ActionEventV3();
        }

        ActionEventBuilder(ActionEventV3 action) {
            this.action = action;
        }

        /**
         * Package-private, so outside code can set the name only through the factory methods of
         * BiManagerV3.
         */
        T eventName(String eventName) {
            action.setEventName(eventName);
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T sceneId(String sceneId) {
            action.setSceneId(sceneId);
            return (T) this;
        }

        public T tacticId(String tacticId) {
            action.setTacticId(tacticId);
            return (T) this;
        }

        public T tag(int tag) {
            action.setTag(tag);
            return (T) this;
        }

        public T pos(String pos) {
            action.setPos(pos);
            return (T) this;
        }

        public T refer(String refer) {
            action.setRefer(refer);
            return (T) this;
        }

        public T eventId(String eventId) {
            action.setEventId(eventId);
            return (T) this;
        }

        public T value(String value) {
            action.setValue(value);
            return (T) this;
        }

        public T pageData(ActionEventV3.PageData pageData) {
            action.updatePageData(pageData);
            return (T) this;
        }

        /**
         * Writes into the object returned by getPageData(), editing the event's current page data
         * in place; sourcePageId, tabName and tabId below work the same way.
         */
        public T pageId(String pageId) {
            action.getPageData().setPageId(pageId);
            return (T) this;
        }

        public T sourcePageId(String sourcePageId) {
            action.getPageData().setSourcePageId(sourcePageId);
            return (T) this;
        }

        public T tabName(String tabName) {
            action.getPageData().setTabName(tabName);
            return (T) this;
        }

        public T tabId(String tabId) {
            action.getPageData().setTabId(tabId);
            return (T) this;
        }

        /**
         * Ends the chain with the default flag; in debug mode it can throw
         * IllegalArgumentException from checkActionEvent.
         */
        public void track() {
            trackEventV3(action);
        }

        /**
         * true maps to addEvent 1 and false to 0; sDefaultAddEventFlag plays no part here.
         */
        public void track(boolean b) {
            trackEventV3(action, b ? 1 : 0);
        }

        /**
         * Package-private; subclass constructors and the action factory call it to fix the act.
         */
        T action(String act) {
            action.setAct(act);
            return (T) this;
        }
    }

    /**
     * Carries a plain ExtData, so only the reserved fields inherited from ExtDataBuilder can be
     * set on it.
     */
    public static class NormalExtDataBuilder extends ExtDataBuilder<ActionEventV3.ExtData, NormalExtDataBuilder> {

        public NormalExtDataBuilder(ActionEventV3 action) {
            super(action);
        }

        @Override
        protected ActionEventV3.ExtData createData() {
            return new ActionEventV3.ExtData();
        }

    }

    public static class ClickExtDataBuilder extends AbsClickExtDataBuilder<ActionEventV3.ClickExtData, ClickExtDataBuilder> {
        ClickExtDataBuilder(ActionEventV3 action){
            // super runs first and installs a fresh ClickExtData through createData; only then is
            // act set to "click".
            super(action);
            action("click");
        }
    }

    /**
     * Shared base for click-like builders. E is ClickExtData or a subtype, and the element and
     * location setters are written against it, so PopClickDataBuilder reuses them unchanged.
     */
    public abstract static class AbsClickExtDataBuilder<E extends ActionEventV3.ClickExtData, T extends AbsClickExtDataBuilder> extends ExtDataBuilder<E, T> {
        AbsClickExtDataBuilder(ActionEventV3 action){
            super(action);
        }

        /**
         * A subclass with a narrower E must override this, as PopClickDataBuilder does; otherwise
         * the unchecked cast would leave it holding a plain ClickExtData.
         */
        @Override
        protected E createData() {
            //noinspection unchecked
            return (E) new ActionEventV3.ClickExtData();
        }

        public T elementType(String elementType) {
            data().setElementType(elementType);
            return (T) this;
        }

        public T elementId(String elementId) {
            data().setElementId(elementId);
            return (T) this;
        }

        public T elementContent(String elementContent) {
            data().setElementContent(elementContent);
            return (T) this;
        }

        public T destinationPage(String destinationPage) {
            data().setDestinationPage(destinationPage);
            return (T) this;
        }

        public T locationId(String locationId) {
            data().setLocationId(locationId);
            return (T) this;
        }

        public T locationName(String locationName) {
            data().setLocationName(locationName);
            return (T) this;
        }
    }

    @SuppressWarnings("UnusedReturnValue")
    public static class DisplayExtDataBuilder extends ExtDataBuilder<ActionEventV3.DisplayExtData, DisplayExtDataBuilder> {
        /**
         * Its act, "display", is the one for which trackEventV3 records the page data.
         */
        DisplayExtDataBuilder(ActionEventV3 action){
            super(action);
            action("display");
        }

        @Override
        protected ActionEventV3.DisplayExtData createData() {
            return new ActionEventV3.DisplayExtData();
        }

        public DisplayExtDataBuilder srcElementId(String srcElementId) {
            data().setSrcElementId(srcElementId);
            return this;
        }

        public DisplayExtDataBuilder srcElementContent(String srcElementContent) {
            data().setSrcElementContent(srcElementContent);
            return this;
        }
    }

    public static class QuitExtDataBuilder extends ExtDataBuilder<ActionEventV3.QuitExtData, QuitExtDataBuilder> {
        QuitExtDataBuilder(ActionEventV3 action){
            super(action);
            action("quit");
        }

        @Override
        protected ActionEventV3.QuitExtData createData() {
            return new ActionEventV3.QuitExtData();
        }

        /**
         * stayDuration is a String, while the position is a float and the counters are ints; each
         * is stored as given, without conversion.
         */
        public QuitExtDataBuilder stayDuration(String stayDuration) {
            data().setStayDuration(stayDuration);
            return this;
        }

        public QuitExtDataBuilder quitMaxPos(float quitMaxPos) {
            data().setQuitMaxPos(quitMaxPos);
            return this;
        }

        public QuitExtDataBuilder refreshTimes(int refreshTimes) {
            data().setRefreshTimes(refreshTimes);
            return this;
        }

        public QuitExtDataBuilder loadScreens(int loadScreens) {
            data().setLoadScreens(loadScreens);
            return this;
        }
    }

    public static class ShowDataBuilder extends ExtDataBuilder<ActionEventV3.ShowExtData, ShowDataBuilder> {
        /**
         * Sets act to "show" after the base constructor has installed a fresh ShowExtData.
         */
        ShowDataBuilder(ActionEventV3 action){
            super(action);
            action("show");
        }

        @Override
        protected ActionEventV3.ShowExtData createData() {
            return new ActionEventV3.ShowExtData();
        }

        public ShowDataBuilder itemType(String itemType) {
            data().setItemType(itemType);
            return this;
        }

        public ShowDataBuilder itemId(String itemId) {
            data().setItemId(itemId);
            return this;
        }

        public ShowDataBuilder itemTitle(String itemTitle) {
            data().setItemTitle(itemTitle);
            return this;
        }
    }

    public static class ShareDataBuilder extends ExtDataBuilder<ActionEventV3.ShareExtData, ShareDataBuilder> {
        ShareDataBuilder(ActionEventV3 action){
            super(action);
            action("share");
        }

        @Override
        protected ActionEventV3.ShareExtData createData() {
            return new ActionEventV3.ShareExtData();
        }

        public ShareDataBuilder shareChannel(String shareChannel) {
            data().setShareChannel(shareChannel);
            return this;
        }

        public ShareDataBuilder shareObjType(String shareObjType) {
            data().setShareObjType(shareObjType);
            return this;
        }

        public ShareDataBuilder shareObjId(String shareObjId) {
            data().setShareObjId(shareObjId);
            return this;
        }
    }

    public static class PopDisplayDataBuilder extends ExtDataBuilder<ActionEventV3.PopDisplayExtData, PopDisplayDataBuilder> {
        PopDisplayDataBuilder(ActionEventV3 action){
            super(action);
            action("popdisplay");
        }

        @Override
        protected ActionEventV3.PopDisplayExtData createData() {
            return new ActionEventV3.PopDisplayExtData();
        }

        public PopDisplayDataBuilder popId(String popId) {
            data().setPopId(popId);
            return this;
        }

        public PopDisplayDataBuilder popTitle(String popTitle) {
            data().setPopTitle(popTitle);
            return this;
        }
    }

    public static class PopClickDataBuilder extends AbsClickExtDataBuilder<ActionEventV3.PopClickExtData, PopClickDataBuilder> {
        PopClickDataBuilder(ActionEventV3 action){
            super(action);
            action("popclick");
        }

        /**
         * Overrides the base ClickExtData factory so that E really is a PopClickExtData, which
         * lets popId and popTitle be set on it.
         */
        @Override
        protected ActionEventV3.PopClickExtData createData(){
            return new ActionEventV3.PopClickExtData();
        }
        public PopClickDataBuilder popId(String popId) {
            data().setPopId(popId);
            return this;
        }

        public PopClickDataBuilder popTitle(String popTitle) {
            data().setPopTitle(popTitle);
            return this;
        }
    }

    /**
     * Gives the event typed ext data. The base constructor calls the abstract createData() before
     * the subclass constructor body runs, so implementations must not depend on subclass fields;
     * the subclass constructor then sets act.
     */
    @SuppressWarnings("UnusedReturnValue")
    public abstract static class ExtDataBuilder<E extends ActionEventV3.ExtData, T extends ExtDataBuilder> extends ActionEventBuilder<T> {
        ExtDataBuilder(ActionEventV3 action){
            super(action);
            action.setExtData(createData());
        }

        protected abstract E createData();
        @SuppressWarnings("unchecked")
        E data(){
            E d = (E) action.getExtData();
            if (d == null){
                d = createData();
                action.setExtData(d);
            }
            return d;
        }

        /**
         * Each reserved-field setter below goes through data(), so it also recreates missing ext
         * data before writing.
         */
        public T internalReservedField01(String internalReservedField01) {
            data().setInternalReservedField01(internalReservedField01);
            //noinspection unchecked
            return (T)this;
        }

        public T internalReservedField02(String internalReservedField02) {
            data().setInternalReservedField02(internalReservedField02);
            //noinspection unchecked
            return (T)this;
        }

        public T internalReservedField03(String internalReservedField03) {
            data().setInternalReservedField03(internalReservedField03);
            //noinspection unchecked
            return (T)this;
        }

        public T internalReservedField04(String internalReservedField04) {
            data().setInternalReservedField04(internalReservedField04);
            //noinspection unchecked
            return (T)this;
        }

        public T internalReservedField05(String internalReservedField05) {
            data().setInternalReservedField05(internalReservedField05);
            //noinspection unchecked
            return (T)this;
        }

        public T internalReservedField06(String internalReservedField06) {
            data().setInternalReservedField06(internalReservedField06);
            //noinspection unchecked
            return (T)this;
        }

        public T internalReservedField07(String internalReservedField07) {
            data().setInternalReservedField07(internalReservedField07);
            //noinspection unchecked
            return (T)this;
        }

        public T internalReservedField08(String internalReservedField08) {
            data().setInternalReservedField08(internalReservedField08);
            //noinspection unchecked
            return (T)this;
        }

        public T internalReservedField09(String internalReservedField09) {
            data().setInternalReservedField09(internalReservedField09);
            //noinspection unchecked
            return (T)this;
        }

        public T internalReservedField10(String internalReservedField10) {
            data().setInternalReservedField10(internalReservedField10);
            //noinspection unchecked
            return (T)this;
        }
        /**
         * Sets the single reservedField of the ext data, in the same way as the numbered fields
         * above.
         */
        public T reservedField(String reservedField) {
            data().setReservedField(reservedField);
            //noinspection unchecked
            return (T)this;
        }

    }
}
