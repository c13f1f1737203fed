package com.branetor.tv.fcm;

import android.app.Activity;
import android.content.Context;

import com.branetor.tv.api.RestAdapter;
import com.branetor.tv.callbacks.CallbackUser;
import com.branetor.tv.managers.SessionManager;
import com.branetor.tv.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import stubs.push.PushService;

/**
 * Keeps the server's copy of this device's push token current.
 */
public class NotificationUtils {

    private final Context context;

    public NotificationUtils(Context context) {
        this.context = context;
    }

    /** Sends the push token to the server when it differs from the one saved last time. */
    public void checkFCMTokenUpdated(Activity activity) {
        try {
            String token = PushService.getToken(context);
            // Empty tokens are never sent, and a token equal to the saved one skips the call. The
            // saved default is "", so the first real token is always sent.
            if (Utils.isEmpty(token) || token.equals(SessionManager.get().getPushToken())) return;
            // The reply arrives on the main thread through RestAdapter's callback executor.
            RestAdapter.createAPI(activity).updatePushToken(Utils.getAPIKey(activity), token).enqueue(new Callback<CallbackUser>() {
                @Override
                public void onResponse(Call<CallbackUser> call, Response<CallbackUser> response) {
                    // Saved only once the server has it, so a failed send is tried again.
                    CallbackUser resp = response.body();
                    if (resp != null && resp.status.equals("0")) {
                        SessionManager.get().setPushToken(token);
                    }
                }

                @Override
                public void onFailure(Call<CallbackUser> call, Throwable t) {
                    Utils.sout(t.getMessage());
                }
            });
        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }
}
