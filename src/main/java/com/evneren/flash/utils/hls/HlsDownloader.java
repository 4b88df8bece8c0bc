/*
 * Streams one media segment from a URL into a local file, decrypting it through the key's cipher
 * when key bytes are present. The playlist URL, key and segment list are public state; segmentUrls
 * starts empty and key is never assigned here, so callers must set key before downloadSegment,
 * whose first step reads key.key.
 */
package com.evneren.flash.utils.hls;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.CipherInputStream;

/**
 * Downloads and decrypts segments of an M3U8 stream (.m3u8)
 */
@SuppressWarnings("SameParameterValue")
public final class HlsDownloader {
	public static String KEY_TAG = "#EXT-X-KEY";

	public URL playlistUrl;
	public HlsKey key;
	public List<String> segmentUrls;

	@SuppressWarnings("unused")
	public HlsDownloader(String playlistUrl) throws MalformedURLException {
		this.playlistUrl = new URL(playlistUrl);
		segmentUrls = new ArrayList<>();
	}

	public void downloadSegment(URL segmentUrl, String outputFile) throws IOException {

		int byteRead;

		InputStream is = null;
		// Decrypt only once a key has been fetched
		if (key.key != null) {
			is = new CipherInputStream(segmentUrl.openStream(), key.cipher);
		} else {
			is = segmentUrl.openStream();
		}

		FileOutputStream fos = null;
		try {
		if (outputFile != null) {
			File f = new File(outputFile);
			// Appends when the file already exists, so repeated calls with one path join segments
			// end to end.
			fos = new FileOutputStream(outputFile, f.exists());
		} else {
			String path = segmentUrl.getPath();
			int lastIndex = path.lastIndexOf('/');
			// With no output path, the segment is saved under the last path component of its URL,
			// overwriting any earlier file.
			fos = new FileOutputStream(path.substring(lastIndex + 1), false);
		}

		// The carriage return keeps each progress message on one console line.
		System.out.printf("Downloading segment: %s\r", segmentUrl);
		byte[] buffer = new byte[512];
			while ((byteRead = is.read(buffer)) >= 0) {
				fos.write(buffer, 0, byteRead);
			}
		} finally {
			try {
				is.close();
			} finally {
				if (fos != null) {
					fos.close();
				}
			}
		}
	}

	public static String baseUrlOf(URL url) {
		String urlStr = url.toString();
		return urlStr.substring(0, urlStr.lastIndexOf('/') + 1);
	}

}
