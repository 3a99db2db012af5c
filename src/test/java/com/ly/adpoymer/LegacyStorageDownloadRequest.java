package com.ly.adpoymer;

import android.app.DownloadManager;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

/**
 * Test helper for the host: a device with legacy external storage, as a target-23 app has, lets a
 * download go to any public directory (the host's own shadow allows only the standard ones), and a
 * download without a title takes its file name as title, as the device's download manager gives it.
 */
@Implements(DownloadManager.Request.class)
public class LegacyStorageDownloadRequest extends ShadowDownloadManager.ShadowRequest {
    /**
     * The Request being shadowed, returned so that setters can chain.
     */
    @RealObject
    private DownloadManager.Request request;

    @Implementation
    @Override
    protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
        File dir = Environment.getExternalStoragePublicDirectory(dirType);
        // mkdirs' result is ignored: it is false when the directory already exists, and that case
        // is fine.
        dir.mkdirs();
        setDestinationFromBase(dir, subPath);
        return request;
    }

    @Override
    public CharSequence getTitle() {
        CharSequence title = super.getTitle();
        // The last path segment is the file name: a destination ending in ".../Download/game.apk"
        // gives "game.apk".
        return title != null ? title : getDestination().getLastPathSegment();
    }
}
