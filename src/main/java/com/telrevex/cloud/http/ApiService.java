package com.telrevex.cloud.http;

import com.google.gson.JsonObject;
import com.telrevex.cloud.bean.BillBean;
import com.telrevex.cloud.bean.CallingNumber;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.RechargeBean;

import java.util.List;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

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

    /** Refused once the identity is verified. area: "P/C/D". */
    @FormUrlEncoded
    @POST("user/updateInfo")
    Observable<Object> updatePersonalInfo(@Field("realName") String realName, @Field("idType") int idType,
                                          @Field("idNumber") String idNumber, @Field("area") String area,
                                          @Field("detailAddr") String detailAddr);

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

    /** Recharge options: {itemId, taxPrice, principalAmount, rechargeCurrencyName, giftAmount, isGift}. */
    @POST("money/rechargeList")
    Observable<List<RechargeBean>> getRechargeList();

    /** {orderString}: the order to pay with Alipay; the balance changes only once the payment is confirmed. */
    @FormUrlEncoded
    @POST("money/rechargeOrder")
    Observable<JsonObject> createRechargeOrder(@Field("taxPrice") String taxPrice, @Field("itemId") String itemId,
                                               @Field("principalAmount") String principalAmount);

    /** A page of bills, newest first; an empty page is the end. */
    @FormUrlEncoded
    @POST("money/bills")
    Observable<List<BillBean>> getBills(@Field("page") int page, @Field("pageSize") int pageSize);

    /** {tbRelation: [RelationshipBean]} */
    @POST("relation/list")
    Observable<ApiResponse> getRelations();

    @FormUrlEncoded
    @POST("relation/add")
    Observable<Object> addRelation(@Field("relationIdType") int idType, @Field("realName") String realName,
                                   @Field("relationShip") String relationShip, @Field("card") String card,
                                   @Field("area") String area, @Field("detailAddress") String detailAddress);

    @FormUrlEncoded
    @POST("relation/update")
    Observable<Object> updateRelation(@Field("id") String id, @Field("relationIdType") int idType,
                                      @Field("realName") String realName, @Field("relationShip") String relationShip,
                                      @Field("card") String card, @Field("area") String area,
                                      @Field("detailAddress") String detailAddress);

    @FormUrlEncoded
    @POST("relation/delete")
    Observable<Object> deleteRelation(@Field("id") String id);

    /** {fileUrl} */
    @Multipart
    @POST("file/upload")
    Observable<JsonObject> uploadFile(@Part MultipartBody.Part file);

    /** {SonAccountList: [SubAccountBean]}, 50 a page. */
    @FormUrlEncoded
    @POST("subAccount/list")
    Observable<ApiResponse> getSubAccountList(@Field("pageNo") int pageNo);

    /** account is "name@parent"; delEvid "0" lets the account delete evidence. */
    @FormUrlEncoded
    @POST("subAccount/add")
    Observable<Object> addSubAccount(@Field("account") String account, @Field("contact") String contact,
                                     @Field("phone") String phone, @Field("delEvid") String delEvid,
                                     @Field("realNameChecked") String realNameChecked, @Field("idName") String idName,
                                     @Field("idNum") String idNum, @Field("portraitUrl") String portraitUrl,
                                     @Field("emblemUrl") String emblemUrl);

    /** state: 0 enabled, 1 frozen, 2 not activated (name and phone change), 3 disabled. */
    @FormUrlEncoded
    @POST("subAccount/update")
    Observable<Object> updateSubAccount(@Field("sonUserId") String sonUserId, @Field("delEvid") String delEvid,
                                        @Field("name") String name, @Field("phone") String phone,
                                        @Field("state") int state);

    /** Passes when nothing blocks the cancellation; else code 101 with the blockers (AccountCancelBean). */
    @POST("account/cancelCheck")
    Observable<JsonObject> checkAccountCancel();

    @POST("account/cancel")
    Observable<Object> cancelAccount();

    /** Code 6: the SMS code was sent; 5: the number is bound already; 1: failed. */
    @FormUrlEncoded
    @POST("callingNumber/sendCode")
    Observable<ApiResponse> sendCode(@Field("phone") String phone);

    /** Code 5: bound; 3: wrong code; 1: failed. */
    @FormUrlEncoded
    @POST("callingNumber/bind")
    Observable<ApiResponse> bindPhone(@Field("phone") String phone, @Field("code") String code);

    @POST("callingNumber/list")
    Observable<CallingNumber> getCallingNumbers();

    /** Uploads a cached evidence file: the server finds its evidence by the file's MD5. */
    @Multipart
    @POST("evid/restore")
    Observable<EvidBean> restoreEvid(@Part MultipartBody.Part file);
}
