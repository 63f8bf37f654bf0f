/*
 * Runs use cases on a small thread pool and posts their responses to the main looper.
 */
package se.talrimex.one.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UseCaseThreadPoolScheduler implements UseCaseScheduler {

    private static final int POOL_SIZE = 4;

    private static final int TIMEOUT = 30;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final ThreadPoolExecutor threadPoolExecutor;

    public UseCaseThreadPoolScheduler() {
        // Core and maximum size are both POOL_SIZE and the queue is unbounded, so at most 4 use
        // cases run at once and the rest wait in order.
        threadPoolExecutor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, TIMEOUT,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // Lets even the core threads end after TIMEOUT, 30 seconds idle, so an idle app keeps no
        // pool threads.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
    }

    @Override
    public void execute(Runnable runnable) {
        threadPoolExecutor.execute(runnable);
    }

    @Override
    public <V extends UseCase.ResponseValue> void notifyResponse(final V response,
                                                                 final UseCase.UseCaseCallback<V> useCaseCallback) {
        // Posting to the main looper's handler runs onSuccess on the main thread, after whatever
        // is already queued there.
        handler.post(new Runnable() {
            @Override
            public void run() {
                useCaseCallback.onSuccess(response);
            }
        });
    }
}
