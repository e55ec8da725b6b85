/*
 * Declares the account-side server calls as a Retrofit interface: each method becomes an HTTP POST
 * to its path, and every @Field of a @FormUrlEncoded method is sent as one form pair in the body.
 * Callers get an implementation from ApiClient.create, add ApiClient.applySchedulers and
 * subscribe. The returned Observable is cold, so no request leaves until it is subscribed, and
 * each new subscription sends the request again. The SMS calls share one order: imageCode first
 * yields a key, then that key and the characters the user read from the image travel as imgKey and
 * imgCode. Two names, sendSmsCode and registerOrg, are overloaded, so the number of arguments at
 * the call site picks the endpoint.
 */
package com.telrevex.cloud.http;

import com.google.gson.JsonObject;
import com.telrevex.cloud.bean.OrgListBean;
import com.telrevex.cloud.bean.OrgSwitchBean;
import com.telrevex.cloud.bean.UserBean;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** Calls of the server: accounts, login, registration, notary offices. Passwords go encoded. */
public interface ApiService3 {
    /** An image captcha: {key, imgUrl} (imgUrl is a path). */
    @POST("captcha/new")
    Observable<JsonObject> imageCode();

    /** type: 2 person, 4 organisation. Code 6 with the user: not yet activated. */
    @FormUrlEncoded
    @POST("user/login")
    Observable<UserBean> login(@Field("account") String account, @Field("password") String password,
                               @Field("userType") int type);

    /** Logs in again with the session token of the saved user. */
    @POST("user/quickLogin")
    Observable<UserBean> quickLogin();

    /**
     * Logs in with an SMS code instead of a password: the code goes under the form key "code", and
     * type is sent as userType, the same key the password login uses; the answer is parsed into
     * UserBean.
     */
    @FormUrlEncoded
    @POST("user/loginByCode")
    Observable<UserBean> loginByCode(@Field("mobile") String mobile, @Field("code") String smsCode,
                                     @Field("userType") int type);

    /** {isReg}: "0" when the phone has an account. */
    @FormUrlEncoded
    @POST("user/checkRegistered")
    Observable<JsonObject> checkRegistered(@Field("mobile") String mobile);

    /** The SMS code of the SMS login. */
    @FormUrlEncoded
    @POST("sms/loginCode")
    Observable<Object> sendCode(@Field("mobile") String mobile, @Field("imgKey") String imgKey,
                                @Field("imgCode") String imgCode);

    /**
     * Same three form keys as sendCode, posted to the activation-code path; the Object answer type
     * means callers only learn whether the call succeeded.
     */
    @FormUrlEncoded
    @POST("sms/activationCode")
    Observable<Object> sendActivationCode(@Field("mobile") String mobile, @Field("imgKey") String imgKey,
                                          @Field("imgCode") String imgCode);

    /**
     * Sends the userId, the phone, the SMS code under "code" and the password; the Object answer
     * type leaves callers only success or failure.
     */
    @FormUrlEncoded
    @POST("user/activate")
    Observable<Object> activateAccount(@Field("userId") String userId, @Field("mobile") String mobile,
                                       @Field("code") String smsCode, @Field("password") String password);

    /** The SMS code of the personal password reset; token signs the time (yyyyMMddHHmm). */
    @FormUrlEncoded
    @POST("sms/resetCode")
    Observable<Object> getCheckCode(@Field("mobile") String mobile, @Field("time") String time,
                                    @Field("token") String token, @Field("type") int type,
                                    @Field("imgKey") String imgKey, @Field("imgCode") String imgCode);

    /** Resets the person's password to a new one sent by SMS: {message}. */
    @FormUrlEncoded
    @POST("user/resetByCode")
    Observable<JsonObject> verifyCode(@Field("mobile") String mobile, @Field("code") String smsCode);

    /** The code of the organisation's password reset, sent to its phone or e-mail (target). */
    @FormUrlEncoded
    @POST("org/resetCode")
    Observable<Object> sendOrgResetCode(@Field("account") String account, @Field("target") String target,
                                        @Field("imgKey") String imgKey, @Field("imgCode") String imgCode);

    /** {message} */
    @FormUrlEncoded
    @POST("org/resetPassword")
    Observable<JsonObject> resetOrgPassword(@Field("account") String account, @Field("target") String target,
                                            @Field("code") String code, @Field("password") String password);

    /** The SMS code of the personal registration; productKey signs the time (yyyyMMddHHmm). */
    @FormUrlEncoded
    @POST("sms/registerCode")
    Observable<UserBean> sendSmsCode(@Field("mobile") String mobile, @Field("time") String time,
                                     @Field("productKey") String productKey, @Field("longitude") double longitude,
                                     @Field("latitude") double latitude, @Field("address") String address,
                                     @Field("imgKey") String imgKey, @Field("imgCode") String imgCode);

    @FormUrlEncoded
    @POST("user/registerPerson")
    Observable<Object> registerPerson(@Field("mobile") String mobile, @Field("code") String smsCode,
                                      @Field("password") String password, @Field("notaryId") String notaryId,
                                      @Field("userName") String userName, @Field("inviteCode") String inviteCode);

    /**
     * The short organisation registration by account and e-mail. The twelve-argument overload
     * below shares this Java name but posts to org/registerInfo, so adding or removing a parameter
     * here can switch which endpoint an existing call site reaches.
     */
    @FormUrlEncoded
    @POST("org/register")
    Observable<Object> registerOrg(@Field("account") String account, @Field("password") String password,
                                   @Field("email") String email, @Field("notaryId") String notaryId,
                                   @Field("inviteCode") String inviteCode, @Field("emailCode") String emailCode);

    /** Registration with the unit's details; businessType "1" company, "2" government. */
    @FormUrlEncoded
    @POST("org/registerInfo")
    Observable<Object> registerOrg(@Field("unitName") String unitName, @Field("businessNum") String businessNum,
                                   @Field("accountName") String accountName, @Field("password") String password,
                                   @Field("email") String email, @Field("notaryId") String notaryId,
                                   @Field("businessType") String businessType, @Field("contactName") String contactName,
                                   @Field("contactPhone") String contactPhone, @Field("mobileCode") String mobileCode,
                                   @Field("inviteCode") String inviteCode, @Field("emailCode") String emailCode);

    /**
     * Sends the same unit and contact fields as the long registerOrg overload, but without
     * password, e-mail, notary or codes, to org/perfectInfo.
     */
    @FormUrlEncoded
    @POST("org/perfectInfo")
    Observable<Object> perfectOrgInfo(@Field("unitName") String unitName, @Field("businessNum") String businessNum,
                                      @Field("accountName") String accountName, @Field("contactName") String contactName,
                                      @Field("contactPhone") String contactPhone, @Field("mobileCode") String mobileCode);

    /**
     * Only the address is sent; the code it produces is what the registrations pass as emailCode.
     */
    @FormUrlEncoded
    @POST("email/code")
    Observable<Object> sendEmailCode(@Field("email") String email);

    /**
     * Only the invite code is sent; the JsonObject answer is not parsed into a bean, so callers
     * read its members by name.
     */
    @FormUrlEncoded
    @POST("user/checkInviteCode")
    Observable<JsonObject> checkInviteCode(@Field("inviteCode") String inviteCode);

    /** Offices in the area (currCityOrg) and all (allOrgList); onlyCert "1": those with certificates. */
    @FormUrlEncoded
    @POST("org/list")
    Observable<OrgListBean> getOrgList(@Field("area") String area, @Field("onlyCert") String onlyCert);

    /**
     * Sends orgId and userId as form fields; the answer is parsed into OrgSwitchBean.
     */
    @FormUrlEncoded
    @POST("org/switch")
    Observable<OrgSwitchBean> switchOrg(@Field("orgId") String orgId, @Field("userId") String userId);

    /** The balance: {token (水晶币), points, present (bonus)}; type 1: all of them. */
    @FormUrlEncoded
    @POST("user/asset")
    Observable<JsonObject> getUserAsset(@Field("type") int type);

    /** The user as it stands now, with its profile (infoBean) and real-name state (realNameInfo). */
    @POST("user/info")
    Observable<UserBean> getUserInfo();

    /** Joins as a partner under the superior's code: {recommendCode, distributionPromotionUrl} of the user. */
    @FormUrlEncoded
    @POST("user/bindInviteCode")
    Observable<JsonObject> bindInviteCode(@Field("inviteCode") String inviteCode);

    /** The points of an organisation: {points, totalPartnerAmount, totalStaffAmount}. */
    @FormUrlEncoded
    @POST("org/accountInfo")
    Observable<JsonObject> getAccountInfo(@Field("userId") String userId);

    /** A page of the organisation's sub-accounts with their points: {subAccountList}. */
    @FormUrlEncoded
    @POST("org/subAccountPoints")
    Observable<ApiResponse> getSubAccounts(@Field("page") int page);

    /** The accounts the user (or the given sub-account) invited: {friends: [{userAccount, userPhoto}]}. */
    @FormUrlEncoded
    @POST("user/invitedFriends")
    Observable<JsonObject> getInvitedFriends(@Field("userId") String userId);

    /** The picture's bytes become the user's avatar: {photoUploadTime}. */
    @POST("user/avatar/upload")
    Observable<JsonObject> uploadAvatar(@Body RequestBody picture);

    /** {total, present, token} */
    @FormUrlEncoded
    @POST("balance/query")
    Observable<JsonObject> queryBalance(@Field("type") int type);

    /** The balance with the notary office's prices for a pay screen type (BalanceBean). */
    @FormUrlEncoded
    @POST("balance/prices")
    Observable<JsonObject> getBalance(@Field("type") int type);

    /** {token: the balance, payType: "1" when paid later} */
    @FormUrlEncoded
    @POST("balance/letter")
    Observable<JsonObject> getPrice(@Field("type") int type);
    /** An SMS code to any phone, after the image captcha. */
    @FormUrlEncoded
    @POST("sms/code")
    Observable<Object> sendSmsCode(@Field("mobile") String mobile, @Field("imgKey") String imgKey,
                                   @Field("imgCode") String imgCode);

    /**
     * Sends the name and ID number as two form fields; the answer stays a raw JsonObject for the
     * caller to read.
     */
    @FormUrlEncoded
    @POST("user/realName")
    Observable<JsonObject> realNameAuth(@Field("realName") String realName, @Field("idNumber") String idNumber);

    /** Both passwords encoded. */
    @FormUrlEncoded
    @POST("user/changePassword")
    Observable<Object> changePassword(@Field("oldPassword") String oldPassword, @Field("newPassword") String newPassword);
}
