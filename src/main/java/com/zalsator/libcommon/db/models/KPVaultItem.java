package com.zalsator.libcommon.db.models;

/**
 * A row of the myvault table: content the user kept.
 */
public class KPVaultItem {
    public Long ID;
    public String DESCR;
    public String ANSWER;
    public String USER_FAV;
    public String DIDSENT;
    public String ISFLAGED;
    public long CREATED;
    public long UPDATED;
}
