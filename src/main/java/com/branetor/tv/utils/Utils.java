/*
 * Static helpers for the screens: key lookup and logging, network and email checks, a settings
 * fetch that caches into SessionManager, ad placement, the channel image and description views,
 * and count formatting. Several wrap their work in try/catch and pass failures to getErrors, so
 * the caller gets no exception and no sign of failure beyond the log.
 */
package com.branetor.tv.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.util.Patterns;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.branetor.tv.R;
import com.branetor.tv.api.RestAdapter;
import com.branetor.tv.managers.SessionManager;
import com.branetor.tv.models.Channel;
import com.branetor.tv.models.Setting;
import com.bumptech.glide.Glide;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import stubs.ads.Ads;

/**
 * Helpers shared by the screens.
 */
public class Utils {

    private static final String TAG = "BranetorTV";

    public static String getAPIKey(Context context) {
        return context.getString(R.string.api_key);
    }

    public static void getErrors(Exception e) {
        // String.valueOf turns a null message into the text "null", so Log still gets a string.
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    public static void sout(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static int getAppVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            getErrors(e);
            // 0 signals that the version code could not be read.
            return 0;
        }
    }

    public static boolean isEmpty(String text) {
        // Whitespace-only text counts as empty, so "  " is rejected just like null.
        return text == null || text.trim().isEmpty();
    }

    public static void openStore(Activity activity, String url, boolean newTask) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK is added only when asked. If no app can handle the URL, the exception is
            // caught and logged.
            if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            getErrors(e);
        }
    }

    /** Fetches the settings, keeps them in SessionManager and sends message 1 to the handler. */
    public static void requestSettingApi(Context context, Handler handler) {
        try {
            RestAdapter.createAPI(context).getSettings(getAPIKey(context)).enqueue(new Callback<Setting>() {
                @Override
                public void onResponse(Call<Setting> call, Response<Setting> response) {
                    // body() is null for a non-2xx reply. In that case, and on a network failure,
                    // nothing is saved and message 1 is never sent.
                    if (response.body() != null) {
                        SessionManager.get().setSettingModel(response.body());
                        handler.sendEmptyMessage(1);
                    }
                }

                @Override
                public void onFailure(Call<Setting> call, Throwable t) {
                    sout(t.getMessage());
                }
            });
        } catch (Exception e) {
            getErrors(e);
        }
    }

    public static void showBannerAd(Activity activity) {
        try {
            ViewGroup adsBottomView = activity.findViewById(R.id.adsBottomView);
            // Clearing first keeps a single banner even when a screen calls this again.
            adsBottomView.removeAllViews();
            adsBottomView.addView(Ads.createBanner(activity));
        } catch (Exception e) {
            getErrors(e);
        }
    }

    /** The interstitial is shown on the first start only. */
    public static void loadFirstTimeInterstitialAds(Activity activity) {
        try {
            if (!SessionManager.get().isInterstitialShown()) {
                Ads.showInterstitial(activity);
                // The flag is set right after the show request, so later starts skip the
                // interstitial whether or not it appeared.
                SessionManager.get().setInterstitialShown();
            }
        } catch (Exception e) {
            getErrors(e);
        }
    }

    /** The channel's image, or the video's thumbnail once the YouTube player names a video. */
    public static void setChannelImageView(Activity activity, Channel channel, String videoId, ImageView imageView) {
        // An empty or whitespace videoId keeps the channel image. Otherwise the thumbnail_url
        // string is formatted with the id, such as "vid1".
        String url = isEmpty(videoId) ? channel.channel_image : activity.getString(R.string.thumbnail_url, videoId);
        // The channel icon stands in while the image loads and when it fails.
        Glide.with(activity).load(url).placeholder(R.drawable.ic_channel).error(R.drawable.ic_channel).into(imageView);
    }

    public static void setDescriptionWebView(Activity activity, Channel channel, WebView webView) {
        try {
            // The description goes into the body as markup, so tags such as <b> render.
            String html = "<html><body style=\"margin:8px;color:#212121\">" + channel.channel_description + "</body></html>";
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        } catch (Exception e) {
            getErrors(e);
        }
    }

    /** Short count: 999, 1.2K, 3.4M. */
    public static String Format(long count) {
        // Negative counts also take this branch and print unchanged.
        if (count < 1000) return String.valueOf(count);
        // exp is the power of 1000 just below count. For 1500 the log ratio is about 1.06, so exp
        // is 1, giving 1.5 and "K", shown as "1.5K". 3,400,000 gives exp 2 and "3.4M".
        int exp = (int) (Math.log(count) / Math.log(1000));
        return String.format(Locale.US, "%.1f%c", count / Math.pow(1000, exp), "KMBTPE".charAt(exp - 1));
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null, which reads as offline.
        return info != null && info.isConnected();
    }

    public static boolean isValidateEmail(String email) {
        return !isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void setStatusBarColor(Activity activity) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
    }
}
