/*
 * Loads images from URLs into Drawables off the main thread. loadDrawable first checks a
 * soft-reference cache keyed by URL, and a hit calls onLoaded directly on the caller's thread. On
 * a miss it queues a LoadImageTask on a thread pool. The task downloads and decodes the image,
 * stores it in the cache and posts onLoaded or onError to a main-looper Handler.
 */
package com.ly.adpoymer.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncImageLoader {

    private static AsyncImageLoader mInstance = null;

    /**
     * Written from pool threads via cache() while read in loadDrawable, so it is a concurrent map.
     */
    private ConcurrentHashMap<String, SoftReference<Drawable>> imageCache = new ConcurrentHashMap<String,SoftReference<Drawable>>();

    private ThreadPoolExecutor mPoolExecutor;

    private Handler mMainThreadHandler;

    public static AsyncImageLoader getInstance(){
        if(mInstance == null){
            mInstance = new AsyncImageLoader();
        }
        return mInstance;
    }

    public AsyncImageLoader(){
        this(5, 20);
    }

    /**
     * The pool has two core threads, up to maxPoolSize threads, a three-second idle keep-alive and
     * a queue bounded at queueSize. When both threads and queue are full, DiscardOldestPolicy
     * drops the oldest queued task, and that task's callback never fires. With the defaults of 5
     * and 20, tasks 1–2 start core threads, tasks 3–22 queue and tasks 23–25 add threads, so the
     * 26th evicts the oldest waiting load.
     */
    public AsyncImageLoader(int maxPoolSize, int queueSize){
        this(2, maxPoolSize,
                3, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(queueSize),
                new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    public AsyncImageLoader(int corePoolSize,
                            int maximumPoolSize,
                            long keepAliveTime,
                            TimeUnit unit,
                            BlockingQueue<Runnable> workQueue,
                            RejectedExecutionHandler handler){
        mPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit,
                workQueue, handler);
        // Bound to the main looper, so task results reach the UI thread whichever pool thread ran
        // the task.
        mMainThreadHandler = new Handler(Looper.getMainLooper());
    }

    public static interface ImageCallback{
        public void onLoaded(Drawable drawable);
        public void onError(Exception localException);
    }

    public void loadDrawable(final String imageUrl, ImageCallback imageCallback){

        // A key can remain after the garbage collector clears its Drawable; get then returns null
        // and the image is fetched again.
        if(imageCache.containsKey(imageUrl)){
            SoftReference<Drawable> softReference = imageCache.get(imageUrl);
            Drawable drawable = softReference.get();
            if(drawable != null){
                LogUtil.i("load image from cache url:" + imageUrl);
                imageCallback.onLoaded(drawable);
                return;
            }
        }
        LoadImageTask task = new LoadImageTask(imageUrl, this, mMainThreadHandler, imageCallback);
        mPoolExecutor.execute(task);
    }

    /**
     * Once shut down, the executor hands new tasks to DiscardOldestPolicy, which drops them
     * silently, so later cache misses never call back; the cache is emptied as well.
     */
    public void shutdown(){
        mPoolExecutor.shutdown();
        imageCache.clear();
    }

    private void cache(String url, Drawable drawable){
        imageCache.put(url, new SoftReference<Drawable>(drawable));
    }

    private static final class LoadImageTask implements Runnable{

        private Handler mHandler;
        private String mPath;
        private AsyncImageLoader mLoader;
        private ImageCallback mCallback;

        public LoadImageTask(String imgPath, AsyncImageLoader loader, Handler handler, ImageCallback imageCallback){
            LogUtil.i("start a task for load image:" + imgPath);
            mHandler = handler;
            mPath = imgPath;
            mLoader = loader;
            mCallback = imageCallback;
        }

        @Override
        public void run() {
            try{
                final URL url = new URL(mPath);
                URLConnection conn = url.openConnection();
                // The connect timeout is two seconds and the read timeout ten, and a timeout
                // throws and is reported through onError.
                conn.setConnectTimeout(2000);
                conn.setReadTimeout(10000);
                conn.connect();
                InputStream in = conn.getInputStream();
                final Drawable drawable = Drawable.createFromStream(in, "src");
                in.close();
                mLoader.cache(mPath, drawable);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.i("load image success:" + mPath);
                        mCallback.onLoaded(drawable);
                    }
                });
            }catch (final Exception e){
                // Any exception, such as a malformed URL or an I/O failure, ends the task and is
                // passed to onError on the main thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.i("load image failed:" + mPath);
                        mCallback.onError(e);
                    }
                });
            }
        }
    }
}
