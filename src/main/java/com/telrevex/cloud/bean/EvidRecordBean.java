/*
 * Maps a row of the evid_record table. Field names differ from column names, and the primary key
 * evid_id is held in dumpId.
 */
package com.telrevex.cloud.bean;

import com.zenvatro.table.Column;
import com.zenvatro.table.Table;
import com.zenvatro.table.Unproguard;

/** An offline evidence waiting to be stored on the server: the evidence as encrypted JSON. */
@Table("evid_record")
public class EvidRecordBean implements Unproguard {
    @Column(value = "evid_id", isPrimary = true)
    public String dumpId;
    @Column("content")
    public String content;
    @Column("type")
    public int dumpType;
    @Column("user_id")
    public String userId;
    @Column("org_id")
    public String orgId;
    @Column("offline_id")
    public String offlineId;

    public EvidRecordBean() {
    }

    /**
     * Sets only the id, content and type; userId, orgId and offlineId stay null until assigned.
     */
    public EvidRecordBean(String evidId, String content, int evidType) {
        this.dumpId = evidId;
        this.content = content;
        this.dumpType = evidType;
    }
}
