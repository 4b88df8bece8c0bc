// Stand-in for the device's media decoder, for Robolectric's MediaPlayer: ShadowMediaPlayer plays only data sources it
// has media info for, so each source set here (a local path, a file Uri, or an http URL, fetched through the JVM's
// proxy settings) is first read to its real length: WAV (and the other formats of javax.sound.sampled) from its header,
// AAC in ADTS frames with isoparser, MP3 by decoding its frames with jump3r's mpglib. A source that cannot be read
// throws its IOException, as on a device; one in another format (a video) is still refused by ShadowMediaPlayer.
package cn.almenex.audio.jni.standin;

import android.media.MediaPlayer;

import com.googlecode.mp4parser.MemoryDataSourceImpl;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;

import de.sciss.jump3r.mp3.MP3Data;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

import org.joor.Reflect;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

@Implements(MediaPlayer.class)
public class ShadowMediaDecoder extends ShadowMediaPlayer {
    @Override
    public void setDataSource(DataSource dataSource) throws IOException {
        if (getMediaInfo(dataSource) == null) {
            String source = Reflect.on(dataSource).get("dataSource");
            byte[] bytes;
            try (InputStream in = source.contains("://") ? new URL(source).openStream() : new FileInputStream(source)) {
                bytes = in.readAllBytes();
            }
            Integer duration = durationMs(bytes);
            if (duration != null) {
                addMediaInfo(dataSource, new MediaInfo(duration, 0));
            }
        }
        super.setDataSource(dataSource);
    }

    /** The length in ms of a WAV (or another format of javax.sound.sampled), an AAC (ADTS) or an MP3; else null. */
    private static Integer durationMs(byte[] bytes) throws IOException {
        try {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(new ByteArrayInputStream(bytes));
            return (int) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate());
        } catch (UnsupportedAudioFileException | IOException e) {
            // not one of them: AAC or MP3 frames, or another format
        }
        if (bytes.length > 1 && (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xF6) == 0xF0) { // an ADTS header: AAC
            try (AACTrackImpl aac = new AACTrackImpl(new MemoryDataSourceImpl(bytes))) {
                return (int) (aac.getDuration() * 1000 / aac.getTrackMetaData().getTimescale());
            }
        }
        MPGLib mpg = new MPGLib();
        Interface intf = new Interface();
        Common common = new Common();
        mpg.setModules(intf, common);
        intf.setModules(new VBRTag(), common);
        MPGLib.mpstr_tag decoder = mpg.hip_decode_init();
        MP3Data header = new MP3Data();
        short[] pcm = new short[1152];
        long samples = 0;
        try {
            // fed in pieces, as LAME's own decoder loop does: each piece, then the frames it completes
            for (int at = 0; at < bytes.length; at += 4096) {
                byte[] piece = Arrays.copyOfRange(bytes, at, Math.min(bytes.length, at + 4096));
                for (int n = mpg.hip_decode1_headers(decoder, piece, piece.length, pcm, pcm, header); n > 0;
                     n = mpg.hip_decode1_headers(decoder, piece, 0, pcm, pcm, header)) {
                    samples += n;
                }
            }
        } catch (RuntimeException e) {
            return null; // mpglib on data that is no MP3
        }
        return header.header_parsed && header.samplerate > 0 ? (int) (samples * 1000 / header.samplerate) : null;
    }
}
