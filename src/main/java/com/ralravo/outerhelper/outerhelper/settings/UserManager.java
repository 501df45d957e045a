/*
 * A process-wide holder for the logged-in UserInfo, loaded from PreferenceUtils when first needed
 * and then cached. init must run before saveUser, which uses the instance without checking it.
 */
package com.ralravo.outerhelper.outerhelper.settings;

import android.annotation.SuppressLint;
import android.app.Application;

import com.ralravo.project.tx_common_util.preference.PreferenceUtils;

/**
 * 登录用户的管理类
 */

public class UserManager {
    private static final String TAG = UserInfo.class.getSimpleName();

    @SuppressLint("StaticFieldLeak")
    private static UserManager instance;

    private Application app;
    private UserManager(Application app){this.app = app;}

    private UserInfo user;

    public static void init(Application app)
    {
        // On repeated calls the user is re-read from preferences, so in-memory changes not yet
        // saved are discarded.
        if (instance == null ) instance= new UserManager(app);
        else  instance.user = PreferenceUtils.getObject(instance.app, UserInfo.class);
    }

    /**
     * Before init this returns a new logged-out user on each call. After init it returns one
     * shared cached object, falling back to a default if nothing is stored.
     */
    public static synchronized UserInfo getUser()
    {
        if (instance == null) return new UserInfo();
        if (instance.user == null)
        {
            instance.user = PreferenceUtils.getObject(instance.app, UserInfo.class);
        }


        if (instance.user == null)
        {
            instance.user = new UserInfo();
        }

        return instance.user;
    }

    public static synchronized boolean saveUser(UserInfo user)
    {
        if (user == null) return false;
        // The cache is updated before the write, so getUser returns this user even when putObject
        // returns false.
        instance.user = user;

        return PreferenceUtils.putObject(instance.app, user);
    }
}
