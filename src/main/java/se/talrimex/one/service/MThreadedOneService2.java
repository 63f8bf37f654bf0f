package se.talrimex.one.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import se.talrimex.one.OneApplication;
import se.talrimex.one.analytics.LogTask;
import se.talrimex.one.net.Response;

/**
 * Handles request intents on a thread pool.
 */
public class MThreadedOneService2 extends Service {
    private static final String TAG = MThreadedOneService2.class.getSimpleName();

    private static final int THREAD_POOL_SIZE = 5;

    private ExecutorService executor;

    @Override
    public void onCreate() {
        executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        executor.execute(new HandleIntentTask(intent));

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        //TODO: to make the service more reliable, consider intent redelivery
        //if a start ID of a task is still active, we can mark the corresponding intent for redelivery
        //if the service is restarted (i.e. if the callback returns START_REDELIVER_INTENT)
        executor.shutdown();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Used only in case of bound services.
        return null;
    }

    class HandleIntentTask implements Runnable {
        private final Intent intent;

        public HandleIntentTask(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void run() {
            if (intent == null) return;

            String destination = intent.getStringExtra("INTENT_EXTRA_DESCRIPTIVE_ENDPOINT");
            String action = intent.getAction();

            Response response = null;

            if (action.equals("ACTION_VERSION_CHECK")) {
                response = AppAPI.VersionCheck.getVersionCheckResponse(intent);
            }

            int signalStrength = ((OneApplication) getApplication()).getLatestSignalStrength();
            LogTask logTask = new LogTask(getApplicationContext(), new LogTask.LogTaskBundle(intent, response, destination, signalStrength));
            new Thread(logTask).start();

            // responses with status codes -1 and -2 are not broadcast
            if (response == null || response.getHttpStatusCode() == -1 || response.getHttpStatusCode() == -2)
                response = null;

            MThreadedOneService2.this.sendBroadcast(OneService.makeResultIntent(action, intent.getStringExtra("INTENT_EXTRA_TAG"), response), "se.talrimex.one.REQUEST_SERVICE_RESULT_PERMISSION");
        }
    }
}
