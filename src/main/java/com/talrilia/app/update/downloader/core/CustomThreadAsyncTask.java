package com.talrilia.app.update.downloader.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A task like AsyncTask whose doInBackground runs on a bounded pool of its own: at most the pool
 * size run at once and the rest wait their turn. publishProgress reaches onProgressUpdate on the
 * main thread, unless the task was cancelled.
 */
public abstract class CustomThreadAsyncTask<Params, Progress, Result> {
    private static final int DEFAULT_POOL_SIZE = 3;
    /**
     * Core and maximum are equal and the queue has no bound, so extra tasks wait in the queue and
     * no thread beyond the core is ever started. The 30 s keep-alive then never applies.
     */
    private static final ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(DEFAULT_POOL_SIZE,
            DEFAULT_POOL_SIZE, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    /**
     * Kept apart from the Future so that a cancel before execute, or before the task starts, is
     * still seen.
     */
    private final AtomicBoolean mCancelled = new AtomicBoolean();
    private volatile Future<?> mFuture;

    /**
     * How many tasks may run at once.
     */
    public static synchronized void setPoolSize(int size) {
        // Core and maximum stay equal. The order keeps maximum ≥ core at every step, since
        // setMaximumPoolSize rejects a value below the core size. size must be at least 1. The
        // pool is shared by every task.
        if (size > sExecutor.getMaximumPoolSize()) {
            sExecutor.setMaximumPoolSize(size);
            sExecutor.setCorePoolSize(size);
        } else {
            sExecutor.setCorePoolSize(size);
            sExecutor.setMaximumPoolSize(size);
        }
    }

    /**
     * The returned Result is discarded by execute and goes nowhere.
     */
    protected abstract Result doInBackground(Params... params);

    protected void onProgressUpdate(Progress... values) {
    }

    @SafeVarargs
    public final CustomThreadAsyncTask<Params, Progress, Result> execute(final Params... params) {
        mFuture = sExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // A task cancelled while still queued never runs doInBackground.
                if (!isCancelled()) {
                    doInBackground(params);
                }
            }
        });
        return this;
    }

    @SafeVarargs
    protected final void publishProgress(final Progress... values) {
        if (!isCancelled()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the main thread, because cancel may come between the post
                    // and this run.
                    if (!isCancelled()) {
                        onProgressUpdate(values);
                    }
                }
            });
        }
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        // The flag is set before the Future is cancelled. The result is false if execute was never
        // called or the Future could not be cancelled.
        mCancelled.set(true);
        return mFuture != null && mFuture.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return mCancelled.get();
    }
}
