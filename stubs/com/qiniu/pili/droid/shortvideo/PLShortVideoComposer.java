// Stand-in for Qiniu PLShortVideo SDK (com.qiniu.pili.droid.shortvideo, vendor jar + native engine): an image-to-video
// composer. composeImages writes the items' pictures, as they are, as the frames of an MP4 (Photo-JPEG samples, each
// shown for its item's duration; transitions are not drawn, an audio file is not mixed in) with mp4parser (isoparser),
// on its own thread, then reports progress and success on the main thread; a failure is reported as failed, a cancel
// before the end as cancelled.
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.SampleImpl;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PLShortVideoComposer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile PLVideoSaveListener pendingListener;

    public PLShortVideoComposer(Context context) {
    }

    public boolean composeImages(List<PLComposeItem> items, String audioFilePath, boolean audioLooping,
                                 String destFilePath, PLVideoEncodeSetting setting, PLVideoSaveListener listener) {
        if (pendingListener != null || items == null || items.isEmpty()) {
            return false;
        }
        pendingListener = listener;
        final List<PLComposeItem> frames = new ArrayList<>(items);
        new Thread(() -> {
            boolean saved;
            try {
                compose(frames, destFilePath, setting);
                saved = true;
            } catch (Exception e) {
                saved = false;
            }
            final boolean success = saved;
            handler.post(() -> {
                if (pendingListener != listener) {
                    return;
                }
                pendingListener = null;
                if (success) {
                    // The library reports progress during composition, but here it is reported
                    // once, as 1, just before success.
                    listener.onProgressUpdate(1f);
                    listener.onSaveVideoSuccess(destFilePath);
                } else {
                    // Every failure is reported with this one code, whatever its cause, unlike the
                    // library's specific error codes.
                    listener.onSaveVideoFailed(PLShortVideoRecorder.ERROR_NO_ENGINE);
                }
            });
        }, "PLShortVideoComposer").start();
        return true;
    }

    public void cancelComposeImages() {
        PLVideoSaveListener listener = pendingListener;
        if (listener == null) {
            return;
        }
        pendingListener = null;
        // The library stops composing on cancel, but here the worker thread keeps running and may
        // still write the file. Its result is dropped because pendingListener no longer matches.
        listener.onSaveVideoCanceled();
    }

    private static void compose(List<PLComposeItem> items, String destFilePath, PLVideoEncodeSetting setting) throws Exception {
        List<Sample> samples = new ArrayList<>();
        long[] durations = new long[items.size()];
        for (int i = 0; i < items.size(); i++) {
            samples.add(new SampleImpl(ByteBuffer.wrap(Files.readAllBytes(new File(items.get(i).getFilePath()).toPath()))));
            durations[i] = Math.max(1, items.get(i).getDurationMs());
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(items.get(0).getFilePath(), bounds);
        // The library encodes to the setting's size, but here the setting only gives width and
        // height when the first picture's bounds can't be decoded.
        int width = bounds.outWidth > 0 ? bounds.outWidth : setting.getVideoEncodingWidth();
        int height = bounds.outHeight > 0 ? bounds.outHeight : setting.getVideoEncodingHeight();
        Movie movie = new Movie();
        movie.addTrack(new PictureTrack(samples, durations, width, height));
        Container mp4 = new DefaultMp4Builder().build(movie);
        try (FileOutputStream out = new FileOutputStream(destFilePath)) {
            mp4.writeContainer(out.getChannel());
        }
    }

    /** A video track of still pictures, timed in milliseconds. */
    private static class PictureTrack extends AbstractTrack {
        private final List<Sample> samples;
        private final long[] durations;
        private final TrackMetaData metaData = new TrackMetaData();
        private final SampleDescriptionBox description = new SampleDescriptionBox();

        PictureTrack(List<Sample> samples, long[] durations, int width, int height) {
            super("pictures");
            this.samples = samples;
            this.durations = durations;
            metaData.setTimescale(1000);
            metaData.setWidth(width);
            metaData.setHeight(height);
            metaData.setCreationTime(new Date());
            metaData.setModificationTime(new Date());
            VisualSampleEntry entry = new VisualSampleEntry("jpeg");
            entry.setDataReferenceIndex(1);
            entry.setWidth(width);
            entry.setHeight(height);
            entry.setDepth(24);
            entry.setFrameCount(1);
            entry.setHorizresolution(72);
            entry.setVertresolution(72);
            description.addBox(entry);
        }

        @Override
        public SampleDescriptionBox getSampleDescriptionBox() {
            return description;
        }

        @Override
        public long[] getSampleDurations() {
            return durations;
        }

        @Override
        public TrackMetaData getTrackMetaData() {
            return metaData;
        }

        @Override
        public String getHandler() {
            return "vide";
        }

        @Override
        public List<Sample> getSamples() {
            return samples;
        }

        @Override
        public void close() {
        }
    }
}
