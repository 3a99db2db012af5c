package com.talrilia.app.update.downloader.http.entityhandler;

import android.content.Context;

/**
 * Receives download progress. len is the running byte count since the start of the file, and
 * contentLength is the expected final size. Neither is the size of a single read.
 */
public interface EntityCallBack {

    /**
     * 更新数据
     *
     * @param context       上下文
     * @param contentLength 数据
     * @param len           每次读取的数据
     * @param done          是否执行完毕
     */
    public void callBack(Context context, long contentLength, long len, boolean done);
}
