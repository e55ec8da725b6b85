package com.zenvatro.table;

/**
 * Marker of the classes whose names Gson and {@link TableDao} read by reflection, so a shrinker
 * keeps them: -keep class * implements com.zenvatro.table.Unproguard { *; }
 */
public interface Unproguard {
}
