/*
 * Callback contract reporting integer progress updates, or an error message on failure.
 */
package com.lanlanix.device.listener;

public interface ProgressListener {

	void onProgress(int progress);

	void onError(String errMsg);

}
