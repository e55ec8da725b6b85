/*
 * Bundles an organization with its banners, call number and several string flags for permissions
 * and block storage.
 */
package com.telrevex.cloud.bean;

import com.zenvatro.table.Unproguard;

public class OrgSwitchBean implements Unproguard {

    public OrgBean orgInfo;
    public BannerBean[] tbBanner;
    /*电话号码*/
    public String appCallPhone;
    /*用户权限*/
    public String authority;

    /*上传截图权限*/
    public String mobileScreencapStatus;
    /*保存证书到区块链*/
    public String orgOpenBlock;
}
