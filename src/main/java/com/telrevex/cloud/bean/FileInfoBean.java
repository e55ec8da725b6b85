/*
 * Maps a row of file_info keyed by file path, so each local path has one progress row. evid_id
 * ties the row to its evidence, and uploaded is measured against total.
 */
package com.telrevex.cloud.bean;

import com.zenvatro.table.Column;
import com.zenvatro.table.Table;
import com.zenvatro.table.Unproguard;

/** The upload progress of one file of an evidence. */
@Table("file_info")
public class FileInfoBean implements Unproguard {
    @Column("evid_id")
    public String evidId;
    @Column("name")
    public String name;
    @Column(value = "path", isPrimary = true)
    public String path;
    @Column("upload")
    public long uploaded;
    @Column("total")
    public long total;
}
