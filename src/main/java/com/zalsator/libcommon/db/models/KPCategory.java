package com.zalsator.libcommon.db.models;

/**
 * A row of the categories table.
 */
public class KPCategory {
    public Long ID;
    public long PARENT_ID;
    public String ICON;
    public String TITLE;
    public long SORT_WEIGHT;
}
