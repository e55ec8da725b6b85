/*
 * Declares the evidence, recording, call and custody-letter calls for Retrofit, each a POST
 * answered by an RxJava Observable. Some paths are shared by Java overloads: evid/list by three
 * getEvidList forms and queryEvidList, and record/secretKey by two getSecretKey forms. Each form
 * sends only its own fields, and the compiler picks the form by argument types. @Url methods take
 * their URL with each call, and @Body methods send an object through the Retrofit converter
 * instead of a form. Through ApiObserver, a call typed ApiResponse whose answer code is not 0
 * reports onError without its data; mapper, by throwing the envelope, brings that data to
 * onErrorData.
 */
package com.telrevex.cloud.http;

import com.google.gson.JsonObject;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.EvidStatisticsBean;
import com.telrevex.cloud.bean.NotaryCertificate;
import com.telrevex.cloud.bean.ObsInfoBean;
import com.telrevex.cloud.bean.PushUrlBean;
import com.telrevex.cloud.bean.ScreenEndBean;
import com.telrevex.cloud.bean.ScreenInspectionBean;
import com.telrevex.cloud.bean.SecretKeyBean;
import com.telrevex.cloud.bean.VoucherDetailBean;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

/** Calls of the server: evidence and records. */
public interface ApiService2 {
    /**
     * Only tel and type go into the form body, and no file part is attached. The answer is typed
     * Object, so it tells the caller no more than success or failure.
     */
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

    /** Counts of the saved evidence of a type: total, certificate issued or not, expired. */
    @FormUrlEncoded
    @POST("evid/statistics")
    Observable<EvidStatisticsBean> getEvidStatistics(@Field("evidType") int type);

    /** The evidence list of one type: evidStatus 1 saved, 2 not yet saved (the status tabs' codes). */
    @FormUrlEncoded
    @POST("evid/list")
    Observable<ApiResponse> getEvidList(@Field("evidTypes") int type, @Field("page") int page,
                                        @Field("evidStatus") int evidStatus, @Field("applyNotaryStatus") String applyNotaryStatus,
                                        @Field("expire") String expire, @Field("startTime") String startTime,
                                        @Field("endTime") String endTime);

    /**
     * Uses the same path and field names as the overload above, minus startTime and endTime; this
     * form leaves those two fields out entirely rather than sending them empty. The compiler
     * chooses by arity and types: getEvidList(1, 1, 1, "", "") resolves here, and adding two
     * String arguments resolves to the seven-argument form. The thirteen-argument form starts with
     * a String groupId, so a call that begins with an int never resolves to it.
     */
    @FormUrlEncoded
    @POST("evid/list")
    Observable<ApiResponse> getEvidList(@Field("evidTypes") int type, @Field("page") int page,
                                        @Field("evidStatus") int evidStatus, @Field("applyNotaryStatus") String applyNotaryStatus,
                                        @Field("expire") String expire);

    /**
     * Sends evidId and key together as form fields, and the answer is a raw JsonObject read with
     * ApiObserver.getString or getNumber. Unlike getEvidDetail, which follows a detailUrl given
     * per evidence, this call posts to the fixed path evid/query. searchEvid in ApiService also
     * sends a key field, but with evidType instead of an evidence id.
     */
    @FormUrlEncoded
    @POST("evid/query")
    Observable<JsonObject> queryEvid(@Field("evidId") String evidId, @Field("key") String key);

    /** The older recorder's start: {fileId, timeStr, abcdefg (the stream key, encrypted)}; 999 closed. */
    @POST("video/requestStart")
    Observable<JsonObject> requestVideoStart();

    /** A phone recording's start: {maxRecordingTime (s), timestamp (ms)}; 999 closed. */
    @POST("video/startRecord")
    Observable<JsonObject> startRecord();

    /** Registers a finished phone video: {evidId}. */
    @FormUrlEncoded
    @POST("video/uploadOffline")
    Observable<ApiResponse> uploadOfflineVideo(@Field("startTime") long startTime, @Field("finishTime") long finishTime,
                                               @Field("fileSize") long fileSize, @Field("evidName") String evidName,
                                               @Field("md5") String md5, @Field("lon") double lon, @Field("lat") double lat,
                                               @Field("address") String address);

    /** Queues the capture of a web page as evidence of the type (89). */
    @FormUrlEncoded
    @POST("web/submit")
    Observable<JsonObject> submitWebUrl(@Field("url") String url, @Field("evidType") int type);

    /** Deletes evidence by the delete URL (relative to the server) of its list row. */
    @POST
    Observable<Object> deleteEvid(@Url String deleteUrl);

    /** Queues a failed web capture again. */
    @FormUrlEncoded
    @POST("evid/retry")
    Observable<JsonObject> retryEvid(@Field("evidId") String evidId, @Field("evidType") int evidType);

    /** What applying for the evidence's certificate costs the user. */
    @FormUrlEncoded
    @POST("evid/certificate")
    Observable<NotaryCertificate> getCertificate(@Field("evidId") String evidId);

    /** Charges the price of the evidence's storage certificate and makes it. */
    @FormUrlEncoded
    @POST("evid/blockCertificate")
    Observable<JsonObject> applyBlockCertificate(@Field("evidId") String evidId);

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

    /** A temporary object-storage credential for one file of an evidence, with its bucket and object. */
    @FormUrlEncoded
    @POST("evid/obsInfo")
    Observable<ObsInfoBean> getObsInfo(@Field("evidId") String evidId, @Field("fileName") String fileName);

    /** Tells the server that a file of the evidence is uploaded whole. */
    @FormUrlEncoded
    @POST("evid/uploadFile")
    Observable<JsonObject> reportFile(@Field("evidId") String evidId, @Field("fileName") String fileName,
                                      @Field("fileSize") long fileSize);

    /** Saves an uploaded evidence: the saved evidence, under the server's id. */
    @POST("evid/save")
    Observable<EvidBean> saveEvid(@Body EvidBean evid);

    /** The key of a live audio recording about to start here: {fileId, time, timeStr, abcdefg, positionTime}. */
    @FormUrlEncoded
    @POST("record/secretKey")
    Observable<SecretKeyBean> getSecretKey(@Field("latitude") double latitude, @Field("longitude") double longitude,
                                           @Field("accuracy") float accuracy);

    /**
     * Uses the same path as the accuracy form above, with address text in place of accuracy; the
     * third argument picks the form. A float, or an int, which widens to float, picks the accuracy
     * form, and a String picks this one. A double such as 5.0 matches neither, because double does
     * not narrow to float, so getSecretKey(lat, lon, 5.0) does not compile.
     */
    @FormUrlEncoded
    @POST("record/secretKey")
    Observable<SecretKeyBean> getSecretKey(@Field("latitude") double latitude, @Field("longitude") double longitude,
                                           @Field("address") String address);

    /** Records a finished live audio recording (the id its key came with) by its MD5 and name. */
    @FormUrlEncoded
    @POST("record/submit")
    Observable<JsonObject> submitEvid(@Field("evidId") String evidId, @Field("md5") String md5,
                                      @Field("evidName") String evidName);

    /**
     * Opens a screen-recording evidence at the given place: {evidId, evidName, maxRecordingTime (s), timestamp
     * (the server's clock, ms)}.
     */
    @POST("screen/start")
    Observable<JsonObject> startScreenEvid(@Body JsonObject params);

    /** A failed environment check of a recording: {evidId, checkResult "0", failedReason}. */
    @POST("screen/checkResult")
    Observable<JsonObject> uploadCheckResult(@Body JsonObject params);

    /** A passed environment check: the check's time and the report's name, size and MD5. */
    @POST("screen/checkPass")
    Observable<JsonObject> uploadPassResult(@Body ScreenInspectionBean bean);

    /** The recording was watched to its end before saving: {evidId, fileName, duration}. */
    @POST("screen/preview")
    Observable<JsonObject> previewScreenEvid(@Body JsonObject params);

    /**
     * Sends evidId and shotId as form fields and nothing else, unlike endScreenEvid, which posts a
     * ScreenEndBean body. The answer is a raw JsonObject.
     */
    @FormUrlEncoded
    @POST("screen/deleteShot")
    Observable<JsonObject> deleteScreenshot(@Field("evidId") String evidId, @Field("shotId") String shotId);

    /** Ends a screen recording: the recording and its screenshots, with their sizes and MD5s. */
    @POST("screen/end")
    Observable<ApiResponse> endScreenEvid(@Body ScreenEndBean bean);

    /** The detail of an evidence; its detailUrl is relative to the server or absolute. */
    @POST
    Observable<EvidBean> getEvidDetail(@Url String detailUrl);

    /**
     * Takes a single evidId, unlike updateRemark's comma-joined evidIds, so renaming several
     * evidences takes one call each. The new name goes in the name field, and nothing in the form
     * carries the old name.
     */
    @FormUrlEncoded
    @POST("evid/rename")
    Observable<JsonObject> renameEvid(@Field("evidId") String evidId, @Field("name") String name);

    /** evidIds joined by ",". */
    @FormUrlEncoded
    @POST("evid/updateRemark")
    Observable<JsonObject> updateRemark(@Field("evidIds") String evidIds, @Field("remark") String remark);

    /** {mapType, position: [{latitude, longitude, detailAddress}]} */
    @FormUrlEncoded
    @POST("evid/track")
    Observable<JsonObject> getTrack(@Field("evidId") String evidId);

    /** The renewal prices of an evidence type: {priceList: [{year, price, unit}]}. */
    @FormUrlEncoded
    @POST("evid/priceList")
    Observable<JsonObject> queryPriceList(@Field("evidType") int evidType, @Field("chargeType") String chargeType,
                                          @Field("priceType") String priceType, @Field("ratio") String ratio);

    /** Extends the storage term by years, charged to the balance (code 2 when it is short). */
    @FormUrlEncoded
    @POST("evid/renew")
    Observable<JsonObject> renewEvid(@Field("evidId") String evidId, @Field("year") int year);

    /** The notaries who handle custody letters: {notaryList: [{sysUserId, name}]}. */
    @POST("notary/list")
    Observable<JsonObject> getNotaryList();

    /** The custody letter of an evidence: its order, or the terms of a new one. */
    @FormUrlEncoded
    @POST("letter/voucher")
    Observable<VoucherDetailBean> getVoucherDetail(@Field("evidId") String evidId);

    /**
     * evidIds is the field name that getBatchInfo uses for its comma-joined ids, and notaryId is
     * sent as given. getNotaryList is the call here that lists notaries, each with a sysUserId.
     * Unlike applyPaper, this call sends no copies and no postId, so no address is involved. The
     * answer is a raw JsonObject, not a bean like getVoucherDetail's.
     */
    @FormUrlEncoded
    @POST("letter/buyOnline")
    Observable<JsonObject> buyOnline(@Field("evidIds") String evidIds, @Field("notaryId") String notaryId);

    /**
     * Sends the same fields as buyOnline plus copies and postId. copies goes out as its decimal
     * text, so 3 becomes "3". postId is the id field that saveAddress answers with and that the
     * address calls take.
     */
    @FormUrlEncoded
    @POST("letter/applyPaper")
    Observable<JsonObject> applyPaper(@Field("evidIds") String evidIds, @Field("copies") int copies,
                                      @Field("notaryId") String notaryId, @Field("postId") String postId);

    /** The list call of getEvidList answering the whole envelope: data {list, maxTestifySelectCount}. */
    @FormUrlEncoded
    @POST("evid/list")
    Observable<ApiResponse> queryEvidList(@Field("groupId") String groupId, @Field("sonUserId") String sonUserId,
                                          @Field("evidTypes") String evidTypes, @Field("evidStatus") String evidStatus,
                                          @Field("applyNotaryStatus") String applyNotaryStatus, @Field("expire") String expire,
                                          @Field("startTime") String startTime, @Field("endTime") String endTime,
                                          @Field("keyword") String keyword, @Field("certificateApply") String certificateApply,
                                          @Field("letterApply") String letterApply, @Field("page") int page,
                                          @Field("flag") String flag);

    /**
     * Paired with removeWaitApply, which sends the same single evidIds field to waitApply/remove.
     * getWaitApplyList, under waitApply/list, takes the evidence-list filters and a page instead
     * of ids.
     */
    @FormUrlEncoded
    @POST("waitApply/add")
    Observable<JsonObject> addWaitApply(@Field("evidIds") String evidIds);

    /**
     * Mirrors addWaitApply field for field, so both calls take the same evidIds string; only the
     * path differs.
     */
    @FormUrlEncoded
    @POST("waitApply/remove")
    Observable<JsonObject> removeWaitApply(@Field("evidIds") String evidIds);

    /** {certifiedList: {rows}, maxTestifySelectCount} */
    @FormUrlEncoded
    @POST("waitApply/list")
    Observable<JsonObject> getWaitApplyList(@Field("groupId") String groupId, @Field("sonUserId") String sonUserId,
                                            @Field("evidTypes") String evidTypes, @Field("evidStatus") String evidStatus,
                                            @Field("applyNotaryStatus") String applyNotaryStatus, @Field("expire") String expire,
                                            @Field("startTime") String startTime, @Field("endTime") String endTime,
                                            @Field("keyword") String keyword, @Field("certificateApply") String certificateApply,
                                            @Field("letterApply") String letterApply, @Field("page") int page);

    /**
     * Both values are form fields. evidIds carries every evidence to move in one string, and
     * groupId is the id that addGroup answers with and getGroupList lists for each group, the same
     * field deleteGroup sends.
     */
    @FormUrlEncoded
    @POST("evid/moveGroup")
    Observable<JsonObject> moveGroup(@Field("evidIds") String evidIds, @Field("groupId") String groupId);

    /** Applies for the certificates of saved evidence. */
    @FormUrlEncoded
    @POST("certificate/apply")
    Observable<JsonObject> applyCertificate(@Field("evidIds") String evidIds);

    /** The call recording channel: "C00", "C01" or "C02". */
    @POST("call/channel")
    Observable<String> getCallChannel();

    /** {sessionId, bindNum}: the platform calls the user's phone, then the called number. */
    @FormUrlEncoded
    @POST("call/huawei")
    Observable<JsonObject> requestHuaweiCall(@Field("callPhone") String callPhone, @Field("calledNumber") String calledNumber,
                                             @Field("certFlag") String certFlag);

    /** The user's recorded calls, newest first: {recordList: [{phone, time}]}. */
    @POST("call/records")
    Observable<JsonObject> getCallRecords();

    /** A platform call's state: {status: recording, todo, success or fail, desc}. */
    @FormUrlEncoded
    @POST("call/status")
    Observable<JsonObject> getCallStatus(@Field("sessionId") String sessionId);

    /** A live video stream: its push URL and the seconds the balance allows; ratio "1" 360p, "2" 720p. */
    @FormUrlEncoded
    @POST("live/pushUrl")
    Observable<PushUrlBean> getPushUrl(@Field("ratio") String ratio, @Field("certFlag") String certFlag,
                                       @Field("latitude") double latitude, @Field("longitude") double longitude,
                                       @Field("address") String address);

    /** Ends a live video stream, which the server keeps as evidence: {evidId, duration}. */
    @FormUrlEncoded
    @POST("live/end")
    Observable<JsonObject> endPush(@Field("streamId") String streamId);

    /** Code 5 with data {appCallPhone}: the user dials that line. */
    @FormUrlEncoded
    @POST("call/huayang")
    Observable<ApiResponse> requestHuaYangCall(@Field("callPhone") String callPhone, @Field("calledNumber") String calledNumber,
                                               @Field("certFlag") String certFlag);

    /** {phoneNoX, subsId}: the user dials the relay number phoneNoX. */
    @FormUrlEncoded
    @POST("call/ali")
    Observable<JsonObject> requestAliCall(@Field("callPhone") String callPhone, @Field("calledNumber") String calledNumber,
                                          @Field("callType") String callType, @Field("certFlag") String certFlag);
    /** Adds an address, or edits the one of postId: {postId}. */
    @FormUrlEncoded
    @POST("address/save")
    Observable<JsonObject> saveAddress(@Field("addressee") String addressee, @Field("contact") String contact,
                                       @Field("province") String province, @Field("city") String city,
                                       @Field("area") String area, @Field("detail") String detail,
                                       @Field("postId") String postId);

    /** The account's certificate auto-open setting and prices. */
    @POST("cert/settings")
    Observable<NotaryCertificate> getCertificate();

    /** isOpen "1" or "0"; refused where the notary office offers no certificates. */
    @FormUrlEncoded
    @POST("cert/setOpen")
    Observable<JsonObject> setCertificateOpen(@Field("isOpen") String isOpen);
}
