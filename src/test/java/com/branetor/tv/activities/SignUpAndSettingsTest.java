/*
 * Drives RegistrationActivity through fill(), which types the three fields and presses register.
 * Results are read from focus, field errors, dialogs, started intents, and the requests
 * ApiTestBase records. SettingsActivity is checked by flipping its switches, recreating it and
 * reading them back.
 */
package com.branetor.tv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import com.branetor.tv.ApiTestBase;
import com.branetor.tv.R;
import com.branetor.tv.managers.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** RegistrationActivity's checks and replies, and SettingsActivity's saved switches. */
public class SignUpAndSettingsTest extends ApiTestBase {

    /**
     * Each call sets all three fields, so input from an earlier case never carries over, and
     * presses the button once.
     */
    private static void fill(RegistrationActivity activity, String username, String email, String password) {
        ((EditText) activity.findViewById(R.id.txtUsername)).setText(username);
        ((EditText) activity.findViewById(R.id.txtEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.txtPassword)).setText(password);
        activity.findViewById(R.id.btnRegistration).performClick();
    }

    @Test
    public void checksRunInOrderAndSendNothing() {
        RegistrationActivity activity = start(RegistrationActivity.class);
        // Each row holds a username, email and password, then the field expected to take focus and
        // the string resource for its error. Checks stop at the first failure, so a row with a bad
        // email and an empty password is reported on the email.
        String[][] cases = {{"", "", "", "txtUsername", "err_username_not_found"}, {"ann", "", "", "txtEmail", "err_email_not_found"},
                {"ann", "ann@", "", "txtEmail", "err_invalid_email"}, {"ann", "ann@example.com", " ", "txtPassword", "err_password"}};
        for (String[] c : cases) {
            fill(activity, c[0], c[1], c[2]);
            EditText field = activity.findViewById(activity.getResources().getIdentifier(c[3], "id", activity.getPackageName()));
            assertTrue(c[3], field.hasFocus());
            assertEquals(activity.getString(activity.getResources().getIdentifier(c[4], "string", activity.getPackageName())), field.getError().toString());
            // The error is cleared so that the next row sees only its own.
            field.setError(null);
        }
        waitFor(() -> true);
        // No case may reach the server, so no register request may be counted.
        assertEquals(0, count("/api/register"));
    }

    @Test
    public void registersAndOpensTheMainScreen() {
        // Status "0" with a data object is the reply this test treats as success.
        replies.put("/api/register", json("{\"status\":\"0\",\"data\":{\"total_count\":0}}"));
        RegistrationActivity activity = start(RegistrationActivity.class);
        fill(activity, "ann", "ann@example.com", "secret");
        waitFor(activity::isFinishing);
        // The body is form-encoded, so the "@" in the email is sent as "%40".
        assertEquals(1, count("/api/register api_key=branetor-local-key&username=ann&password=secret&email=ann%40example.com"));
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.getSharedPreferences("session", Context.MODE_PRIVATE).getBoolean("login", false));
        assertTrue(SessionManager.get().isNotificationOn());
    }

    @Test
    public void refusalShowsTheServersMessageAndOfflineTheNoInternetDialog() {
        // A refusal shows the server's message in a dialog, and after OK the please-wait text must
        // be gone too.
        replies.put("/api/register", json("{\"status\":\"1\",\"message\":\"The username ann is taken\"}"));
        RegistrationActivity activity = start(RegistrationActivity.class);
        fill(activity, "ann", "ann@example.com", "secret");
        waitForText(activity, "The username ann is taken");
        waitForText(activity, "OK").performClick();
        assertNull(findText(activity.getWindow().getDecorView(), activity.getString(R.string.lblPleaseWait)));

        // With no active network the press shows the no-internet dialog instead. The screen then
        // finishes only through its login button.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        fill(activity, "ann", "ann@example.com", "secret");
        waitForText(activity, activity.getString(R.string.msgNoInternet));
        assertTrue(!activity.isFinishing());
        activity.findViewById(R.id.btnLogin).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Each switch is flipped once: fullscreen ends on and notification ends off, so notification
     * started on. After recreate both switches read back their saved states, and the register
     * button opens RegistrationActivity.
     */
    @Test
    public void settingsSwitchesAreSavedAndOpenSignUp() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        ((SwitchCompat) controller.get().findViewById(R.id.switchFullscreen)).performClick();
        ((SwitchCompat) controller.get().findViewById(R.id.switchNotification)).performClick();
        assertTrue(SessionManager.get().isFullscreenOn());
        controller.recreate();
        assertTrue(((SwitchCompat) controller.get().findViewById(R.id.switchFullscreen)).isChecked());
        assertTrue(!((SwitchCompat) controller.get().findViewById(R.id.switchNotification)).isChecked());
        controller.get().findViewById(R.id.btnRegister).performClick();
        assertEquals(RegistrationActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
