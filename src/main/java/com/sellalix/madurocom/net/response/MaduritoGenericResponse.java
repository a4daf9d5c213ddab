package com.sellalix.madurocom.net.response;

import com.sellalix.madurocom.net.action.MaduritoResponse;

import lombok.Getter;

/**
 * A successful answer of the NG relay that carries content.
 */
@Getter
public class MaduritoGenericResponse<T> extends MaduritoResponse {

    private final T content;

    public MaduritoGenericResponse(String msg, T content) {
        super(msg, false);
        this.content = content;
    }
}
