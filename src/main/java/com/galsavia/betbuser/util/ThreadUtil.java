/*
 * Runs background tasks on three shared static executors. execute and executeDrawer each feed a
 * separate single-thread pool, so tasks in each pool run one at a time in submission order.
 * executeMore uses a cached pool that starts threads as needed and lets tasks overlap.
 */
package com.galsavia.betbuser.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {

    private static ExecutorService executorService = Executors.newFixedThreadPool(1);
    private static ExecutorService drawerExecutorService = Executors.newFixedThreadPool(1);
    private static ExecutorService moreExecutorService = Executors.newCachedThreadPool();

    public static void execute(Runnable command) {
        executorService.execute(command);
    }

    public static void executeDrawer(Runnable command) {
        drawerExecutorService.execute(command);
    }

    public static void executeMore(Runnable run){
        moreExecutorService.execute(run);
    }
}
