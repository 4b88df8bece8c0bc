// Stand-in for ExpandableTextView (com.ctetin:expandabletextviewlibrary): a TextView that shows its content
// collapsed to a few lines and expands or collapses on setCurrStatus.
package com.ctetin.expandabletextviewlibrary;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ctetin.expandabletextviewlibrary.app.StatusType;

/** No "expand"/"collapse" link text is drawn; a collapsed view ends with an ellipsis. */
public class ExpandableTextView extends TextView {
    private static final int DEFAULT_LIMIT_LINES = 4;

    private StatusType status = StatusType.STATUS_CONTRACT;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        apply();
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        apply();
    }

    /** Shows the text (null as empty) collapsed. */
    public void setContent(String content) {
        status = StatusType.STATUS_CONTRACT;
        setText(content == null ? "" : content);
        apply();
    }

    /** Sets the given state; null toggles between expanded and collapsed. */
    public void setCurrStatus(StatusType type) {
        if (type == null) {
            status = status == StatusType.STATUS_EXPAND ? StatusType.STATUS_CONTRACT : StatusType.STATUS_EXPAND;
        } else {
            status = type;
        }
        apply();
    }

    private void apply() {
        if (status == StatusType.STATUS_EXPAND) {
            setMaxLines(Integer.MAX_VALUE);
            setEllipsize(null);
        } else {
            setMaxLines(DEFAULT_LIMIT_LINES);
            setEllipsize(TextUtils.TruncateAt.END);
        }
    }
}
