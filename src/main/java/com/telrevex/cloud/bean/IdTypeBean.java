/*
 * Pairs an ID document type code with its display name, as listed in AppConstants.ID_TYPES.
 */
package com.telrevex.cloud.bean;

import com.zenvatro.table.Unproguard;

public class IdTypeBean implements Unproguard {
    public int code;
    public String name;

    public IdTypeBean(int code, String name) {
        this.code = code;
        this.name = name;
    }
}
