/*
 * Shows a single live channel: it fetches one channel, fills the header and a two-entry link
 * spinner, and for YouTube channels plays the chosen link in an embedded YouTube player. openVideo
 * is the central step; the first response and every spinner change pass through it, and it either
 * initializes the player (whose success callback runs setYouTubeConfig) or reconfigures the
 * existing one, then reports the view through insertLinkCount. mAutoRotation tracks fullscreen
 * across the player listener, rotations and back presses. Separately, a settings response can
 * raise a forced-update dialog.
 */
package com.branetor.tv.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.branetor.tv.R;
import com.branetor.tv.api.ApiInterface;
import com.branetor.tv.api.RestAdapter;
import com.branetor.tv.async.BaseTask;
import com.branetor.tv.async.TaskRunner;
import com.branetor.tv.callbacks.CallbackChannel;
import com.branetor.tv.callbacks.CallbackUser;
import com.branetor.tv.fcm.NotificationUtils;
import com.branetor.tv.managers.Screens;
import com.branetor.tv.managers.SessionManager;
import com.branetor.tv.models.Channel;
import com.branetor.tv.models.Setting;
import com.branetor.tv.utils.Utils;
import com.branetor.tv.views.spinner.NiceSpinner;
import com.kongzue.dialogx.dialogs.MessageDialog;

import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivityOrg extends BaseYTAppActivity implements YouTubePlayer.OnInitializedListener {

    /**
     * Sensor orientations, so the device can still flip within the locked axis.
     */
    private static final int PORTRAIT_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    private static final int LANDSCAPE_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    private TextView txtChannelName;
    private TextView txtChannelCount;
    private ImageView imgChannel;
    private View mainContainer;

    /**
     * Backing list for the spinner; loadSpinnerData refills it with the two link labels, so index
     * 0 means the first link and any other index the second.
     */
    private List<String> dataset;
    private NiceSpinner niceSpinner;
    private long exitTime = 0;

    /**
     * The first channel of the last successful response; null until then, which is why spinner
     * changes are ignored before data arrives.
     */
    private Channel obj;
    private YouTubePlayerView youTubeView;
    private YouTubePlayer myPlayer;
    private String strVideoId;
    private String strType;
    /**
     * Viewer count shown in the header; -1 means not yet known. openVideo seeds it from the
     * channel only while it is zero or less, and the count API response overwrites it afterwards.
     */
    private int totalCount = -1;
    private boolean isFullscreen;
    /**
     * Handles message what == 1 on this handler, which is passed to Utils.requestSettingApi. It
     * compares the installed version code with the forced version from the stored settings and
     * shows a non-cancelable update dialog only when the app is older. Other message codes are
     * ignored, and returning true marks each message handled.
     */
    private final Handler dataHandler = new Handler(message -> {
        if (message.what == 1) {
            Setting settingModel = SessionManager.get().getSettingModel();
            // Normalizes the flag to 0 or 1, so any nonzero setting, e.g. 2, counts as forced.
            int force_update = (settingModel.getForce_update() == 0) ? 0 : 1;
            int force_version_code = settingModel.getForce_version_code();
            int currentVersionCode = Utils.getAppVersionCode(mActivity.getApplicationContext());
            // Example: installed 14 and forced 15 shows the dialog; installed 15 or newer shows
            // nothing.
            if (currentVersionCode < force_version_code) {
                String force_title = settingModel.getForce_title();
                String force_message = settingModel.getForce_message();
                String force_yes_button = settingModel.getForce_yes_button();
                String force_no_button = settingModel.getForce_no_button();
                String force_apk_link = settingModel.getForce_apk_link();
                // Store page built from the package name, used when no direct download link is
                // configured.
                String url_for_market = "https://play.google.com/store/apps/details?id=" + mActivity.getPackageName();
                MessageDialog dialog = MessageDialog.build().setTitle(force_title).setMessage(force_message).setCancelable(false);
                // When forced, the decline button closes this activity with a fade; otherwise it
                // only dismisses the dialog and the app keeps running.
                if (force_update != 0) {
                    dialog.setCancelButton(force_no_button, (dialog1, v) -> {
                        mActivity.finish();
                        mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        return false;
                    });
                } else {
                    dialog.setCancelButton(force_no_button, (dialog1, v) -> {
                        dialog.dismiss();
                        return false;
                    });
                }
                // The accept button prefers the configured download link and uses the store page
                // only when that link is empty.
                dialog.setOkButton(force_yes_button, (dialog1, v) -> {
                    if (Utils.isEmpty(force_apk_link)) {
                        Utils.openStore(mActivity, url_for_market, true);
                    } else {
                        Utils.openStore(mActivity, force_apk_link, true);
                    }
                    return false;
                });
                dialog.show();
            }
        }
        return true;
    });
    /**
     * True while the player is treated as fullscreen; back pressing reads it to leave fullscreen
     * before offering to exit.
     */
    private boolean mAutoRotation = false;
    /**
     * Request code for the player's recovery dialog, matched in onActivityResult to retry
     * initialization.
     */
    private final int RECOVERY_REQUEST = 101;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_org);
        // Read once here; setYouTubeConfig uses it to start the player in fullscreen that follows
        // landscape.
        isFullscreen = SessionManager.get().isFullscreenOn();
        // Starts unlocked; the fullscreen listener later locks to sensor landscape or sensor
        // portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        initView();
        requestAction();
        // The forced-update check runs independently of the channel request, so either can finish
        // first.
        Utils.requestSettingApi(getApplicationContext(), dataHandler);
        Utils.showBannerAd(mActivity);
        Utils.loadFirstTimeInterstitialAds(mActivity);
        NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
        notificationUtils.checkFCMTokenUpdated(mActivity);
    }

    private void initView() {
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle(R.string.lblLiveChannel);
            toolbar.inflateMenu(R.menu.menu_setting);
            toolbar.setOnMenuItemClickListener(item -> {
                if (item.getItemId() == R.id.setting) {
                    Screens.showCustomScreen(mActivity, SettingsActivity.class);
                }
                return false;
            });
        } catch (Exception e) {
            Utils.getErrors(e);
        }
        mainContainer = findViewById(R.id.mainContainer);
        imgChannel = findViewById(R.id.imgChannel);
        txtChannelName = findViewById(R.id.txtChannelName);
        txtChannelCount = findViewById(R.id.txtChannelCount);
        youTubeView = findViewById(R.id.youtubeView);
        // The player stays hidden until openVideo finds a YouTube channel.
        youTubeView.setVisibility(View.GONE);
        niceSpinner = findViewById(R.id.nice_spinner);
        dataset = new LinkedList<>();
        // Switching links replays through openVideo, which reads the newly selected index; nothing
        // happens before the first channel has loaded.
        niceSpinner.setOnSpinnerItemSelectedListener((parent, view, position, id) -> {
            if (obj != null) {
                openVideo();
            }
        });
        // Tapping the channel image relaunches this activity as a cleared top screen, which
        // reloads everything from scratch.
        imgChannel.setOnClickListener(view -> Screens.showClearTopScreen(mActivity, MainActivityOrg.class));
    }

    private void requestAction() {
        try {
            showFailedView(false, "");
            showNoItemView(false);
            // Posting defers the request to a later message, after the views reset above have been
            // applied.
            new Handler().postDelayed(this::callAPIRequest, 1);
        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }

    private void callAPIRequest() {
        try {
            Call<CallbackChannel> callbackCall = RestAdapter.createAPI(mActivity).getSingleChannel(Utils.getAPIKey(mActivity));
            callbackCall.enqueue(new Callback<CallbackChannel>() {
                @Override
                public void onResponse(Call<CallbackChannel> call, Response<CallbackChannel> response) {
                    CallbackChannel resp = response.body();
                    // A status of "0" marks success; any other status or an empty body is handled
                    // the same as a network failure.
                    if (resp != null && resp.status.equals("0")) {
                        showAPIResult(resp.posts);
                    } else {
                        onFailRequest();
                    }
                }

                @Override
                public void onFailure(Call<CallbackChannel> call, Throwable t) {
                    // Cancelled calls produce no error view.
                    if (!call.isCanceled()) {
                        onFailRequest();
                    }
                }
            });
        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }

    private void showAPIResult(final List<Channel> items) {
        try {
            // An empty list shows the no-item view; a null list throws and the outer catch logs
            // it.
            if (items.size() == 0) {
                showNoItemView(true);
            } else {
                try {
                    // Only the first channel is used; the spinner is filled before openVideo
                    // because openVideo reads its selected index.
                    obj = items.get(0);
                    loadSpinnerData();
                    openVideo();
                } catch (Exception e) {
                    Utils.getErrors(e);
                }
            }
        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }

    private void setYouTubeConfig() {
        try {
            // Keeps the screen orientation and mAutoRotation in step with fullscreen changes made
            // from the player's own controls.
            myPlayer.setOnFullscreenListener(isFullscreen -> {
                if (isFullscreen) {
                    setRequestedOrientation(LANDSCAPE_ORIENTATION);
                    mAutoRotation = true;
                } else {
                    setRequestedOrientation(PORTRAIT_ORIENTATION);
                    mAutoRotation = false;
                }
            });
            // With the saved fullscreen preference on, the player goes fullscreen at once and also
            // enters fullscreen whenever the device is in landscape.
            if (isFullscreen) {
                mAutoRotation = true;
                myPlayer.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE);
                myPlayer.setFullscreen(true);
            }
            myPlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                @Override
                public void onLoading() {
                }

                @Override
                public void onLoaded(String videoId) {
                    // Once a video has loaded, the channel image is set again with the loaded
                    // video id; openVideo first sets it with an empty id.
                    Utils.setChannelImageView(mActivity, obj, videoId, imgChannel);
                }

                @Override
                public void onAdStarted() {
                }

                @Override
                public void onVideoStarted() {
                }

                @Override
                public void onVideoEnded() {
                }

                @Override
                public void onError(YouTubePlayer.ErrorReason reason) {
                }
            });
            // Links typed "list" (in any case) load as playlists; every other type loads as a
            // single video, and loading also starts playback.
            if (strType.equalsIgnoreCase("list")) {
                myPlayer.loadPlaylist(strVideoId);
            } else {
                myPlayer.loadVideo(strVideoId);
            }
        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }

    public void openVideo() {
        try {
            // Hidden first, so a non-YouTube channel leaves no player on screen.
            youTubeView.setVisibility(View.GONE);
            txtChannelName.setText(obj.channel_name);
            // Example: the first call with totalCount -1 and total_count 120 shows 120. If the
            // count API later sets 121, later calls keep 121 rather than resetting to the channel
            // value.
            if (totalCount <= 0) {
                totalCount = obj.total_count;
            }
            txtChannelCount.setText(Utils.Format(totalCount));
            try {
                Utils.setChannelImageView(mActivity, obj, "", imgChannel);
            } catch (Exception e) {
                Utils.getErrors(e);
            }
            if (obj.channel_type.equalsIgnoreCase("YouTube")) {
                try {
                    setImmersionBarTheme();
                    // Spinner index 0 picks the first video id and type, and any other index picks
                    // the second; ids are trimmed before use.
                    strVideoId = (niceSpinner.getSelectedIndex() == 0) ? obj.channel_video_id.trim() : obj.channel_video_id_two.trim();
                    strType = (niceSpinner.getSelectedIndex() == 0) ? obj.channel_type_1 : obj.channel_type_2;
                    youTubeView.setVisibility(View.VISIBLE);
                    // The player is initialized once, and onInitializationSuccess then runs
                    // setYouTubeConfig; later link switches reuse the existing player and
                    // reconfigure it directly.
                    if (myPlayer == null) {
                        youTubeView.initialize(SessionManager.get().getSettingModel().getYoutube_dev_api(), this);
                    } else {
                        setYouTubeConfig();
                    }
                } catch (Exception e) {
                    Utils.getErrors(e);
                }
            }
        } catch (Exception e) {
            Utils.getErrors(e);
        } finally {
            // Runs in finally, so each openVideo call reports a view even when the display or
            // player setup threw.
            insertLinkCount();
        }
    }

    private void loadSpinnerData() {
        try {
            // Clearing first keeps the list at two entries across reloads.
            dataset.clear();
            dataset.add(obj.link1_label);
            dataset.add(obj.link2_label);
            niceSpinner.attachDataSource(dataset);
        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }

    private void onFailRequest() {
        try {
            // A reachable server with an empty or rejected response shows the no-item view; only a
            // missing connection shows the failed view with the offline message.
            if (Utils.isOnline(mActivity)) {
                showNoItemView(true);
            } else {
                showFailedView(true, getString(R.string.no_internet_text));
            }
        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }

    private void showFailedView(boolean show, String message) {
        try {
            View lay_failed = findViewById(R.id.layoutFailed);
            TextView tv_message = findViewById(R.id.failedMessage);
            tv_message.setText(message);
            if (show) {
                mainContainer.setVisibility(View.GONE);
                lay_failed.setVisibility(View.VISIBLE);
            } else {
                mainContainer.setVisibility(View.VISIBLE);
                lay_failed.setVisibility(View.GONE);
            }
            // The retry tap waits 250 ms before requesting again; the listener is registered again
            // on every call and replaces the previous one.
            findViewById(R.id.layoutNoConnection).setOnClickListener(view -> new Handler().postDelayed(this::requestAction, 250));
        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }

    private void showNoItemView(boolean show) {
        try {
            View lay_no_item = findViewById(R.id.layoutNoItem);
            TextView tv_message = findViewById(R.id.noItemMessage);
            tv_message.setText(R.string.no_post_found);
            if (show) {
                mainContainer.setVisibility(View.GONE);
                lay_no_item.setVisibility(View.VISIBLE);
            } else {
                mainContainer.setVisibility(View.VISIBLE);
                lay_no_item.setVisibility(View.GONE);
            }
            // Retry from the no-item view requests again immediately.
            findViewById(R.id.layoutNoItemFound).setOnClickListener(view -> requestAction());
        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }

    /**
     * Reports one view of the selected link to the server from a background task, then writes the
     * count into the header.
     */
    private void insertLinkCount() {
        BaseTask task = new BaseTask() {

            @Override
            public void setUiForLoading() {
                super.setUiForLoading();
            }

            @Override
            public Object call() {
                try {
                    ApiInterface anInterface = RestAdapter.createAPI(mActivity);
                    Call<CallbackUser> callbackCall;
                    // The two flags mark which link was watched: (1, 0) for the first spinner
                    // entry and (0, 1) for the second, with the channel type alongside.
                    callbackCall = (niceSpinner.getSelectedIndex() == 0) ? anInterface.insertLinkCount(Utils.getAPIKey(mActivity), 1, 0, obj.channel_type) : anInterface.insertLinkCount(Utils.getAPIKey(mActivity), 0, 1, obj.channel_type);
                    callbackCall.enqueue(new Callback<CallbackUser>() {
                        @Override
                        public void onResponse(Call<CallbackUser> call, Response<CallbackUser> response) {
                            CallbackUser resp = response.body();
                            if (resp != null && resp.status.equals("0")) {
                                totalCount = resp.data.total_count;
                            }
                        }

                        @Override
                        public void onFailure(Call<CallbackUser> call, Throwable t) {
                        }
                    });
                } catch (Exception e) {
                    Utils.getErrors(e);
                }
                // The request is only enqueued here, so the returned value is the count held at
                // this moment. The response updates totalCount later, and that value appears on
                // the next openVideo or count report.
                return totalCount;
            }

            @Override
            public void setDataAfterLoading(Object result) {
                // call returns totalCount as a boxed int, so this cast unboxes it.
                txtChannelCount.setText(Utils.Format((int) result));
            }
        };
        TaskRunner mRunner = new TaskRunner();
        mRunner.executeAsync(task);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // The bottom ad area is hidden in landscape and shown again otherwise; errors here are
            // ignored.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                findViewById(R.id.adsBottomView).setVisibility(View.GONE);
            } else {
                findViewById(R.id.adsBottomView).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
        try {
            // Rotation drives the player's fullscreen state and mAutoRotation: landscape turns
            // both on, portrait turns both off, and other orientations change neither.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (myPlayer != null) {
                    mAutoRotation = true;
                    myPlayer.setFullscreen(true);
                }
            }
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (myPlayer != null) {
                    mAutoRotation = false;
                    myPlayer.setFullscreen(false);
                }
            }
        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        exitApp();
    }

    private void exitApp() {
        try {
            // Two presses within 2000 ms close the activity. Example: with exitTime 0, a press at
            // 10000 ms shows the prompt and stores 10000; a press at 11500 ms finishes, while one
            // at 12500 ms prompts again.
            if (System.currentTimeMillis() - exitTime > 2000) {
                try {
                    if (obj.channel_type.equalsIgnoreCase("YouTube")) {
                        // A fullscreen YouTube player takes the press by leaving fullscreen,
                        // without updating exitTime, so exiting still needs the confirmation. If
                        // obj is null this check throws, the error is logged, and the prompt is
                        // shown.
                        if (myPlayer != null && mAutoRotation) {
                            mAutoRotation = false;
                            myPlayer.setFullscreen(false);
                            return;
                        }
                    }
                } catch (Exception e) {
                    Utils.getErrors(e);
                }
                try {
                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.press_again_to_exit), Snackbar.LENGTH_LONG);
                    TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
                    tv.setTextColor(Color.YELLOW);
                    snackbar.show();
                } catch (Exception e) {
                    Utils.getErrors(e);
                    Toast.makeText(this, getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
                }
                // Set after either the snackbar or the toast fallback, which starts the two-second
                // window.
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        myPlayer = player;
        // A restored player keeps its earlier state, so it is configured only after a fresh
        // initialization.
        if (!wasRestored) {
            try {
                setYouTubeConfig();
            } catch (Exception e) {
                Utils.getErrors(e);
            }
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        // Recoverable errors show the library's dialog, whose result returns through
        // onActivityResult with RECOVERY_REQUEST; other errors show a toast.
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_REQUEST).show();
        } else {
            Toast.makeText(this, getResources().getString(R.string.error_player), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the recovery dialog returns, initialization is retried with the same key whatever
        // the result code; errors are ignored.
        if (requestCode == RECOVERY_REQUEST) {
            try {
                getYouTubePlayerProvider().initialize(SessionManager.get().getSettingModel().getYoutube_dev_api(), this);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The player view itself serves as the provider used for the retry.
     */
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return youTubeView;
    }

}
