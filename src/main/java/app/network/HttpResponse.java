/*
 * Immutable result of one call made by NetworkUtils.execute, built from a Builder whose fields all
 * start at Java defaults. When the server answers, it carries the request, status code, status
 * message, body text and header map. When execute catches an exception, only exception and message
 * are set, so code is 0 and request, body and headers are null. Checking exception for null tells
 * the two cases apart.
 */
package app.network;

import java.util.Map;

/**
 * 请求响应封装
 */
public class HttpResponse {

    public final HttpRequest request;
    public final int code;
    public final String message;
    public final String body;
    /**
     * Holds the connection's header map exactly as returned, without conversion.
     */
    public final Map headerFields;
    /**
     * Null whenever the server answered, even with a 4xx or 5xx status; an error status alone does
     * not set it.
     */
    public final Exception exception;

    public HttpResponse(Builder builder) {
        this.request = Builder.getRequest(builder);
        this.code = Builder.getCode(builder);
        this.message = Builder.getMessage(builder);
        this.body = Builder.getBody(builder);
        this.headerFields = Builder.getHeaderFields(builder);
        this.exception = Builder.getException(builder);
    }

    /**
     * Every setter returns this for chaining, and build() accepts any subset of values; anything
     * unset stays 0 or null.
     */
    public static class Builder {
        public HttpRequest request;
        public int code;
        public String message;
        public String body;
        public Map headerFields;
        public Exception exception;

        public static HttpRequest getRequest(Builder builder) {
            return builder.request;
        }

        public static int getCode(Builder builder) {
            return builder.code;
        }

        public static String getMessage(Builder builder) {
            return builder.message;
        }

        public static String getBody(Builder builder) {
            return builder.body;
        }

        public static Map getHeaderFields(Builder builder) {
            return builder.headerFields;
        }

        public static Exception getException(Builder builder) {
            return builder.exception;
        }

        public Builder setCode(int code) {
            this.code = code;
            return this;
        }

        public Builder setRequest(HttpRequest requestInfo) {
            this.request = requestInfo;
            return this;
        }

        public Builder setException(Exception exception) {
            this.exception = exception;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public Builder setHeaderFields(Map headerFields) {
            this.headerFields = headerFields;
            return this;
        }

        public HttpResponse build() {
            return new HttpResponse(this);
        }

    }

    public String getBody() {
        return body;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "Response{" +
                "request='" + request + "'" +
                ", code='" + code + "'" +
                ", message='" + message + "'" +
                ", body='" + body + "'" +
                ",  headerFields='" + headerFields + "'" +
                ",  exception='" + exception + "'" +
                '}';
    }

}
