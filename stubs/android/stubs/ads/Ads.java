// Stand-in for an ad network (the app names none): a plain banner and a plain interstitial.
package stubs.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/** Stand-in: the banner is a coloured strip with the word "Ad", the interstitial a dialog. */
public class Ads {

    public static View createBanner(Activity activity) {
        TextView banner = new TextView(activity);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(Color.rgb(0xFF, 0xE0, 0x82));
        banner.setMinHeight((int) (50 * activity.getResources().getDisplayMetrics().density));
        return banner;
    }

    public static void showInterstitial(Activity activity) {
        new AlertDialog.Builder(activity).setTitle("Ad").setMessage("Interstitial ad").setPositiveButton("Close", null).show();
    }
}
