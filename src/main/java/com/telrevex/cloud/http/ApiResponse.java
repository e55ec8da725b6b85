/*
 * Because it is unchecked, it can be thrown from a stream operator such as ApiObserver.mapper and
 * still carry its code, message and data to onError(Throwable).
 */
package com.telrevex.cloud.http;

/**
 * The server's envelope: {@code code} (0 = success), {@code message} and {@code data}. A call that the
 * server refuses reaches {@link ApiObserver#onError(Throwable)} as one of these, carrying its data.
 */
public class ApiResponse extends RuntimeException {
    public int code;
    public String message;
    public Object data;

    public ApiResponse() {
    }

    public ApiResponse(int code, String message, Object data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    @Override
    public String getMessage() {
        // Returns the server's text because the constructors pass nothing to RuntimeException.
        return message;
    }
}
