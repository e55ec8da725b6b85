/*
 * Stores OBS upload details as one row of the obsInfo table, keyed by id: the endpoint, access
 * key, security token, secret, evidence id, expiry and target bucket and object. The string
 * constants are the same column names the annotations use, so queries can refer to them.
 */
package com.telrevex.cloud.bean;

import com.zenvatro.table.Column;
import com.zenvatro.table.Table;
import com.zenvatro.table.Unproguard;

import java.io.Serializable;

/**
 * @describe 保存OBS上传信息
 */
@Table("obsInfo")
public class ObsInfoBean implements Serializable, Unproguard {

    public static final String ID = "id";
    public static final String EVID_ID = "evidId";
    public static final String END_POINT = "endpoint";
    public static final String ACCESS_KEY = "accessKey";
    public static final String SECURITY_TOKEN = "securityToken";
    public static final String ACCESS_SECRET = "accessSecret";
    public static final String EXPIRED = "expireAt";
    public static final String BUCKET_NAME = "bucketName";
    public static final String OBJECT_NAME = "objectName";

    @Column(value = ID, isPrimary = true)
    public String id;

    @Column(END_POINT)
    public String endpoint;
    @Column(ACCESS_KEY)
    public String accessKey;
    @Column(SECURITY_TOKEN)
    public String securityToken;
    @Column(ACCESS_SECRET)
    public String accessSecret;
    @Column(EVID_ID)
    public String evidId;
    @Column(EXPIRED)
    public long expireAt;
    @Column(BUCKET_NAME)
    public String bucketName;
    @Column(OBJECT_NAME)
    public String objectName;

}
