package com.SolneVia.Globe;

import android.content.Context;

/**
 * Converts density-independent pixels to screen pixels for the font heights handed to the engine.
 */
public class LSJDisplayUtil {
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
