// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent), which no registry serves:
// the events are written to the log instead of being reported.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    public static void onEvent(Context context, String eventId) {
        Log.i("MobclickAgent", "event " + eventId);
    }

    public static void onProfileSignIn(String userId) {
        Log.i("MobclickAgent", "sign in " + userId);
    }
}
