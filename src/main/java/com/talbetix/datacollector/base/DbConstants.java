/*
 * Holds shared database settings: the database name, its version and one shared object to
 * synchronize on.
 */
package com.talbetix.datacollector.base;

/**
 * 数据库的一些统一配置
 */
public class DbConstants {

    /**
     * 数据库名称
     */
    public static String databaseName = "db_datacollector";

    public static int databaseVersion = 1 ;

    /**
     * 锁对象
     */
    public static final Object lock=new Object();
}
