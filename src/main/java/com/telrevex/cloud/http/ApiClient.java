/*
 * Creates Retrofit services that share one OkHttpClient, whose interceptor adds the token header.
 * create reads the base URL on every call and rebuilds the cached Retrofit only when the URL has
 * changed, so the property can be switched while the app runs. EnvelopeConverterFactory is
 * registered before Gson's factory and returns a converter for every type, so it decodes all
 * responses and Gson's factory is left the request bodies. Callers compose applySchedulers to move
 * the request off the main thread.
 */
package com.telrevex.cloud.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telrevex.cloud.App;
import com.telrevex.cloud.bean.UserBean;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services of the app's server. The server's base URL is the system property
 * {@link #BASE_URL_PROPERTY} (default: the production host). Every call carries the session token of the
 * current user in the header "token", and answers are unwrapped from the server's envelope.
 */
public class ApiClient {
    /** The system property that holds the server's base URL, such as {@code http://127.0.0.1:8080/}. */
    public static final String BASE_URL_PROPERTY = "telrevex.api.baseUrl";
    public static final String DEFAULT_BASE_URL = "https://api.service.example/";

    private static final Gson GSON = new Gson();
    /**
     * One client, and so one connection pool, serves every Retrofit built here, including rebuilt
     * ones.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder().addInterceptor(ApiClient::addToken).build();
    /**
     * Cached between calls and accessed only inside the synchronized create.
     */
    private static Retrofit retrofit;

    public static synchronized <S> S create(Class<S> service) {
        String url = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        url = url.endsWith("/") ? url : url + "/";
        // A new Retrofit is built only on first use or after the URL changed; otherwise the cached
        // one creates the service.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(url)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(CLIENT)
                    .addConverterFactory(new EnvelopeConverterFactory())
                    .addConverterFactory(GsonConverterFactory.create(GSON))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit.create(service);
    }

    /** Runs the work on the io threads and answers on the main thread. */
    public static <T> ObservableTransformer<T, T> applySchedulers() {
        // subscribeOn puts the request on the io scheduler, and observeOn delivers results and
        // errors on the main thread.
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** A file as the multipart part of the given name. */
    public static MultipartBody.Part createFilePart(String name, File file) {
        return MultipartBody.Part.createFormData(name, file.getName(),
                RequestBody.create(file, MediaType.parse("application/octet-stream")));
    }

    private static okhttp3.Response addToken(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        UserBean user = App.getAccount();
        // Without a signed-in user, or with an empty token, the request goes out unchanged.
        if (user != null && !TextUtils.isEmpty(user.token)) {
            // header replaces any token header the request already carried.
            request = request.newBuilder().header("token", user.token).build();
        }
        return chain.proceed(request);
    }

    /**
     * Reads the envelope {code, message, data}: a call declared to answer {@link ApiResponse} gets the whole
     * envelope; any other gets its data, and a refusal is thrown as an ApiResponse with the data converted.
     */
    private static class EnvelopeConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return body -> {
                JsonObject envelope = JsonParser.parseString(body.string()).getAsJsonObject();
                int code = envelope.get("code").getAsInt();
                String message = ApiObserver.getString(envelope, "message");
                JsonElement data = envelope.has("data") ? envelope.get("data") : JsonNull.INSTANCE;
                // Compared by identity, so only a call declared exactly as ApiResponse gets the
                // raw envelope, with data as a JsonElement.
                if (type == ApiResponse.class) {
                    return new ApiResponse(code, message, data);
                }
                if (!ApiObserver.isSuccess(code)) {
                    // A refusal becomes an exception carrying the code, the message and the data
                    // decoded to the expected type, or null when data is missing or JSON null.
                    throw new ApiResponse(code, message, data.isJsonNull() ? null : GSON.fromJson(data, type));
                }
                // A successful answer without data decodes an empty object, so an object type
                // still gets an instance instead of null.
                return GSON.fromJson(data.isJsonNull() ? new JsonObject() : data, type);
            };
        }
    }
}
