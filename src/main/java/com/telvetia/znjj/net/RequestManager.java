/*
 * Hands each request to one shared cached thread pool, which reuses idle threads and otherwise
 * creates new ones without a limit. Requests therefore run concurrently, with no ordering between
 * them.
 */
package com.telvetia.znjj.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *
 * 描述：在后台线程执行网络请求<br>
 */
public class RequestManager {
    private static ExecutorService pool = Executors.newCachedThreadPool();

    public static void connection(ABRequest<?> request) {
        pool.execute(request);
    }
}
