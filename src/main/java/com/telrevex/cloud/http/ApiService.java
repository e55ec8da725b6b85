package com.telrevex.cloud.http;

import com.google.gson.JsonObject;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** Calls of the server: the personal centre. */
public interface ApiService {
    /** {deliveryList}, the user's delivery addresses. */
    @POST("address/list")
    Observable<ApiResponse> getAddressList();

    @FormUrlEncoded
    @POST("address/remove")
    Observable<JsonObject> removeAddress(@Field("postId") String postId);

    /** Makes the address the default one, and the others not. */
    @FormUrlEncoded
    @POST("address/setDefault")
    Observable<JsonObject> updateDefaultAddress(@Field("postId") String postId);

    /** Refused once the identity is verified. */
    @FormUrlEncoded
    @POST("user/updateInfo")
    Observable<Object> updatePersonalInfo(@Field("realName") String realName, @Field("idType") int idType,
                                          @Field("idNumber") String idNumber);

    /** area: "P/C/D". */
    @FormUrlEncoded
    @POST("org/updateAddress")
    Observable<Object> updateOrgAddress(@Field("area") String area, @Field("detailAddr") String detailAddr);

    /** password encoded; code: the SMS code sent to the new phone. */
    @FormUrlEncoded
    @POST("org/changeContact")
    Observable<Object> changeOrgContact(@Field("contactName") String contactName, @Field("password") String password,
                                        @Field("phone") String phone, @Field("code") String code);

    @FormUrlEncoded
    @POST("feedback/submit")
    Observable<Object> feedback(@Field("content") String content);

    /** The user's evidence whose name holds key: {list, delEvid}. */
    @FormUrlEncoded
    @POST("evid/search")
    Observable<JsonObject> searchEvid(@Field("key") String key, @Field("evidType") int evidType);

    /** The latest version of the app: {versionCode, versionName}. */
    @POST("app/version")
    Observable<JsonObject> checkVersion();
}
