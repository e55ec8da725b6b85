package com.telrevex.cloud.http;

import com.google.gson.JsonObject;
import com.telrevex.cloud.bean.NotaryCertificate;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** Calls of the server: evidence and records. */
public interface ApiService2 {
    @FormUrlEncoded
    @POST("log/upload")
    Observable<Object> uploadLog(@Field("tel") String tel, @Field("type") String type);

    /** A page of the evidence list: {list, maxSelectCount, delEvid}; "" leaves a filter out. */
    @FormUrlEncoded
    @POST("evid/list")
    Observable<JsonObject> getEvidList(@Field("groupId") String groupId, @Field("sonUserId") String sonUserId,
                                       @Field("evidTypes") String evidTypes, @Field("evidStatus") String evidStatus,
                                       @Field("applyNotaryStatus") String applyNotaryStatus, @Field("expire") String expire,
                                       @Field("startTime") String startTime, @Field("endTime") String endTime,
                                       @Field("keyword") String keyword, @Field("certificateApply") String certificateApply,
                                       @Field("letterApply") String letterApply, @Field("page") int page,
                                       @Field("flag") String flag);

    /** Queues a failed web capture again. */
    @FormUrlEncoded
    @POST("evid/retry")
    Observable<JsonObject> retryEvid(@Field("evidId") String evidId, @Field("evidType") int evidType);

    /** What applying for the evidence's certificate costs the user. */
    @FormUrlEncoded
    @POST("evid/certificate")
    Observable<NotaryCertificate> getCertificate(@Field("evidId") String evidId);

    /** Succeeds when screen recording is open to the user; code 100 when it is not. */
    @FormUrlEncoded
    @POST("screen/checkOpen")
    Observable<JsonObject> checkServiceOpen(@FieldMap Map<String, String> deviceParams);

    /** The custody letter terms of evidence ids joined by ",": {custodianType, unPaperPay, unElecPay}. */
    @FormUrlEncoded
    @POST("evid/batchInfo")
    Observable<JsonObject> getBatchInfo(@Field("evidIds") String evidIds);

    /** {groupList: [{groupId, groupName, count}]}, the default group first. */
    @POST("group/list")
    Observable<JsonObject> getGroupList();

    /** {groupId} */
    @FormUrlEncoded
    @POST("group/add")
    Observable<JsonObject> addGroup(@Field("groupName") String groupName);

    /** Its evidence moves to the default group. */
    @FormUrlEncoded
    @POST("group/delete")
    Observable<JsonObject> deleteGroup(@Field("groupId") String groupId);

    /** The sub-accounts with their evidence counts under a filter: {sonUserList}. */
    @FormUrlEncoded
    @POST("evid/sonUsers")
    Observable<JsonObject> getSonUserList(@Field("groupId") String groupId, @Field("evidTypes") String evidTypes,
                                          @Field("evidStatus") String evidStatus, @Field("applyNotaryStatus") String applyNotaryStatus,
                                          @Field("expire") String expire, @Field("startTime") String startTime,
                                          @Field("endTime") String endTime, @Field("keyword") String keyword);
}
