package se.talrimex.one.net;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * Wrapper for {@link Request#execute()}.
 * You could use the {@link AsyncRequestTask} when you need to
 * execute an http-request and want to get automatic callbacks using the
 * {@link OnProgress#onFinished(Response)}
 * method.
 */

public final class AsyncRequestTask extends AsyncTask<Request,Integer,Response>{

    public interface OnProgress {
        public void onFinished(Response response);
    }

    private WeakReference<OnProgress> mWeakListener;

    /**
     * Executes the given Request synchronously, waiting for it to
     * respond.
     */
    @Override
    protected Response doInBackground(Request... execute) {
        Request request = execute[0];
        if (request != null) {
            return request.execute();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Response response) {
        OnProgress progress = this.mWeakListener.get();
        if (progress != null) {
            progress.onFinished(response);
        }
    }

   public AsyncRequestTask(Context context, OnProgress listener) {
        this.mWeakListener = new WeakReference<OnProgress>(listener);
    }
}
