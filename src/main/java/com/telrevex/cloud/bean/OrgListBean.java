/*
 * Groups the organizations in the current city and the full list into two separate lists.
 */
package com.telrevex.cloud.bean;

import com.zenvatro.table.Unproguard;

import java.util.ArrayList;

public class OrgListBean implements Unproguard {

    /*当前所在的城市的公证处*/
    public ArrayList<OrgBean> currCityOrg;
    /*所有公证处*/
    public ArrayList<OrgBean> allOrgList;

}
