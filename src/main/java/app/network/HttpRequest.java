/*
 * Immutable description of one HTTP call, filled from a mutable Builder whose public fields hold
 * the defaults: GET, zero timeouts and stream modes, no caching, input on, output off, and a null
 * body and header map. The constructor copies each Builder field through the Builder's static
 * getters, so a request keeps the values it had at build() time even if the Builder's scalar
 * fields change later. NetworkUtils.execute reads the request through the instance getters and
 * treats each zero-valued integer setting as "leave the connection default".
 */
package app.network;

import java.util.Map;

/**
 * 请求参数封装
 */
public class HttpRequest {

    /**
     * 接口链接
     */
    public final String url;

    /**
     * 请求方法
     */
    public final String method;

    /**
     * 连接超时
     */
    public final int connectTimeout;

    /**
     * 读取超时
     */
    public final int readTimeout;

    /**
     * 分块传输的块大小
     */
    public final int chunkedStreamingMode;

    /**
     * 如果预先知道流的长度，则设置流的固定长度
     */
    public final int fixedLengthStreamingMode;

    /**
     * 连接是否可以使用缓存
     */
    public final boolean useCaches;

    /**
     * Passed to setDoInput on the connection; the Builder defaults it to true, so the response
     * stream is read unless a caller clears it.
     */
    public final boolean doInput;

    /**
     * Passed to setDoOutput on the connection; the Builder defaults it to false.
     */
    public final boolean doOutput;

    /**
     * 接口请求配置
     */
    public final Map requestProperties;

    /**
     * 请求参数
     */
    public final byte[] body;

    /**
     * Each field is assigned once from the Builder; the map and byte array are stored as
     * references, so later changes to their contents through the Builder's objects show through
     * here.
     */
    public HttpRequest(Builder builder) {
        url = Builder.getUrl(builder);
        method = Builder.getMethod(builder);
        connectTimeout = Builder.getConnectTimeout(builder);
        readTimeout = Builder.getReadTimeout(builder);
        chunkedStreamingMode = Builder.getChunkedStreamingMode(builder);
        fixedLengthStreamingMode = Builder.getFixedLengthStreamingMode(builder);
        useCaches = Builder.isUseCaches(builder);
        doInput = Builder.isDoInput(builder);
        doOutput = Builder.isDoOutput(builder);
        requestProperties = Builder.getRequestProperties(builder);
        body = Builder.getBody(builder);
    }

    /**
     * Setters exist only for the two timeouts and the header map; method, body, stream modes,
     * caching and the input/output flags are set by assigning the public fields directly before
     * build().
     */
    public static class Builder {
        /**
         * The only field with no default and the only one fixed at construction; it is passed
         * unparsed to new URL in execute, so a malformed value shows up there as an error
         * response, not here.
         */
        public final String url;

        public String method = "GET";

        public byte[] body;

        /**
         * Milliseconds, as HttpURLConnection expects; zero means execute makes no
         * setConnectTimeout call at all.
         */
        public int connectTimeout = 0;

        public int readTimeout = 0;

        /**
         * A nonzero value is passed to setChunkedStreamingMode as the chunk length; zero skips the
         * call.
         */
        public int chunkedStreamingMode = 0;

        /**
         * A nonzero value is passed to setFixedLengthStreamingMode as the exact body length in
         * bytes; zero skips the call.
         */
        public int fixedLengthStreamingMode = 0;

        public boolean useCaches = false;

        public boolean doInput = true;

        public boolean doOutput = false;

        /**
         * Keys and values must both be Strings, because execute casts each entry before
         * setRequestProperty; null means no headers are added.
         */
        public Map requestProperties;

        public Builder(String url) {
            this.url = url;
        }

        /**
         * These static accessors let the HttpRequest constructor read Builder state; they return
         * the fields as they are, with no checks.
         */
        public static String getUrl(Builder builder) {
            return builder.url;
        }

        public static String getMethod(Builder builder) {
            return builder.method;
        }

        public static byte[] getBody(Builder builder) {
            return builder.body;
        }

        public static int getConnectTimeout(Builder builder) {
            return builder.connectTimeout;
        }

        public static int getReadTimeout(Builder builder) {
            return builder.readTimeout;
        }

        public static int getChunkedStreamingMode(Builder builder) {
            return builder.chunkedStreamingMode;
        }

        public static int getFixedLengthStreamingMode(Builder builder) {
            return builder.fixedLengthStreamingMode;
        }

        public static boolean isUseCaches(Builder builder) {
            return builder.useCaches;
        }

        public static boolean isDoInput(Builder builder) {
            return builder.doInput;
        }

        public static boolean isDoOutput(Builder builder) {
            return builder.doOutput;
        }

        public static Map getRequestProperties(Builder builder) {
            return builder.requestProperties;
        }

        public Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        /**
         * The map is stored by reference; entries added to it afterwards are still seen by
         * requests built from this Builder.
         */
        public Builder setRequestProperties(Map requestProperties) {
            this.requestProperties = requestProperties;
            return this;
        }

        /**
         * Each call makes a new HttpRequest from the current field values, so one Builder can
         * produce several requests.
         */
        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }

    public int getChunkedStreamingMode() {
        return chunkedStreamingMode;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public boolean isDoInput() {
        return doInput;
    }

    public boolean isDoOutput() {
        return doOutput;
    }

    public int getFixedLengthStreamingMode() {
        return fixedLengthStreamingMode;
    }

    public byte[] getBody() {
        return body;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public String getMethod() {
        return method;
    }

    public Map getRequestProperties() {
        return requestProperties;
    }

    public String getUrl() {
        return url;
    }

    public boolean isUseCaches() {
        return useCaches;
    }

    @Override
    public String toString() {
        return "Request{" +
                "url='" + url + "'" +
                ", requestMethod='" + method + "'" +
                ", connectTimeout='" + connectTimeout + "'" +
                ", readTimeout='" + readTimeout + "'" +
                ", chunkedStreamingMode='" + chunkedStreamingMode + "'" +
                ", fixedLengthStreamingMode='" + fixedLengthStreamingMode + "'" +
                ", useCaches=" + useCaches + "'" +
                ", doInput=" + doInput + "'" +
                ", doOutput='" + doOutput + "'" +
                ", requestProperties='" + requestProperties + "'" +
                ", parameters='" + body + "'" +
                '}';
    }
}
