/*
 * Callback contract delivering a location, or an error code with its message.
 */
package com.lanlanix.device.listener;

import com.lanlanix.device.bean.WLocation;

public interface WLocationListener {

	void onReceiveLocation(WLocation location);

	void onError(int errCode, String message);
}
