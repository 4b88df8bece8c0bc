/*
 * Carries the visual style of a series introduction: image and button references, text colours,
 * two font descriptions and a default flag. Gson fills it from the JSON keys named in each
 * @SerializedName. Several Java names differ from their keys, such as discussButton from
 * comment_button and reviewMaskColor from cover_color. The object can be passed as a Parcelable or
 * Java-serialized. writeToParcel and the Parcel constructor share one fixed order of 30 values
 * that must stay in step.
 */
package com.fenvezo.player.data.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 剧集简介 style 详情
 */
public class MovieStyleDetail implements Parcelable, Serializable {

    /**
     * Changing this value makes instances serialized under the old one fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 2853849134018109862L;
    /**
     * 默认样式
     */
    @SerializedName(value = "is_default")
    private int isDefault;
    /**
     * 样式id
     */
    @SerializedName(value = "style_id")
    private String styleId;
    /**
     * 标题
     */
    @SerializedName(value = "title")
    private String title;
    /**
     * 标题图片
     */
    @SerializedName(value = "title_image")
    private String titleImage;
    /**
     * 封面图片
     */
    @SerializedName(value = "cover_image")
    private String coverImage;
    /**
     * 对话框底部图片
     */
    @SerializedName(value = "dialog_image")
    private String dialogImage;
    /**
     * 旁白图片
     */
    @SerializedName(value = "aside_image")
    private String asideImage;
    /**
     * 评测图片
     */
    @SerializedName(value = "review_image")
    private String reviewImage;
    /**
     * 评测按钮
     */
    @SerializedName(value = "review_button")
    private String reviewButton;

    /**
     * 分享按钮
     */
    @SerializedName(value = "share_button")
    private String shareButton;
    /**
     * 开始观看按钮
     */
    @SerializedName(value = "begin_button")
    private String beginButton;
    /**
     * 讨论按钮
     */
    @SerializedName(value = "comment_button")
    private String discussButton;
    /**
     * 关注按钮
     */
    @SerializedName(value = "follow_button")
    private String followButton;
    /**
     * 取消关注按钮
     */
    @SerializedName(value = "unfollow_button")
    private String unfollowButton;
    /**
     * 继续按钮
     */
    @SerializedName(value = "continue_button")
    private String continueButton;
    /**
     * 对话框标题颜色
     */
    @SerializedName(value = "dialog_title_colour")
    private String dialogTitleColor;
    /**
     * 旁白文字颜色
     */
    @SerializedName(value = "narration_colour")
    private String narrationColor;
    /**
     * 对话框内容颜色
     */
    @SerializedName(value = "content_colour")
    private String contentColor;
    /**
     * 评测标题颜色
     */
    @SerializedName(value = "review_dialog_title_colour")
    private String reviewDialogTitleColor;
    /**
     * 评测旁白标题颜色
     */
    @SerializedName(value = "review_aside_title_colour")
    private String reviewAsideTitleColor;
    /**
     * 评测正文内容颜色
     */
    @SerializedName(value = "review_content_colour")
    private String reviewContentColor;
    /**
     * 对话框标题字体描述
     */
    @SerializedName(value = "title_font_info")
    private FontInfo titleFontInfo;
    /**
     * 对话框内容字体描述
     */
    @SerializedName(value = "content_font_info")
    private FontInfo contentFontInfo;

    /**
     *
     * 剧集简介弹框背景颜色
     */
    @SerializedName(value = "cover_color")
    private String reviewMaskColor;


    /**
     *
     * 剧集简介评测按钮
     */
    @SerializedName(value = "review_button_new")
    private String reviewButtonNew;

    /**
     *
     * 剧集简介评论按钮
     */
    @SerializedName(value = "comment_button_new")
    private String commentButtonNew;

    /**
     *
     * 自动播放按钮
     */
    @SerializedName(value = "auto_play_button")
    private String autoPlayButton;

    /**
     *
     * 停止播放按钮
     */
    @SerializedName(value = "stop_play_button")
    private String stopPlayButton;

    /**
     *
     * 进度条颜色
     */
    @SerializedName(value = "progress_bar_colour")
    private String progressBarColour;


    /**
     *
     * 评测事件的按钮
     */
    @SerializedName(value = "review_event_button")
    private String reviewEventButton;


    /**
     * Returns the raw is_default int as parsed. The class gives no meaning to particular values,
     * and a missing key leaves it 0.
     */
    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    /**
     * Value of style_id. It is null when the key is absent, since no default is assigned.
     */
    public String getStyleId() {
        return styleId;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    /**
     * Value of the title key. This and the other string getters return null when their key is
     * absent from the JSON.
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleImage() {
        return titleImage;
    }

    public void setTitleImage(String titleImage) {
        this.titleImage = titleImage;
    }

    public String getDialogImage() {
        return dialogImage;
    }

    public void setDialogImage(String dialogImage) {
        this.dialogImage = dialogImage;
    }

    public String getAsideImage() {
        return asideImage;
    }

    public void setAsideImage(String asideImage) {
        this.asideImage = asideImage;
    }

    public String getReviewImage() {
        return reviewImage;
    }

    public void setReviewImage(String reviewImage) {
        this.reviewImage = reviewImage;
    }

    public String getReviewButton() {
        return reviewButton;
    }

    public void setReviewButton(String reviewButton) {
        this.reviewButton = reviewButton;
    }

    public String getShareButton() {
        return shareButton;
    }

    public void setShareButton(String shareButton) {
        this.shareButton = shareButton;
    }

    public String getBeginButton() {
        return beginButton;
    }

    public void setBeginButton(String beginButton) {
        this.beginButton = beginButton;
    }

    public String getContinueButton() {
        return continueButton;
    }

    public void setContinueButton(String continueButton) {
        this.continueButton = continueButton;
    }

    public String getDialogTitleColor() {
        return dialogTitleColor;
    }

    public void setDialogTitleColor(String dialogTitleColor) {
        this.dialogTitleColor = dialogTitleColor;
    }

    public String getContentColor() {
        return contentColor;
    }

    public void setContentColor(String contentColor) {
        this.contentColor = contentColor;
    }

    public String getReviewDialogTitleColor() {
        return reviewDialogTitleColor;
    }

    public void setReviewDialogTitleColor(String reviewDialogTitleColor) {
        this.reviewDialogTitleColor = reviewDialogTitleColor;
    }

    public String getReviewAsideTitleColor() {
        return reviewAsideTitleColor;
    }

    public void setReviewAsideTitleColor(String reviewAsideTitleColor) {
        this.reviewAsideTitleColor = reviewAsideTitleColor;
    }

    public String getReviewContentColor() {
        return reviewContentColor;
    }

    public void setReviewContentColor(String reviewContentColor) {
        this.reviewContentColor = reviewContentColor;
    }

    /**
     * Nested FontInfo parsed from title_font_info, or null when the JSON lacks that object. There
     * is no setter, so it is set only by Gson, Java deserialization or the Parcel constructor.
     */
    public FontInfo getTitleFontInfo() {
        return titleFontInfo;
    }

    /**
     * Parsed from content_font_info. Like the title font, it has no setter and may be null.
     */
    public FontInfo getContentFontInfo() {
        return contentFontInfo;
    }

    /**
     * Value of narration_colour, kept as the raw string from JSON. It is not parsed or checked
     * here and has no setter.
     */
    public String getNarrationColor() {
        return narrationColor;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    /**
     * Backed by the comment_button key, not a discuss key. It is separate from commentButtonNew,
     * which comes from comment_button_new.
     */
    public String getDiscussButton() {
        return discussButton;
    }

    public void setDiscussButton(String discussButton) {
        this.discussButton = discussButton;
    }


    /**
     * Backed by the cover_color key, although the Java name refers to a review mask.
     */
    public String getReviewMaskColor() {
        return reviewMaskColor;
    }

    public void setReviewMaskColor(String reviewMaskColor) {
        this.reviewMaskColor = reviewMaskColor;
    }

    /**
     * From review_button_new, held apart from reviewButton. This getter and the others down to
     * getReviewEventButton have no setters.
     */
    public String getReviewButtonNew() {
        return reviewButtonNew;
    }


    public String getCommentButtonNew() {
        return commentButtonNew;
    }

    public String getAutoPlayButton() {
        return autoPlayButton;
    }

    public String getStopPlayButton() {
        return stopPlayButton;
    }

    /**
     * Both the JSON key progress_bar_colour and the Java field use the colour spelling, unlike the
     * other colour fields, whose Java names end in Color.
     */
    public String getProgressBarColour() {
        return progressBarColour;
    }
    public String getReviewEventButton() {
        return reviewEventButton;
    }

    /**
     * follow_button and unfollow_button are held as two independent strings. Nothing in this class
     * links or checks them against each other.
     */
    public String getFollowButton() {
        return followButton;
    }

    public void setFollowButton(String followButton) {
        this.followButton = followButton;
    }

    public String getUnfollowButton() {
        return unfollowButton;
    }

    public void setUnfollowButton(String unfollowButton) {
        this.unfollowButton = unfollowButton;
    }

    /**
     * Returns 0 because no file descriptors are written. The nested FontInfo objects also report
     * 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the 30 values in a fixed order that differs from field declaration order: 20 strings,
     * then isDefault as an int, then the two fonts, then 7 more strings. The Parcel constructor
     * reads them back by position. Any insertion, removal or reordering here must be mirrored
     * there, or every later field shifts into the wrong slot.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.styleId);
        dest.writeString(this.title);
        dest.writeString(this.titleImage);
        dest.writeString(this.coverImage);
        dest.writeString(this.dialogImage);
        dest.writeString(this.asideImage);
        dest.writeString(this.reviewImage);
        dest.writeString(this.reviewButton);
        dest.writeString(this.shareButton);
        dest.writeString(this.beginButton);
        dest.writeString(this.discussButton);
        dest.writeString(this.followButton);
        dest.writeString(this.unfollowButton);
        dest.writeString(this.continueButton);
        dest.writeString(this.dialogTitleColor);
        dest.writeString(this.narrationColor);
        dest.writeString(this.contentColor);
        dest.writeString(this.reviewDialogTitleColor);
        dest.writeString(this.reviewAsideTitleColor);
        dest.writeString(this.reviewContentColor);
        // isDefault is written after reviewContentColor, not first as it is declared.
        dest.writeInt(this.isDefault);
        // writeParcelable stores the class name before the data and writes a null marker for a
        // null font, so a missing font comes back as null.
        dest.writeParcelable(this.titleFontInfo, flags);
        dest.writeParcelable(this.contentFontInfo, flags);
        // These seven strings follow the fonts. Appending a new value at the end of both methods
        // keeps all earlier positions unchanged.
        dest.writeString(this.reviewMaskColor);
        dest.writeString(this.reviewButtonNew);
        dest.writeString(this.commentButtonNew);
        dest.writeString(this.autoPlayButton);
        dest.writeString(this.stopPlayButton);
        dest.writeString(this.progressBarColour);
        dest.writeString(this.reviewEventButton);

    }

    /**
     * Gson uses this no-argument constructor when present, and callers can build an instance by
     * hand. Every field starts as null or 0.
     */
    public MovieStyleDetail() {
    }

    /**
     * Reads the values in exactly the order writeToParcel wrote them. Only position matters; field
     * names play no part.
     */
    protected MovieStyleDetail(Parcel in) {
        this.styleId = in.readString();
        this.title = in.readString();
        this.titleImage = in.readString();
        this.coverImage = in.readString();
        this.dialogImage = in.readString();
        this.asideImage = in.readString();
        this.reviewImage = in.readString();
        this.reviewButton = in.readString();
        this.shareButton = in.readString();
        this.beginButton = in.readString();
        this.discussButton = in.readString();
        this.followButton = in.readString();
        this.unfollowButton = in.readString();
        this.continueButton = in.readString();
        this.dialogTitleColor = in.readString();
        this.narrationColor = in.readString();
        this.contentColor = in.readString();
        this.reviewDialogTitleColor = in.readString();
        this.reviewAsideTitleColor = in.readString();
        this.reviewContentColor = in.readString();
        this.isDefault = in.readInt();
        // FontInfo's class loader lets readParcelable resolve the class name that writeParcelable
        // stored, and then call FontInfo.CREATOR.
        this.titleFontInfo = in.readParcelable(FontInfo.class.getClassLoader());
        this.contentFontInfo = in.readParcelable(FontInfo.class.getClassLoader());
        this.reviewMaskColor = in.readString();
        this.reviewButtonNew = in.readString();
        this.commentButtonNew = in.readString();
        this.autoPlayButton = in.readString();
        this.stopPlayButton = in.readString();
        this.progressBarColour = in.readString();
        this.reviewEventButton = in.readString();
    }

    /**
     * Lets Android rebuild instances from a Parcel. newArray only allocates an array of the
     * requested size, filled with nulls.
     */
    public static final Creator<MovieStyleDetail> CREATOR = new Creator<MovieStyleDetail>() {
        @Override
        public MovieStyleDetail createFromParcel(Parcel source) {
            return new MovieStyleDetail(source);
        }

        @Override
        public MovieStyleDetail[] newArray(int size) {
            return new MovieStyleDetail[size];
        }
    };
}
