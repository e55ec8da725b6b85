/*
 * Holds a friend's account and photo value as two public strings.
 */
package com.telrevex.cloud.bean;

import com.zenvatro.table.Unproguard;

public class Friends implements Unproguard {
    public String userPhoto;
    public String userAccount;
}
