package com.zalsator.libcommon.db.models;

/**
 * A row of the collections table; CATEGORY_TITLE is filled by the audio queries only.
 */
public class KPCollection {
    public Long ID;
    public long CATEGORY_ID;
    public String DESCR;
    public String ANSWER;
    public long TOTAL_UP_VOTE;
    public long TOTAL_DOWN_VOTE;
    public String USER_VOTED;
    public String USER_FAV;
    public String CATEGORY_TITLE;
}
