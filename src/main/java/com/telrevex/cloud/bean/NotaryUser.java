/*
 * Plain holder for a user id and name, with an optional constructor that sets only the name.
 */
package com.telrevex.cloud.bean;

import com.zenvatro.table.Unproguard;

public class NotaryUser implements Unproguard {
    public String sysUserId;
    public String name;

    public NotaryUser(String name) {
        this.name = name;
    }

    public NotaryUser() {
    }
}
