package com.branetor.tv.activities;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.branetor.tv.ApiTestBase;
import com.branetor.tv.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends ApiTestBase {

    @Test
    public void eachActivityStartsOnItsLayout() {
        replies.put("/api/single_channel", json(channel("Streaming", "")));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> "News 24".contentEquals(((TextView) main.findViewById(R.id.txtChannelName)).getText()));
        MainActivityOrg org = Robolectric.buildActivity(MainActivityOrg.class).setup().get();
        waitFor(() -> "News 24".contentEquals(((TextView) org.findViewById(R.id.txtChannelName)).getText()));
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        assertEquals(true, registration.findViewById(R.id.btnRegistration).isShown());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(true, settings.findViewById(R.id.switchFullscreen).isShown());
    }
}
