/*
 * Static helpers that mark an empty form field or show DialogX message dialogs. Each call logs its
 * exception instead of throwing. DialogX must already be initialised, as MainApplication does.
 */
package com.branetor.tv.managers;

import android.widget.EditText;

import com.branetor.tv.R;
import com.branetor.tv.utils.Utils;
import com.kongzue.dialogx.dialogs.MessageDialog;

/**
 * The form's field errors and the app's one-button dialogs, shown over the top screen.
 */
public class DialogManager {

    public static void checkEmptyFields(String message, EditText field) {
        try {
            // Focus comes first so that the error popup appears on the field the user is taken to.
            field.requestFocus();
            field.setError(message);
        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }

    public static void showOKDialog(String title, String message) {
        try {
            MessageDialog.build().setTitle(title).setMessage(message).setOkButton(R.string.lblOk).show();
        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }

    public static void showNoInternetDialog() {
        try {
            MessageDialog.show(R.string.lblNoInternet, R.string.msgNoInternet, R.string.lblOk);
        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }
}
