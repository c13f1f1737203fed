/*
 * Base for the AppCompat screens. onCreate stores the activity in mActivity for use inside
 * listeners and callbacks. The wait dialog helpers wrap DialogX's WaitDialog, so a failure to show
 * or dismiss is logged rather than thrown.
 */
package com.branetor.tv.activities;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.branetor.tv.R;
import com.branetor.tv.utils.Utils;
import com.kongzue.dialogx.dialogs.WaitDialog;

/**
 * Base of the AppCompat screens: keeps the activity for callbacks, the bar colour and the wait
 * dialog.
 */
public class BaseAppActivity extends AppCompatActivity {

    protected Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so subclasses can read it from their own onCreate onward; it
        // is null before that.
        mActivity = this;
    }

    public void setImmersionBarTheme() {
        Utils.setStatusBarColor(this);
    }

    public void showWaitDialog() {
        try {
            WaitDialog.show(this, getString(R.string.lblPleaseWait));
        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }

    public void hideWaitDialog() {
        try {
            WaitDialog.dismiss(this);
        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }
}
