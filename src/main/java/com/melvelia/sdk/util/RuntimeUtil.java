package com.melvelia.sdk.util;

import android.content.Context;

/**
 * a runtime util which holds a context set on demand
 */

public final class RuntimeUtil {

    private static Context mContext;
    /**
     * Returns null until setContext has been called.
     */
    public static Context getContext() {
        return mContext;
    }
    public static void setContext(Context context) {
        // Null is rejected, so once a context is set it can be replaced but never cleared.
        if (context == null) {
            throw new RuntimeException("context must be not null");
        }
        mContext = context;
    }

}
