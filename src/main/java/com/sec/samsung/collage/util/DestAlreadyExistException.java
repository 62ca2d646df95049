package com.sec.samsung.collage.util;

import java.io.IOException;

/**
 * An IOException subtype that carries only a detail message, so callers can catch this case on its
 * own.
 */
public class DestAlreadyExistException extends IOException {

    private static final long serialVersionUID = -6714082162009070944L;

    public DestAlreadyExistException(String detailMessage) {
        super(detailMessage);
    }

}
