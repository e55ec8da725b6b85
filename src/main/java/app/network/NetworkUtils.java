/*
 * Runs one blocking HTTP exchange with HttpURLConnection from an HttpRequest and packs the outcome
 * into an HttpResponse. execute applies the request's settings to the connection, writes the body
 * if there is one, reads the status and then the normal or error stream as text, and in finally
 * disconnects and closes its streams. getWithParams is a GET shortcut that builds a
 * percent-encoded query string, fixes 5-second timeouts and delegates to execute. Inside execute,
 * any Exception becomes a response with its exception field set instead of propagating.
 */
package app.network;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 网络请求工具
 */
public abstract class NetworkUtils {

    /**
     * 请求网络接口
     *
     * @param request 请求参数：{@link HttpRequest}
     * @return 返回：{@link HttpResponse}
     */
    public static HttpResponse execute(HttpRequest request) {
        // A null request gives a null response, not an HttpResponse carrying an exception, so
        // callers must check for null.
        if (request == null) {
            return null;
        }
        Log.d("NetworkRequestUtils", "networking request url:" + request.getUrl());
        Log.d("NetworkRequestUtils", "networking request parameters:" + request.getBody());
        InputStream is = null;
        HttpURLConnection connection = null;
        DataOutputStream dos = null;
        try {
            URL mURL = new URL(request.getUrl());
            connection = (HttpURLConnection) mURL.openConnection();
            connection.setRequestMethod(request.getMethod());
            // Each numeric setting is applied only when nonzero; at zero the connection keeps its
            // own default.
            if (request.getConnectTimeout() != 0) {
                connection.setConnectTimeout(request.getConnectTimeout());
            }
            if (request.getReadTimeout() != 0) {
                connection.setReadTimeout(request.getReadTimeout());
            }
            if (request.getChunkedStreamingMode() != 0) {
                connection.setChunkedStreamingMode(request.getChunkedStreamingMode());
            }
            if (request.getFixedLengthStreamingMode() != 0) {
                connection.setFixedLengthStreamingMode(request.getFixedLengthStreamingMode());
            }
            connection.setUseCaches(request.isUseCaches());
            connection.setDoInput(request.isDoInput());
            connection.setDoOutput(request.isDoOutput());
            // Each key and value is cast to String; a non-String entry throws ClassCastException,
            // which the catch below turns into an error response.
            if (request.getRequestProperties() != null) {
                Set keys = request.getRequestProperties().entrySet();
                for (Iterator it = keys.iterator(); it.hasNext(); ) {
                    Map.Entry entry = (Map.Entry) it.next();
                    connection.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
                }
            }
            // Headers and stream modes are set above this point because HttpURLConnection rejects
            // such changes once the output stream has opened the connection.
            if (request.getBody() != null) {
                dos = new DataOutputStream(connection.getOutputStream());
                dos.write(request.getBody());
                dos.flush();
            }
            // Any 2xx status reads the normal stream; every other status reads the error stream,
            // which can be null when there is no error body.
            int code = connection.getResponseCode();
            if (code >= 200 && code < 300) {
                is = new BufferedInputStream(connection.getInputStream());
            } else if (connection.getErrorStream() != null) {
                is = new BufferedInputStream(connection.getErrorStream());
            }
            // A status outside 2xx with no error stream gives an empty string body, not null.
            String body = is == null ? "" : readStream(is);
            return new HttpResponse.Builder()
                    .setRequest(request)
                    .setCode(code)
                    .setMessage(connection.getResponseMessage())
                    .setBody(body)
                    .setHeaderFields(connection.getHeaderFields())
                    .build();
        } catch (Exception e) {
            // Also catches the RuntimeException that readStream wraps around an IOException, and
            // reports the failure in the response instead of rethrowing it.
            e.printStackTrace();
            return new HttpResponse.Builder()
                    .setException(e)
                    .setMessage(e.getMessage())
                    .build();
        } finally {
            // Runs on both return paths; a failure while closing is only printed and does not
            // replace the response already being returned.
            if (connection != null) {
                connection.disconnect();
            }
            try {
                if (dos != null) {
                    dos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static HttpResponse getWithParams(String url, HashMap props, HashMap params) {
        if (params != null) {
            StringBuilder builder = new StringBuilder();
            Set set = params.entrySet();
            for (Iterator it = set.iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it.next();
                builder.append(encodeParam((String) entry.getKey())).append("=");
                // Keys and values are percent-encoded as UTF-8, with spaces as %20. Every key and
                // value must be a String or a ClassCastException is thrown.
                builder.append(encodeParam((String) entry.getValue())).append("&");
            }
            url += "?" + builder.toString();
            // Removes the trailing "&" after the final pair; with an empty params map it removes
            // the lone "?" instead, leaving the URL unchanged.
            url = url.substring(0, url.length() - 1);
        }
        // Method stays GET and body stays null, so execute writes nothing to the connection.
        HttpRequest request = new HttpRequest.Builder(url)
                .setConnectTimeout(5000)
                .setReadTimeout(5000)
                .setRequestProperties(props)
                .build();
        return execute(request);
    }

    /**
     * URLEncoder writes a space as "+", so the replace turns it into "%20"; a literal "+" in the
     * input has already become "%2B" and is not affected. UTF-8 is always supported, so the catch
     * only wraps the checked exception.
     */
    private static String encodeParam(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 读取流
     *
     * @param is 输入流
     * @return 字符串
     */
    public static String readStream(InputStream is) {
        StringBuilder builder = new StringBuilder();
        try {
            // InputStreamReader without a charset decodes with the platform default. readLine
            // strips line terminators, so a body "a\nb" comes back as "ab".
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String s;
            while ((s = reader.readLine()) != null) {
                builder.append(s);
            }
        } catch (IOException e) {
            // Wrapped as unchecked so readStream needs no throws clause; within execute the outer
            // catch turns it into an error response. The stream is not closed here; execute closes
            // it in finally.
            throw new RuntimeException(e);
        }
        return builder.toString();
    }
}
