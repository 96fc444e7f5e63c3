/*
 * Holds the schema and column-name constants for shopHistory, used by HistoryDBUtil for all reads
 * and writes. A change to CREATE_TABLE reaches only newly created databases unless
 * HistoryDataBase.VERSION is raised and the upgrade handles it.
 */
package com.galsavia.betbuser.db;

public class ShopHistoryTable {
    /**
     * The autoincrement ID gives getHistory its newest-first order. time holds the string from
     * StringUtil.getTimeStr and is written but not read back.
     */
    public static final String CREATE_TABLE = "create table shopHistory(ID INTEGER PRIMARY KEY AUTOINCREMENT," +
            "shopId  INTEGER, " +
            "memberId varchar(50), " +
            "name varchar(50), " +
            "avgCost FLOAT , " +
            "starLevel FLOAT , " +
            "shopType varchar(50), " +
            "shopPhone varchar(50), " +
            "shopPic varchar(50), " +
            "bussCycleName varchar(50), " +
            "distance varchar(50), " +
            "shopKinds varchar(50), " +
            "time varchar(50), " +
            "costNum INTEGER)";
    public static final String TABLE_NAME = "shopHistory";
    public static final String ID = "ID";
    /**
     * The Java constant is spelled shopID while the column is shopId; the string value is the
     * column name, so queries match.
     */
    public static final String shopID = "shopId";
    public static final String memberId = "memberId";
    public static final String name = "name";
    public static final String avgCost = "avgCost";
    public static final String starLevel = "starLevel";
    public static final String shopType = "shopType";
    public static final String shopPhone = "shopPhone";
    public static final String shopPic = "shopPic";
    public static final String bussCycleName = "bussCycleName";
    public static final String distance = "distance";
    public static final String costNum = "costNum";
    public static final String shopKinds = "shopKinds";
    public static final String time = "time";
}
