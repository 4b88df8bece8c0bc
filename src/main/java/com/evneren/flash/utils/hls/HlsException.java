/*
 * Unchecked exception that can optionally wrap an underlying cause.
 */
package com.evneren.flash.utils.hls;

@SuppressWarnings("unused")
public final class HlsException extends RuntimeException {

	public HlsException() {
		super();
	}

	public HlsException(Throwable cause) {
		super(cause);
	}

}
