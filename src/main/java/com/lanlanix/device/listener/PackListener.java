/*
 * Callback interface that hands a listener an array of pack indexes.
 */
package com.lanlanix.device.listener;

public interface PackListener {

	void onPackCallback(int[] packIndex);

}
