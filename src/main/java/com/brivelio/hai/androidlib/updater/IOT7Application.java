/*
 * Callbacks that Updater uses to report progress, errors and timeouts, to find the download
 * folder, and to hand over finished files.
 */
package com.brivelio.hai.androidlib.updater;

import android.content.Context;

public interface IOT7Application {
	void installUpdate(String partition, String fileName);
	void installNewDesign(String fileName);
	void downloadProgress(int blockNumber, int blockCount);
	void downloadError(Exception ex);
	void downloadTimeout();
	void startedDownload();
	String getDownloadDir();
	Context getContext();
}
