/*
 * Collects registration input for an account through one of two constructors. The first takes an
 * account name, email, organization and invitation code. The second takes a phone number and the
 * isOrgPerfectInfo flag, after which setRegisterOrgInfo can add the business number, unit, contact
 * details and verification codes. Whichever path is used, the fields that only the other path sets
 * stay null or false.
 */
package com.telrevex.cloud.bean;

import com.zenvatro.table.Unproguard;

import java.io.Serializable;

/**
 * @describe 注册实体类
 */
public class RegisterOrg implements Serializable, Unproguard {

    public String accountName;
    public String password;
    public String email;
    public String notaryName;
    public String notaryId;
    public boolean isCompany;
    public String invitedCode;

    public boolean isOrgPerfectInfo;
    public String businessNum;
    public String unitName;
    public String contactName;
    public String contactPhone;
    public String mobileCode;
    public String emailCode;


    public RegisterOrg(String accountName, String password, String email, String notaryName
            , String notaryId, boolean isCompany, String invitedCode) {
        this.accountName = accountName;
        this.password = password;
        this.email = email;
        this.notaryName = notaryName;
        this.notaryId = notaryId;
        this.isCompany = isCompany;
        this.invitedCode = invitedCode;
    }


    /**
     * Maps the company flag to a type code: true gives "1" and false gives "2".
     */
    public String getBusinessType() {
        return isCompany ? "1" : "2";
    }

    public boolean isOrgPerfectInfo() {
        return isOrgPerfectInfo;
    }

    /**
     * 设置完善信息的公证处注册信息
     */
    public void setRegisterOrgInfo(String businessNum, String unitName
        , String contactName, String contactPhone, String mobileCode, String emailCode) {
        this.businessNum = businessNum;
        this.unitName = unitName;
        this.contactName = contactName;
        this.contactPhone = contactPhone;
        this.mobileCode = mobileCode;
        this.emailCode = emailCode;
    }

    /**
     * phoneNum is stored as accountName, so both constructors fill the same account field.
     */
    public RegisterOrg(String phoneNum, String password, boolean isCompany, boolean isOrgPerfectInfo) {
        this.accountName = phoneNum;
        this.password = password;
        this.isCompany = isCompany;
        this.isOrgPerfectInfo = isOrgPerfectInfo;
    }
}
