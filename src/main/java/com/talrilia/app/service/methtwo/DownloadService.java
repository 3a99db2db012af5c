package com.talrilia.app.service.methtwo;

import com.talrilia.app.service.DownloadIntentService;

/**
 * The earn-money ads' downloads: the same download and install as the app's update.
 */
public class DownloadService extends DownloadIntentService {
}
