/*
 * Holds decryption material: a cipher, the key URL, a 16-byte key, an IV and the playlist line it
 * came from. fetchKey downloads the key bytes from keyUrl, so keyUrl must be set first; cipher, iv
 * and loaded are not filled in by this class. The static helpers convert between hex text and byte
 * arrays for parsing and printing.
 */
package com.evneren.flash.utils.hls;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;

import javax.crypto.Cipher;

public final class HlsKey {

	public Cipher cipher;
	public String keyUrl;
	public byte[] key;
	public byte[] iv;
	public boolean loaded = false;
	public String sourceLine;

	public HlsKey(String line) {
		sourceLine = line;
	}

	public void fetchKey() throws IOException {
		key = new byte[16];
		int readCount;

		URL url = new URL(keyUrl);
		URLConnection urlConn = url.openConnection();
		InputStream is = new BufferedInputStream(urlConn.getInputStream());

		try {
			// A read may return fewer bytes than asked, so the loop keeps filling until 16 bytes
			// arrive or the stream ends, leaving unread bytes zero.
			for (int rc = 0; rc < key.length; rc += readCount) {
				readCount = is.read(key, rc, key.length - rc);
				if (readCount == -1) {
					break;
				}
			}
		} finally {
			is.close();
		}
	}

	public static byte[] hexToBytes(String hexStr) {
		byte[] b = new byte[16];
		BigInteger bi = new BigInteger(hexStr, 16);
		BigInteger s = new BigInteger("ff", 16);

		for (int i = 0; i < 16; i++) {
			// Writes the value big-endian into exactly 16 bytes: "0102" gives fourteen zero bytes
			// then 01 02, and longer values keep only their low 128 bits.
			b[15 - i] = bi.shiftRight(8 * i).and(s).byteValue();
		}
		return b;
	}

	public static String bytesToHex(byte[] bs) {
		StringBuilder result = new StringBuilder();
		// A null array yields an empty string.
		if (bs != null) {
			for (byte b : bs) {
				// Each byte becomes two lowercase hex digits, with negative bytes shown unsigned,
				// so -1 prints "ff".
				result.append(String.format("%02x", b));
			}
		}
		return result.toString();
	}

	@Override
	public String toString() {
		// Leaves out loaded and sourceLine.
		return "net.chrislongo.hls.Crypto{" +
			"cipher=" + cipher +
			", keyUrl='" + keyUrl + '\'' +
			", key=" + bytesToHex(key) +
			", iv=" + bytesToHex(iv) +
			'}';
	}

}
