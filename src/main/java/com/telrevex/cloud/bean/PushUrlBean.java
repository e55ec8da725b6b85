/*
 * Holds a stream id, its push address and an allowed recording time.
 */
package com.telrevex.cloud.bean;

import com.zenvatro.table.Unproguard;

public class PushUrlBean implements Unproguard {
    public String streamId;
    public String pushUrl;
    public int allowRecordTime;
}
