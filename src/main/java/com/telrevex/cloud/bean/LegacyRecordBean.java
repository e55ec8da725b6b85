package com.telrevex.cloud.bean;

import com.zenvatro.table.Table;

/**
 * A live recording row of the old "test.db" file. It maps the same table as LiveRecordingBean, so
 * the rows merged into the app database are turned into evidence with the others.
 */
@Table("LocalRecord")
public class LegacyRecordBean extends LiveRecordingBean {
}
