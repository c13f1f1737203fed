// Stand-in for a push messaging service, which can't be had here: it hands out this install's token.
package stubs.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** Stand-in: one token per install, made on first use and kept, as a push service does. */
public class PushService {

    public static String getToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
        String token = preferences.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString("token", token).apply();
        }
        return token;
    }
}
