/*
 * Plain data for one step of a step dialog, filled through the constructor and read through its
 * public fields.
 */
package com.telrevex.cloud.bean;

import com.zenvatro.table.Unproguard;

/** One step of a step dialog: a title, its text, and whether it is the highlighted one. */
public class StepBean implements Unproguard {
    public String title;
    public String desc;
    public boolean highlighted;

    public StepBean(String title, String desc, boolean highlighted) {
        this.title = title;
        this.desc = desc;
        this.highlighted = highlighted;
    }
}
