/*
 * Static helpers for a sharing library: logging behind a debug flag, bitmap encoding, square
 * thumbnails, a lazily made background pool, a main-thread handler, a stored application context,
 * URL extension parsing and MD5 hex hashing. MainThreadShareListener wraps a ShareListener so its
 * callbacks reach the delegate on the main looper, posting through runOnMainThread when called
 * from another thread. All shared state is static: the debug flag, the executor, the context and
 * the handler. getContext returns null until setContext has been called.
 */
package com.evneren.lib.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.evneren.lib.share.SharePlatform.ShareListener;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ShareUtils
{
    /**
     * Edge length in pixels of every square thumbnail made by createThumbnail.
     */
    private static final int THUMBNAIL_SIZE = 150;

    /**
     * True by default; when false, all three log methods do nothing.
     */
    private static boolean debugEnabled = true;
    /**
     * Null until the first runInBackground call creates it.
     */
    private static ExecutorService backgroundExecutor;
    private static Context appContext;
    /**
     * Bound to the main looper when the class loads, so posts from any thread run on the UI
     * thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void logDebug(String log)
    {
        if (debugEnabled) {
            // Empty or null messages are dropped even when debugging is on.
            if (TextUtils.isEmpty(log)) {
                return;
            }
            Log.d("SHARE", log);
        }
    }

    public static void logError(String log)
    {
        if (debugEnabled) {
            if (TextUtils.isEmpty(log)) {
                return;
            }
            Log.e("SHARE", log);
        }
    }

    public static void logException(String message, Throwable error)
    {
        if (debugEnabled) {
            // The message is required, so an exception whose getMessage() is null is not logged at
            // all.
            if (TextUtils.isEmpty(message)) {
                return;
            }
            Log.e("SHARE", message, error);
        }
    }

    /**
     * Encodes at JPEG quality 85 and returns null if compression throws; unlike compressToPng, the
     * input bitmap is not recycled.
     */
    public static byte[] compressToJpeg(Bitmap bitmap)
    {
        byte[] byteArray = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
            byteArray = baos.toByteArray();
        } catch (Exception e) {
            logException(e.getMessage(), e);
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                    logException(e.getMessage(), e);
                }
            }
        }
        return byteArray;
    }

    /**
     * PNG is lossless, so the quality of 100 has no effect on size; the input bitmap is recycled
     * here, and the caller must not draw or reuse it afterwards.
     */
    public static byte[] compressToPng(Bitmap bitmap)
    {
        byte[] byteArray = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            // Recycling after compress is safe because the encoded bytes are already in the
            // stream.
            bitmap.recycle();
            byteArray = baos.toByteArray();
            baos.close();
        } catch (Exception e) {
            logException(e.getMessage(), e);
        }
        return byteArray;
    }

    // Scales the shorter side to THUMBNAIL_SIZE and crops the centered square.
    public static Bitmap createThumbnail(Bitmap origin)
    {
        int width = origin.getWidth();
        int height = origin.getHeight();

        int wSize = THUMBNAIL_SIZE;
        int hSize = THUMBNAIL_SIZE;

        // Example: a 300x200 image gives wSize = 300/200*150 = 225 and hSize = 150, so minSize is
        // 150, wx = 37 and hx = 0, and the crop is the 150x150 square starting at x = 37. A square
        // input scales to 150x150 with no offset.
        if (width >= height) {
            wSize = (int) (1.0 * (double) width / height * THUMBNAIL_SIZE);
        }

        if (width < height) {
            hSize = (int) (1.0 * (double) height / width * THUMBNAIL_SIZE);
        }

        Bitmap scaleBitmap = Bitmap.createScaledBitmap(origin, wSize, hSize, true);

        int minSize = wSize >= hSize ? hSize : wSize;

        int wx = (wSize - minSize) / 2;
        int hx = (hSize - minSize) / 2;

        Bitmap thumb = Bitmap.createBitmap(scaleBitmap, wx, hx, minSize, minSize);
        // createScaledBitmap can return origin itself, and createBitmap can return its source;
        // only a distinct intermediate is recycled, never the caller's bitmap or the result.
        if (scaleBitmap != origin && scaleBitmap != thumb) {
            scaleBitmap.recycle();
        }
        return thumb;
    }

    public static void runOnMainThread(Runnable runnable)
    {
        mainHandler.post(runnable);
    }

    public static void runInBackground(Runnable runnable)
    {
        if (backgroundExecutor == null) {
            // Fixed pool of four threads; further tasks wait in its queue.
            backgroundExecutor = Executors.newFixedThreadPool(4);
        }
        backgroundExecutor.execute(runnable);
    }

    public static Context getContext()
    {
        return appContext;
    }

    public static void setContext(Context context)
    {
        // Keeps the application context rather than the one passed in, so the stored reference
        // does not hold an Activity alive.
        appContext = context.getApplicationContext();
    }

    public static String getImageExtension(String imageUrl)
    {
        if (imageUrl != null && imageUrl.startsWith("http")) {
            if (imageUrl.contains("?")) {
                imageUrl = imageUrl.substring(0, imageUrl.indexOf("?"));
            }
            if (imageUrl.contains("/")) {
                imageUrl = imageUrl.substring(imageUrl.lastIndexOf("/"));
            }
            if (imageUrl.contains(".")) {
                imageUrl = imageUrl.substring(imageUrl.lastIndexOf("."));
                return imageUrl;
            }
        }
        return ".jpg";
    }

    public static String md5(String string)
    {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        try {
            // getBytes uses the platform default charset, so the hash depends on that encoding for
            // non-ASCII input.
            byte[] digest = MessageDigest.getInstance("MD5").digest(string.getBytes());
            StringBuilder hexValue = new StringBuilder();
            byte[] bytes = digest;
            int length = bytes.length;
            for (int i = 0; i < length; i++) {
                int val = bytes[i];
                // Masking turns the signed byte into 0–255; values below 16 get a leading zero, so
                // each byte gives two hex digits and the result is 32 characters.
                val &= 255;
                if (val < 16) {
                    hexValue.append("0");
                }
                hexValue.append(Integer.toHexString(val));
            }
            return hexValue.toString();
        } catch (NoSuchAlgorithmException e) {
            logException(e.getMessage(), e);
            return "";
        }
    }

    // Forwards share callbacks to the delegate on the main thread.
    public static final class MainThreadShareListener implements ShareListener
    {
        ShareListener delegate;
        /**
         * The first non-empty platform name seen is kept and used for this and all later
         * callbacks; being public, it can also be set before any callback.
         */
        public String platform;

        public MainThreadShareListener(ShareListener delegate)
        {
            this.delegate = delegate;
        }

        @Override
        public final void onShareActionSuccess(String platform, final HashMap<String, String> userData)
        {
            if (delegate != null) {
                if (TextUtils.isEmpty(this.platform)) {
                    this.platform = platform;
                }
                // On the main thread the delegate is called at once, so the callback is
                // synchronous; otherwise it is posted and runs later.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    delegate.onShareActionSuccess(this.platform, userData);
                } else {
                    ShareUtils.runOnMainThread(new Runnable()
                    {
                        @Override
                        public final void run()
                        {
                            // Checked again when the posted task runs, since the package-visible
                            // delegate field can be changed in between.
                            if (delegate != null) {
                                delegate.onShareActionSuccess(MainThreadShareListener.this.platform, userData);
                            }
                        }
                    });
                }
            }
        }

        @Override
        public final void onShareActionFail(String platform, final int stage, final Throwable error)
        {
            // Same routing as onShareActionSuccess; stage and error are final so the posted task
            // can capture them.
            if (delegate != null) {
                if (TextUtils.isEmpty(this.platform)) {
                    this.platform = platform;
                }
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    delegate.onShareActionFail(this.platform, stage, error);
                } else {
                    ShareUtils.runOnMainThread(new Runnable()
                    {
                        @Override
                        public final void run()
                        {
                            if (delegate != null) {
                                delegate.onShareActionFail(MainThreadShareListener.this.platform, stage, error);
                            }
                        }
                    });
                }
            }
        }

        @Override
        public final void onShareActionCancel(String platform)
        {
            // Same routing as the other two callbacks, carrying only the platform name.
            if (delegate != null) {
                if (TextUtils.isEmpty(this.platform)) {
                    this.platform = platform;
                }
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    delegate.onShareActionCancel(this.platform);
                } else {
                    ShareUtils.runOnMainThread(new Runnable()
                    {
                        @Override
                        public final void run()
                        {
                            if (delegate != null) {
                                delegate.onShareActionCancel(MainThreadShareListener.this.platform);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Generic callback reporting integer status updates and then a result of type T.
     */
    public static abstract interface ResultCallback<T>
    {
        public abstract void onStatus(int status);

        public abstract void onResult(T result);
    }
}
