/*
 * Describes one organization and answers account-type questions from saved preferences. The three
 * static checks read userType and accountType from the file_user preferences. userType 4 marks an
 * organization account; within that, accountType 1 is a child account and any other value is a
 * main account. The pinyin of the name is computed lazily and cached along with its first letter.
 */
package com.telrevex.cloud.bean;

import com.zenvatro.table.Unproguard;

import common.util.PinyinHelper;
import common.util.PrefUtils;

import java.io.Serializable;

public class OrgBean implements Unproguard, Serializable {


    public String orgId;
    public String orgName;
    public String orgAddress;
    public String orgZipCode;
    public String orgPhone;
    public String orgFaxNum;
    public String orgWebsite;
    public String onlineCertUrl;
    public String citycode;
    public String levelOrder;
    public String latitudeAndLongitude;
    public String orgOpenBlock;
    public String orgNum; // 公证处专属号码
    private String letterOfOrgName; // 公证处名称对应的首字母拼音
    private String firstLetter; // 公证处名称首字母拼音的首字母

    public static boolean isOrgAccount() {
        int type = PrefUtils.getInt("file_user", "userType");
        return type == 4;
    }

    public static boolean isMainAccount() {
        int type = PrefUtils.getInt("file_user", "userType");
        int accountType = PrefUtils.getInt("file_user", "accountType");
        return type == 4 && accountType != 1;
    }

    public static boolean isChildAccount() {
        int type = PrefUtils.getInt("file_user", "userType");
        return type == 4 && PrefUtils.getInt("file_user", "accountType") == 1;
    }

    public String getFirstLetter() {
        // firstLetter is only filled as a side effect of getLetterOfOrgName, so that method is
        // called here when the letter is missing.
        if(firstLetter==null) getLetterOfOrgName();
        return firstLetter;
    }

    public String getLetterOfOrgName() {
        // An empty value as well as null triggers recomputation, and firstLetter is refreshed at
        // the same time.
        if (letterOfOrgName == null || letterOfOrgName.equals("")) {
            letterOfOrgName = PinyinHelper.getInstance().toPinyin(orgName); // 提取公证处名称拼音
            firstLetter=letterOfOrgName.substring(0, 1).toUpperCase();
        }
        return letterOfOrgName;
    }

    public boolean isOpenSaveCertificate() {
        return "1".equals(orgOpenBlock);
    }
}
