/*
 * Plain holder for app-update data: two version bounds, an update URL and a note.
 */
package com.telrevex.cloud.bean;

import com.zenvatro.table.Unproguard;

public class VersionBean implements Unproguard {
    public int minVersion;
    public int maxVersion;
    public String updateUrl;
    public String updateNote;
}
