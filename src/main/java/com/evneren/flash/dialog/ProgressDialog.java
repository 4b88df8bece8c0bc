/*
 * Modal progress dialog with an optional message line and a circular progress bar that switches
 * between spinning and determinate modes. setMessage and setProgress may be called from any
 * thread: off the main thread they post themselves to the message view and rerun there. show
 * resets the bar to indeterminate, hides the message, and reports any failure to the crash
 * reporter instead of throwing. dismiss sets the dismissed flag that showWhenReady checks, and
 * removes that runnable from the message view's queue.
 */
package com.evneren.flash.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evneren.flash.R;
import com.evneren.flash.widget.progress.CircleProgressDrawable;
import com.tencent.bugly.crashreport.CrashReport;

public final class ProgressDialog extends Dialog {
    private String message;
    private TextView messageView;
    private final ProgressBar progressBar;

    private ProgressDialog(Context context) {
        super(context, R.style.DialogStyle);
        setContentView(R.layout.view_progress);
        getWindow().setGravity(Gravity.CENTER);
        messageView = findViewById(R.id.text);
        setMessage(null);
        progressBar = findViewById(R.id.progress);
        progressBar.setProgressDrawable(new CircleProgressDrawable(context));
        setCanceledOnTouchOutside(false);
        setMessage("");
    }

    public ProgressDialog(Context context, byte flags) {
        this(context);
    }

    public final void setMessage(String message) {
        // The message is stored before the thread check, so a posted rerun shows the latest value:
        // setMessage("a") then setMessage("b") from a worker thread leaves "b" displayed after
        // both reruns.
        this.message = message;
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            messageView.post(new Runnable() {
                @Override
                public final void run() {
                    setMessage(ProgressDialog.this.message);
                }
            });
            return;
        }
        // Null and empty text both hide the line, so the constructor's calls leave it hidden until
        // a message is set.
        if (TextUtils.isEmpty(this.message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(this.message);
        }
    }

    // Shows the dialog unless it was dismissed or its activity is finishing.
    private final Runnable showWhenReady = new Runnable() {
        @Override
        public final void run() {
            if (dismissed) {
                return;
            }
            Activity activity = getOwnerActivity();
            if (activity == null) {
                if (getContext() instanceof Activity) {
                    activity = (Activity) getContext();
                }
            }
            if (activity != null && activity.isFinishing()) {
                return;
            }
            try {
                show();
            } catch (Throwable ignored) {
            }
        }
    };

    @Override
    public final void show() {
        try {
            super.show();
            dismissed = false;
            progressBar.setIndeterminate(true);
            // A message set before show is cleared here, so callers must set it after showing.
            setMessage(null);
        } catch (Throwable error) {
            CrashReport.postCatchedException(error);
        }
    }

    private boolean dismissed;

    @Override
    public final void dismiss() {
        dismissed = true;
        messageView.removeCallbacks(showWhenReady);
        super.dismiss();
    }

    public final void setProgress(final int progress) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            messageView.post(new Runnable() {
                @Override
                public final void run() {
                    setProgress(progress);
                }
            });
            return;
        }
        // A negative value returns the bar to spinning mode; otherwise the bar becomes
        // determinate, so 40 fills 40 units of the bar's max.
        if (progress < 0) {
            progressBar.setIndeterminate(true);
        } else {
            progressBar.setIndeterminate(false);
            progressBar.setProgress(progress);
        }
    }
}
