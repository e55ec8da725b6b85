package com.telrevex.cloud.http;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** Calls of the server: evidence and records. */
public interface ApiService2 {
    @FormUrlEncoded
    @POST("log/upload")
    Observable<Object> uploadLog(@Field("tel") String tel, @Field("type") String type);
}
