package com.sellalix.madurocom.net.action;

import java.io.Serializable;

import lombok.Getter;

/**
 * The NG relay's answer to an action: a message, whether it is an error and, for some errors, a code
 * (601: a relay with that name already exists).
 */
@Getter
public class MaduritoResponse implements Serializable {

    private final String msg;
    private final boolean error;
    private final int errorCode;

    public MaduritoResponse(String msg, boolean error) {
        this(msg, error, 0);
    }

    public MaduritoResponse(String msg, boolean error, int errorCode) {
        this.msg = msg;
        this.error = error;
        this.errorCode = errorCode;
    }
}
