// Stand-in for the YouTube Android Player API, which no registry serves: only what the app calls.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;

/** Stand-in: why the player could not start; the service states can be recovered by the user. */
public enum YouTubeInitializationResult {
    SUCCESS, SERVICE_MISSING, SERVICE_DISABLED, INVALID_DEVELOPER_KEY;

    public boolean isUserRecoverableError() {
        return this == SERVICE_MISSING || this == SERVICE_DISABLED;
    }

    /** A dialog whose button opens the device's settings and reports back under requestCode. */
    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("YouTube player: " + name())
                .setPositiveButton("Fix", (dialog, which) ->
                        activity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), requestCode))
                .create();
    }
}
