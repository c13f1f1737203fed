/*
 * Registers a new account. The form is checked field by field, then a register request is sent; on
 * success the returned user is stored in the session, marked logged in with notifications on, and
 * the main screen opens as a cleared top screen. The in-flight call is kept in a field so
 * onDestroy can cancel it, and the failure callback skips cancelled calls.
 */
package com.branetor.tv.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.branetor.tv.R;
import com.branetor.tv.api.RestAdapter;
import com.branetor.tv.callbacks.CallbackUser;
import com.branetor.tv.managers.DialogManager;
import com.branetor.tv.managers.Screens;
import com.branetor.tv.managers.SessionManager;
import com.branetor.tv.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrationActivity extends BaseAppActivity implements View.OnClickListener {

    private EditText txtLogin;
    private EditText txtEmail;
    private EditText txtPassword;
    private String strLogin;
    private String strEmail;
    private String strPassword;
    /**
     * Null until a request is sent; onDestroy cancels it only once it has been executed.
     */
    private Call<CallbackUser> callbackCall = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setImmersionBarTheme();
        txtEmail = findViewById(R.id.txtEmail);
        txtLogin = findViewById(R.id.txtUsername);
        txtPassword = findViewById(R.id.txtPassword);
        TextView btnLogin = findViewById(R.id.btnLogin);
        TextView btnRegistration = findViewById(R.id.btnRegistration);
        btnLogin.setOnClickListener(this);
        btnRegistration.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The login button only finishes this activity.
        if (view.getId() == R.id.btnLogin) {
            finish();
        } else if (view.getId() == R.id.btnRegistration) {
            try {
                // Values are trimmed, so input of only spaces counts as empty.
                strLogin = txtLogin.getText().toString().trim();
                strEmail = txtEmail.getText().toString().trim();
                strPassword = txtPassword.getText().toString().trim();
                // Checks stop at the first problem: username, then email presence, then email
                // format, then password. Only that field's message is shown, and no request is
                // sent.
                if (TextUtils.isEmpty(strLogin)) {
                    DialogManager.checkEmptyFields(getString(R.string.err_username_not_found), txtLogin);
                    return;
                }
                if (TextUtils.isEmpty(strEmail)) {
                    DialogManager.checkEmptyFields(getString(R.string.err_email_not_found), txtEmail);
                    return;
                }
                if (!Utils.isValidateEmail(strEmail)) {
                    DialogManager.checkEmptyFields(getString(R.string.err_invalid_email), txtEmail);
                    return;
                }
                if (TextUtils.isEmpty(strPassword)) {
                    DialogManager.checkEmptyFields(getString(R.string.err_password), txtPassword);
                    return;
                }
                callAPIRequest();
            } catch (Exception e) {
                Utils.getErrors(e);
            }
        }
    }

    private void callAPIRequest() {
        showWaitDialog();
        try {
            // Arguments are passed as username, password and email, in that order.
            callbackCall = RestAdapter.createAPI(mActivity).register(Utils.getAPIKey(mActivity), strLogin, strPassword, strEmail);
            callbackCall.enqueue(new Callback<CallbackUser>() {
                @Override
                public void onResponse(Call<CallbackUser> call, Response<CallbackUser> response) {
                    hideWaitDialog();
                    CallbackUser resp = response.body();
                    // Status "0" means success. Otherwise the server's message is shown, or a
                    // generic failure text when the body is empty.
                    if (resp != null && resp.status.equals("0")) {
                        SessionManager.get().setUserModel(resp.data);
                        SessionManager.get().setLogin(true);
                        SessionManager.get().setOnOffNotification(true);
                        Screens.showClearTopScreen(mActivity, MainActivity.class);
                    } else {
                        onFailRequest(resp != null ? resp.message : getString(R.string.err_failed_to_load));
                    }
                }

                @Override
                public void onFailure(Call<CallbackUser> call, Throwable t) {
                    hideWaitDialog();
                    Utils.sout(t.getMessage());
                    // Cancelled calls, such as those cancelled in onDestroy, show no dialog.
                    if (!call.isCanceled()) {
                        onFailRequest(getString(R.string.lblFailed));
                    }
                }
            });
        } catch (Exception e) {
            hideWaitDialog();
            Utils.getErrors(e);
        }
    }

    private void onFailRequest(String message) {
        try {
            // While online the message is shown under the register title; offline, the no-internet
            // dialog replaces it.
            if (Utils.isOnline(mActivity)) {
                DialogManager.showOKDialog(getString(R.string.btnRegister), message);
            } else {
                DialogManager.showNoInternetDialog();
            }
        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Checking for an executed call makes this a no-op when no request was ever sent.
            if (callbackCall != null && callbackCall.isExecuted()) {
                callbackCall.cancel();
            }
        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }
}
