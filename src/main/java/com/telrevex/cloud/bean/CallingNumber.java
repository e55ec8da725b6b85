/*
 * Wraps a list of phone numbers, each held in its own Phone object.
 */
package com.telrevex.cloud.bean;

import com.zenvatro.table.Unproguard;

import java.util.List;

public class CallingNumber implements Unproguard {

    public List<Phone> data;

    public static class Phone implements Unproguard {
        public String phone;
    }
}
