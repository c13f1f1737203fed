package com.branetor.tv;

import android.app.Application;

import com.branetor.tv.managers.SessionManager;
import com.kongzue.dialogx.DialogX;

/**
 * Sets up the saved session and DialogX before any activity starts.
 */
public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // SessionManager.get() returns null until this runs, so it must come before any screen
        // reads the session.
        SessionManager.init(this);
        DialogX.init(this);
    }
}
