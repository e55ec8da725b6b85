/*
 * Turns a server call's stream into plain callbacks. A non-zero envelope code, whether emitted to
 * onNext or thrown as an ApiResponse, goes through fail: 401 goes to onLoginConflict and any other
 * code to onError(int, String). Any other throwable becomes NETWORK_ERROR. onFinish runs once per
 * call, from onComplete or from onError(Throwable), because Rx delivers only one of the two.
 */
package com.telrevex.cloud.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

import com.zenvatro.util.NumberUtil;

import common.util.ToastUtils;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

/**
 * Receives one server call: {@link #onStart()} on subscribe, then {@link #onSuccess} with the unwrapped
 * data or {@link #onError(int, String)} (a toast by default) with the server's code and message, then
 * {@link #onFinish()} in both cases. A refusal that carries data also reaches {@link #onErrorData}.
 */
public abstract class ApiObserver<T> implements Observer<T> {
    /** The code of a failure without a server answer. */
    public static final int NETWORK_ERROR = -1;
    /** The code of a call whose session ended, as when the account logged in on another device. */
    public static final int LOGIN_CONFLICT = 401;
    /**
     * Carries the 401 message to onLoginConflict, which takes no arguments; fail sets it right
     * before that call, so an override reads the current refusal's message.
     */
    private String conflictMessage;

    @Override
    public void onSubscribe(Disposable d) {
        onStart();
    }

    @Override
    public void onNext(T t) {
        // A call declared to answer the whole envelope still reports a refusal through onError.
        if (t instanceof ApiResponse && !isSuccess(((ApiResponse) t).code)) {
            // This path does not call onErrorData, so an emitted envelope's data is not reported;
            // mapper throws the envelope instead, which brings its data to onErrorData through
            // onError(Throwable).
            fail(((ApiResponse) t).code, ((ApiResponse) t).message);
        } else {
            onSuccess(t);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onError(Throwable e) {
        if (e instanceof ApiResponse) {
            ApiResponse response = (ApiResponse) e;
            fail(response.code, response.message);
            // Runs after fail, so onError or onLoginConflict comes first, and a 401 refusal that
            // carries data reaches both.
            if (response.data != null) {
                onErrorData(response.code, response.message, (T) response.data);
            }
        } else {
            // Only an IOException gets the fixed network message. Any other throwable, such as a
            // ClassCastException from mapper's cast, shows its toString: the class name followed
            // by its message.
            onError(NETWORK_ERROR, e instanceof IOException ? "网络异常，请检查网络后重试" : String.valueOf(e));
        }
        onFinish();
    }

    private void fail(int code, String message) {
        if (code == LOGIN_CONFLICT) {
            conflictMessage = message;
            onLoginConflict();
        } else {
            onError(code, message);
        }
    }

    @Override
    public void onComplete() {
        onFinish();
    }

    public void onStart() {
    }

    public void onSuccess(T data) {
    }

    public void onError(int code, String message) {
        ToastUtils.show(message);
    }

    /** The session ended (the account logged in on another device): onError with the server's message by default. */
    protected void onLoginConflict() {
        onError(LOGIN_CONFLICT, conflictMessage);
    }

    /** The call was given up before its answer came. */
    protected void onCancel() {
    }

    /** A refusal whose answer carries data (as login's code 6 carries the user). */
    public void onErrorData(int code, String message, T data) {
    }

    /** Runs after onSuccess or onError. */
    public void onFinish() {
    }

    /**
     * Only 0 is success, so codes such as 5 or 6 count as refusals in onNext and in mapper.
     */
    public static boolean isSuccess(int code) {
        return code == 0;
    }

    /** A member of the object as text, "" when it is absent or null. */
    public static String getString(JsonObject json, String key) {
        JsonElement value = json == null ? null : json.get(key);
        if (value == null || value.isJsonNull()) {
            return "";
        }
        // A primitive gives its text, so 12 becomes "12" and true becomes "true"; an object or
        // array gives its JSON text.
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    /** A number member of the object, 0 when absent or not a number. */
    public static double getNumber(JsonObject json, String key) {
        return NumberUtil.toDouble(getString(json, key));
    }

    /** For map() on a call that answers the envelope: its data converted by f; a refusal is thrown as the envelope. */
    public static <R> Function<ApiResponse, R> mapper(Function<JsonObject, R> f) {
        return response -> {
            // Throwing the envelope itself rather than a wrapper lets onError(Throwable) recognise
            // it and pass on its code, message and data.
            if (!isSuccess(response.code)) throw response;
            return f.apply((JsonObject) response.data);
        };
    }
}
