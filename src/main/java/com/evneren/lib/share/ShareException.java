/*
 * Checked exception that carries an error code and a sub code, with or without a message. The
 * shown callers create it with error codes 0, 5 or -1 and sub code 0.
 */
package com.evneren.lib.share;

/**
 * 分享异常
 */
public final class ShareException extends Exception {
    private int errorCode;
    private int subCode;

    public ShareException() {
    }

    public ShareException(String message, int errorCode, int subCode) {
        super(message);
        this.errorCode = errorCode;
        this.subCode = subCode;
    }

    public ShareException(int errorCode, int subCode) {
        this.errorCode = errorCode;
        this.subCode = subCode;
    }
}
