package com.branetor.tv.managers;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens screens: on top of the current one, or as the only one left.
 */
public class Screens {

    public static void showCustomScreen(Activity activity, Class<?> screen) {
        activity.startActivity(new Intent(activity, screen));
    }

    /**
     * Clears the task and finishes the caller, so back cannot return to any earlier screen.
     */
    public static void showClearTopScreen(Activity activity, Class<?> screen) {
        Intent intent = new Intent(activity, screen);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
