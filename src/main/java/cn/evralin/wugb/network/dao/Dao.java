/*
 * Gives subclasses a shared static wait time of 20000 and a retry count of 3.
 */
package cn.evralin.wugb.network.dao;

public abstract class Dao {
    protected static int waitTime = 20000;
    protected static int retryCount = 3;
}
