/*
 * Declares the message calls, plus one coordinate conversion, as Retrofit POSTs; getMessages is
 * parsed straight into a list of MessageBean, and the others answer raw JSON or a plain Object.
 */
package com.telrevex.cloud.http;

import com.google.gson.JsonObject;
import com.telrevex.cloud.bean.MessageBean;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** Calls of the server: the user's messages and notices. */
public interface MessageService {
    /** {msgHint: "YES" when a message is unread, lastNotice: {msgId, msgTitle}}. */
    @POST("message/noticeStatus")
    Observable<JsonObject> getNoticeStatus();

    /** The user's messages, newest first; reading them clears the unread hint. */
    @POST("message/list")
    Observable<List<MessageBean>> getMessages();

    /**
     * Removes one message by msgId; the answer is read as Object, so only success or failure
     * reaches the caller.
     */
    @FormUrlEncoded
    @POST("message/delete")
    Observable<Object> deleteMessage(@Field("msgId") String msgId);

    /** GPS points "lng,lat;lng,lat" to the map's coordinates: {result: [{x, y}]} in the same order. */
    @FormUrlEncoded
    @POST("geo/convert")
    Observable<JsonObject> convert(@Field("coords") String coords);
}
