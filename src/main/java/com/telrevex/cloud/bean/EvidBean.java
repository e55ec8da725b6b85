/*
 * Models one evidence item both as a server record parsed by Gson and as a row of the "evid"
 * table, and turns its raw fields into display values. getStatus folds raw evidStatus codes into
 * the SAVED/SAVING/NO_SAVE family of constants, and setStatus writes a few of them back. An
 * offline item (flag set, or an id starting with "tmp") also gets an encrypted JSON copy stored as
 * an EvidRecordBean. That copy is written either by checkOffline or inside the transaction of
 * saveEvidBeanToDB. Time, duration and screen-recording paths come from startTime, createTime and
 * the duration strings, and startTime is filled lazily from createTime when it is zero.
 */
package com.telrevex.cloud.bean;

import android.text.TextUtils;

import com.telrevex.cloud.App;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.zenvatro.log.Logger;
import com.zenvatro.table.Column;
import com.zenvatro.table.Table;
import com.zenvatro.table.TableDao;
import com.zenvatro.table.Unproguard;

import common.util.DateUtils;
import common.util.FileUtil;
import common.util.FileUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Table(EvidBean.TABLE)
public class EvidBean implements Unproguard,Serializable{
    /**
     * Raw server status codes that getStatus, isSaveToServer and isNeedRefresh compare evidStatus
     * against.
     */
    private static final int EVID_CALL_RECORD_UNSAVE = 53;
    private static final int EVID_WEB_UNSAVE = 12;
    private static final int EVID_LIVE_RECORD_UNSAVE = 42;
    private static final int EVID_SAVING=7;
    public static final int EVID_SAVED=2;
    public static final String TABLE = "evid";
    /**
     * Gson accepts either key when parsing and writes "createTime"; a '_' may separate date and
     * time here (see getTime).
     */
    @SerializedName(value = "createTime",alternate = "obtainTime")
    private String createTime;
    /**
     * Cache that getLiveUrls builds from liveJsonArray.
     */
    private ArrayList<String> mLiveUrls;
    private ArrayList<LiveEvidBean> liveJsonArray;
    @Column(value = EVID_ID,isPrimary = true)
    public String evidId;
    public String ratio;
    public int micStatus;
    public String userAccount;
    public String userCard;
    public String source;
    public String webUrl;
    public String userRealName;
    public String voucherUrl;
    @Column("called")
    public String calledNumber;
    @Column("calling")
    public String callPhone;
    public String taskMessage;
    public String videoDuration;

    public String blockApplyType;
    public String blockVoucherPath;
    public boolean isHavePosition;
    /**
     * Set by initSomething; the value "1" makes canDeleteEvid return false.
     */
    private String delEvid;
    public String storageTime;

/**
 * A value containing ':' is taken as already formatted; any other value is parsed as a number and
 * passed to DateUtils.formatTime.
 */
public String getStorageTime(){
    if (storageTime!=null&&storageTime.contains(":")){
        return storageTime;
    }
    return DateUtils.formatTime(com.zenvatro.util.Utils.parseLong(storageTime));
}
    @Column(NAME)
    @SerializedName(value = "fileName",alternate = "evidName")
    public String evidName;
    @Column(USER_ID)
    public String userId;
    @Column(ORG_ID)
    public String orgId;
    public String orgName;
    /**
     * Defaults to 5, which isPhoto treats as a photo.
     */
    @Column(TYPE)
    public int evidType=5;
    @Column(ADDRESS)
    public String address;
    @Column(COMMENTS)
    public String comments;
    @Column(LATITUDE)
    @SerializedName(value = "lat",alternate = "latitude")
    public String lat;
    @Column(LONGITUDE)
    @SerializedName(value = "lon",alternate = "longitude")
    public String lon;
    @Column(PATH)
    public String localPath;
    @Column(MD5)
    @SerializedName("md5")
    public String fileMd5;
    @Column(OPEN_CERT)
    public String openCert;
    @Column(PREVIEW)
    public String preview;
    /**
     * "0" is one of the ids that GroupBean.isDefaultGroup treats as the default group.
     */
    @Column(GROUP_ID)
    public String groupId="0";
    public int storageRemain;
    public String storageNo;
    public String storageTerm;
    /**
     * getGroupName also returns this fallback name whenever the field is empty.
     */
    @Column(GROUP_NAME)
    private String groupName="默认分组";
    /**
     * 1 is not a case in getStatus, so a new bean falls to its default branch.
     */
    @Column(EVID_STATUS)
    @SerializedName(value = "evidStatus",alternate = "status")
    public int evidStatus=1;
    @Column(FINISH_TIME)
    @SerializedName(value = "finishTime",alternate = "endTime")
    public long finishTime;
    @Column(TIME)
    public long startTime;
    @Column(IS_OFFLINE)
    public boolean isOfflineEvid;
    @Column(FAIL_UPLOAD_TIME)
    public long failUploadTime;
    /**
     * 持存者信息
     */
    public int custodianType;
    public int mapType;
    public String dirName;
    @Column(DURATION)
    public String duration;
    public String storageRange;
    @SerializedName(value = "fileSize",alternate = "fileLength")
    public long fileSize;
    public String deleteUrl;
    public String downloadUrl;
    public String thumbnailUrl;
    public String detailUrl;
    private String showRemain;
    public int mp4ChunkNumber;
    public String screenVersion;
    public Map<String,String>inspection;
    @SerializedName(value = "screenshots",alternate = "file")
    public List<EvidShotBean>screenshots;
    public String offlineId;
    /**
     * Memo for getDuration; once set, it is returned without rechecking the source fields.
     */
    private String _duration;

    /**
     * Tries duration, then videoDuration, then finishTime - startTime. A string that already
     * contains ':' is used as is; otherwise it is parsed as seconds, the same unit the last branch
     * gets by dividing milliseconds by 1000.
     */
    public String getDuration() {
        if (_duration!=null){
            return _duration;
        }
        if (!TextUtils.isEmpty(duration)){
            if (duration.contains(":")){
                return _duration = duration;
            }
            return _duration = DateUtils.formatDuration(com.zenvatro.util.Utils.parseInt(duration));
        }
        if (videoDuration!=null&&videoDuration.length()>0){
            if (videoDuration.contains(":")){
                return _duration = videoDuration;
            }
            return _duration = DateUtils.formatDuration(com.zenvatro.util.Utils.parseInt(videoDuration));
        }
        if (finishTime>0&&startTime>0){
            // The millisecond difference is cast to int before the division, so 90500 ms becomes
            // 90 seconds.
            return _duration = DateUtils.formatDuration((int) (finishTime - startTime)/1000);
        }
        // A null result is not cached, so later calls try again once a source field is set.
        return null;
    }

    public void setName(String name) {
        this.evidName = name;
    }

    /**
     * Either marker alone counts as an applied certificate.
     */
    public boolean isCertApply(){
        return "1".equals(blockApplyType)||!TextUtils.isEmpty(blockVoucherPath);
    }
    /**
     * An id prefixed "tmp" counts as offline even when the flag is false.
     */
    public boolean isOfflineEvid(){
       return isOfflineEvid||(evidId==null?false:evidId.startsWith("tmp"));
    }

    /**
     * Adds a record only when none exists for this evidId, so repeated calls keep the first stored
     * copy.
     */
    public static void checkOffline(EvidBean evidBean) {
        if (evidBean!=null&&evidBean.isOfflineEvid()&& App.getDb()!=null){
            EvidRecordBean evidRecordBean = App.getDb().find(EvidRecordBean.class, evidBean.evidId);
            if (evidRecordBean==null){
                // The bean is serialized before the flag is set below, so the stored JSON carries
                // the flag as it was on entry.
                String temp = new Gson().toJson(evidBean);
                temp = com.zenvatro.util.CryptUtils.Cipher.encrypt(temp, App.getSecretKey(), true);
                evidRecordBean = new EvidRecordBean(evidBean.evidId, temp, evidBean.evidType);
                evidRecordBean.orgId = evidBean.orgId;
                evidRecordBean.userId = evidBean.userId;
                evidBean.isOfflineEvid = true;
                App.getDb().save(new EvidRecordBean[]{evidRecordBean});
            }
        }
    }

    /**
     * Maps the raw evidStatus to one of the display constants declared below. For example, raw 2
     * or 3 gives SAVED (3), raw 9 gives SAVING_WEB (6), and raw 12 gives NO_SAVE (1).
     */
    public int getStatus(){
        switch (evidStatus){
            case EVID_SAVED:
            // These raw codes share their numbers with the display constants 4, 5 and 6, and all
            // of them count as saved.
            case 3:case SAVE_FAILED:case SAVE_WEB_ON_QUEUE:case SAVING_WEB:
                return SAVED;
            case EVID_SAVING:
            case EVID_LIVE_RECORD_UNSAVE:case EVID_CALL_RECORD_UNSAVE:case 9997:case 99912:
                return SAVING;
            case 9:
                return SAVING_WEB;
            case 10:
                return SAVE_FAILED;
            case 11:
                return SAVE_WEB_ON_QUEUE;
            case EVID_WEB_UNSAVE:
                return NO_SAVE;
            // Unlisted codes, including the default raw 1, give OFFLINE (0) for an offline item
            // and NO_SAVE (1) otherwise.
            default:
                return isOfflineEvid()?0:1;
        }
    }
    public static final int NO_SAVE=1;
    public static final int OFFLINE = 0;
    public static final int SAVING=2;
    public static final int SAVED=3;
    public static final int SAVE_FAILED=4;
    public static final int SAVE_WEB_ON_QUEUE=5;
    public static final int SAVING_WEB=6;
    public EvidBean(){}
    /**
     * startTime is parsed by DateUtils.parseDateTime from the same string that is kept as
     * createTime.
     */
    public EvidBean(String startTime,String name,String evidId,int evidType,String duration,int evidStatus,boolean isOfflineEvid,String userId,String orgId,String localPath,String md5){
        this.createTime=startTime;
        this.startTime= DateUtils.parseDateTime(startTime);
        Logger.info("startTime",this.startTime);
        this.evidName =name;
        this.evidId =evidId;
        this.evidType =evidType;
        this.duration =duration;
        this.evidStatus =evidStatus;
        this.isOfflineEvid =isOfflineEvid;
        this.userId =userId;
        this.orgId =orgId;
        this.localPath =localPath;
        this.fileMd5 =md5;
    }
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() {
        return TextUtils.isEmpty(groupName)?"默认分组":groupName;
    }

    /**
     * '_' separates date and time in the stored form; a local record, which has no createTime (such as one just
     * saved, before the list drops it for the server's row), gives its start time.
     */
    public String getTime(){
        return createTime == null ? DateUtils.formatTime(startTime) : createTime.replace('_',' ');
    }
    /**
     * Prefers the formatted startTime; the raw createTime is returned only when startTime is zero.
     */
    public String getObtainTime(){
        return startTime==0?createTime:DateUtils.formatTime(startTime);
    }

    /**
     * Unlike getDuration, this neither caches nor falls back to other fields, so a null duration
     * stays null.
     */
    public String getFormatterDuration(){
        return duration!=null&&!duration.contains(":")?DateUtils.formatDuration(com.zenvatro.util.Utils.parseInt(duration)):duration;
    }

    /**
     * Reads orgInfo, which setOrgName fills, not the orgName field.
     */
    public String getOrgName(){
        return orgInfo==null?"":orgInfo.orgName;
    }
    private OrgBean orgInfo;

    /**
     * Empty names are ignored. orgInfo copies the current orgId, so orgId must be set first for
     * the two to match.
     */
    public void setOrgName(String orgName){
        if (TextUtils.isEmpty(orgName)){
            return;
        }
        if (orgInfo==null){
            orgInfo = new OrgBean();
        }
        orgInfo.orgName = orgName;
        orgInfo.orgId = orgId;
    }
    public double getLatitude() {

        return com.zenvatro.util.Utils.parseDouble(lat);
    }

    public double getLongitude() {
        return com.zenvatro.util.Utils.parseDouble(lon);
    }

    public boolean canDeleteEvid() {
        return !"1".equals(delEvid);
    }

    /**
     * A non-zero startTime gives "sjlp" followed by its yyyyMMddHHmmss form; zero gives the
     * placeholder "--".
     */
    public static String getEvidDirName(long startTime) {
        if (startTime==0){
            return "--";
        }
        return "sjlp"+ com.zenvatro.util.Utils.formatDate("yyyyMMddHHmmss",startTime);
    }



    /**
     * Writes the bean, plus its encrypted record when it is offline, inside one transaction. A
     * null bean or a missing database is reported and nothing is written.
     */
    public static void saveEvidBeanToDB(EvidBean evidBean) {
        if (evidBean==null){
            mobReport("save evid to db,but evid is null");
            return;
        }
        TableDao dbManager= App.getDb();
        if (dbManager==null){
            mobReport("save evid to db,but dbManager is null, evid "+evidBean.getLocalEvidInfo());
            return;
        }
        dbManager.beginTransaction();
        try {
            // Unlike checkOffline, this does not look for an existing record first.
            if (evidBean.isOfflineEvid()){//创建待上传证据
                String temp = new Gson().toJson(evidBean);
                temp = com.zenvatro.util.CryptUtils.Cipher.encrypt(temp, App.getSecretKey(), true);
                EvidRecordBean evidRecordBean = new EvidRecordBean(evidBean.evidId, temp, evidBean.evidType);
                evidRecordBean.orgId = evidBean.orgId;
                evidRecordBean.userId = evidBean.userId;
                evidBean.isOfflineEvid = true;
                dbManager.save(new EvidRecordBean[]{evidRecordBean});
            }
            dbManager.save(new EvidBean[]{evidBean});
            // Reached only when both saves return without throwing.
            dbManager.setTransactionSuccessful();
        }catch (Throwable e){
            mobReport("save evid to db,but occur error,"+e.getMessage()+",evid "+evidBean.getLocalEvidInfo());
            throw e;
        }finally {
            dbManager.endTransaction();
        }
    }


    /**
     * Builds a JSON summary of identifying fields for the reports in saveEvidBeanToDB; orgName
     * here is the raw field, not getOrgName.
     */
    private String getLocalEvidInfo() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("evidName",evidName);
        jsonObject.addProperty("evidId",evidId);
        jsonObject.addProperty("evidType",evidType);
        jsonObject.addProperty("evidStatus",evidStatus);
        jsonObject.addProperty("fileMd5",fileMd5);
        jsonObject.addProperty("localPath",localPath);
        jsonObject.addProperty("userId",userId);
        jsonObject.addProperty("orgId",orgId);
        jsonObject.addProperty("orgName",orgName);
        jsonObject.addProperty("startTime",startTime);
        jsonObject.addProperty("finishTime",finishTime);
        jsonObject.addProperty("duration",duration);
        jsonObject.addProperty("lat",lat);
        jsonObject.addProperty("lon",lon);
        jsonObject.addProperty("address",address);

        jsonObject.addProperty("mapType",mapType);
        return jsonObject.toString();
    }

    public static void mobReport(String msg) {
    FileUtil.report(App.getContext(),msg);
    }

    /**
     * Strips a four-character audio or video extension, so "call.mp3" becomes "call"; unlike
     * getName, ".jpg" is kept here.
     */
    public  void initSomething(String delEvid) {
        this.delEvid=delEvid;
        if (evidName!=null&&(evidName.endsWith(".mp3")||evidName.endsWith(".wav")||evidName.endsWith(".mp4"))){
            evidName=evidName.substring(0,evidName.length()-4);
        }
    }

    /**
     * Fills startTime from createTime only when it is zero, turning '_' into a space before
     * parsing with "yyyy-MM-dd HH:mm:ss".
     */
    public void setStartTimeByCreate(){
        if (startTime==0){
            startTime = DateUtils.parse("yyyy-MM-dd HH:mm:ss", createTime == null ? null : createTime.replace('_', ' '));
        }
    }

    /**
     * The path is the screen directory plus "<dir>/<dir>.mp4". setStartTimeByCreate runs first so
     * that rows without a startTime still resolve, and a non-positive startTime leaves both name
     * parts empty.
     */
    public File getScreenAbsolutePath() {
        setStartTimeByCreate();
        String dirName;
        if (startTime<=0){
            dirName = "";
        }else {
            dirName = getEvidDirName(startTime);
        }
        return new File(FileUtils.getScreenDir(), String.format("%s/%s.mp4", dirName, dirName));
    }

    public boolean isLiveVideo() {
        return 14==evidType;
    }

    public boolean isLiveRecord() {
        return 8==evidType;
    }

    /**
     * Only screen recordings, photos and live recordings are checked; every other type reports its
     * file as present.
     */
    public boolean isLocalFileNoExists() {
        if (isScreen()){
            return !getScreenAbsolutePath().exists();
        }else if (isPhoto()||isLiveRecord()){
            if (TextUtils.isEmpty(localPath)){
                return true;
            }
            return !new File(localPath).exists();
        }else{
            return false;
        }

    }
    /**
     * Returns a trimmed copy and leaves evidName unchanged; ".jpg" is stripped here as well.
     */
    public String getName(){
        if (evidName.endsWith(".wav")||evidName.endsWith(".jpg")||evidName.endsWith(".mp3")||evidName.endsWith(".mp4")){
            return evidName.substring(0,evidName.length()-4);
        }
        return evidName;
    }

    public boolean  isScreen() {
        return 15==evidType;
    }
    /**
     * Gives the same name as the file part of getScreenAbsolutePath, but without the check for a
     * zero start time.
     */
    public String getScreenName(){
        return String.format("sjlp%s.mp4", com.zenvatro.util.Utils.formatDate("yyyyMMddHHmmss", startTime));
    }

    public boolean isShowRemain() {
        return "1".equals(showRemain);
    }

    public boolean isPhoneVideo() {
        return 6==evidType;
    }

    /**
     * Converts liveJsonArray once, skipping entries whose qcloudIsDeleted is "1", then drops the
     * array so later calls return the same list. Returns null if no array was ever set.
     */
    public ArrayList<String> getLiveUrls() {
    if (liveJsonArray!=null){
        mLiveUrls = new ArrayList<>();
        for (LiveEvidBean liveEvidBean:liveJsonArray){
            if ("1".equals(liveEvidBean.qcloudIsDeleted)){
                continue;
            }
            mLiveUrls.add(liveEvidBean.videoUrl);
        }
        liveJsonArray=null;
    }
        return mLiveUrls;
    }

    /**
     * Checks raw codes only: 2, or either of the two unsaved-record codes.
     */
    public boolean isSaveToServer() {
        return evidStatus==2||evidStatus==EVID_LIVE_RECORD_UNSAVE||evidStatus==EVID_CALL_RECORD_UNSAVE;
    }

    public boolean isStorageEnd() {
        return storageRemain<0;
    }


    /**
     * Returns false only for a timed local file that looks too small. Under 30 seconds always
     * passes, under 10 minutes needs 5 MiB, and anything longer needs 10 MiB; for example, 5
     * minutes with a 3 MiB file fails.
     */
    public boolean checkDurationWithLength() {
        if (finishTime>0&&!TextUtils.isEmpty(localPath)){
            long duration = finishTime - startTime;
            if (duration<30000){
                return true;
            }
            // File.length gives 0 for a missing file, so a missing file of 30 seconds or more
            // fails.
            long length = new File(localPath).length();
            if (duration<10*60000){
                return length>=5*1024*1024;

            }else{
                return length>=10*1024*1024;

            }
        }
        return true;
    }

    public boolean isWeb() {
        return 89==evidType||1==evidType;
    }

    /**
     * Checks raw codes 9 and 11 plus the two unsaved-record codes.
     */
    public boolean isNeedRefresh() {
        return evidStatus==9||evidStatus==11||evidStatus==EVID_LIVE_RECORD_UNSAVE||evidStatus==EVID_CALL_RECORD_UNSAVE;
    }

    public boolean isPhoto() {
        return 5==evidType;
    }

    /**
     * Reverses getStatus for three display values only; any other value leaves evidStatus
     * unchanged. NO_SAVE reads back as OFFLINE or NO_SAVE, depending on isOfflineEvid.
     */
    public void setStatus(int status) {
        if (status==SAVED){
            evidStatus=EVID_SAVED;
        }else if (status==NO_SAVE){
            evidStatus = 1;
        }else if (status==SAVING){
            evidStatus = 9997;
        }
    }
    public static final String EVID_STATUS = "evidstatus";
    public static final String TYPE = "type";
    public static final String NAME = "name";
    public static final String GROUP_NAME = "groupname";
    public static final String GROUP_ID = "groupid";
    public static final String PATH = "path";
    public static final String EVID_ID = "evid_id";
    public static final String DURATION = "duration";
    public static final String FINISH_TIME = "finishtime";
    public static final String COMMENTS = "comments";
    public static final String TIME = "time";
    public static final String USER_ID = "user_id";
    public static final String ORG_ID = "org_id";
    public static final String OPEN_CERT = "open_cert";
    public static final String PREVIEW = "preview";
    public static final String FAIL_UPLOAD_TIME = "fail_upload_time";
    public static final String IS_OFFLINE = "isOfflineEvid";
    public String letterOfCreditUrl;
    public static final String ADDRESS = "address";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String MD5 = "md5";

    /**
     * One entry of liveJsonArray, read only by getLiveUrls.
     */
    private static class LiveEvidBean implements Unproguard, Serializable {
        public String qcloudIsDeleted;
        public String videoUrl;
    }
}
