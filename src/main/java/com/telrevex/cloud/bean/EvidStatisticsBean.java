/*
 * Holds four evidence counts as plain ints: totalEvid, soonExpireNum, alreadyNum and notYetNum.
 */
package com.telrevex.cloud.bean;

import com.zenvatro.table.Unproguard;

public class EvidStatisticsBean implements Unproguard {
    public int totalEvid;
    public int soonExpireNum;
    public int alreadyNum;
    public int notYetNum;
}
