/*
 * Loads one live channel from the server and plays it in one of three players, chosen by the
 * channel's type: ExoPlayer for "Streaming", the YouTube player for "YouTube", and a WebView for
 * any other type. onCreate binds the views, then requestAction posts callAPIRequest, whose result
 * flows through showAPIResult into loadSpinnerData and openVideo; picking the other spinner entry
 * re-enters openVideo. Each openVideo ends by sending a link-count update through insertLinkCount,
 * and the total it stores feeds the count label. Fullscreen state is kept per player (window flags
 * via hideShowOtherComponent, mAutoRotation, isWebViewFullScreen), and exitApp reads it to decide
 * what Back does. A settings request runs alongside and may raise an update prompt through
 * dataHandler.
 */
package com.branetor.tv.activities;

import static com.branetor.tv.utils.Utils.getAPIKey;
import static com.branetor.tv.utils.Utils.getErrors;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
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
import com.branetor.tv.managers.TrackSelectionDialog;
import com.branetor.tv.models.Channel;
import com.branetor.tv.models.Setting;
import com.branetor.tv.utils.Utils;
import com.branetor.tv.views.spinner.NiceSpinner;
import com.branetor.tv.views.webview.VideoEnabledWebChromeClient;
import com.branetor.tv.views.webview.VideoEnabledWebView;
import com.kongzue.dialogx.dialogs.MessageDialog;

import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the YouTube initialization listener itself, so openVideo passes this to
 * YouTubePlayerView.initialize and the two callbacks near the end receive the player or the
 * failure.
 */
public class MainActivity extends BaseAppActivity implements YouTubePlayer.OnInitializedListener {

    private static final int LANDSCAPE_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    private static final int PORTRAIT_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    /**
     * Time in milliseconds when the exit prompt was last shown; starting at 0 means the first Back
     * press always passes the 2000 ms test in exitApp.
     */
    private long exitTime = 0;
    /**
     * Request code handed to the YouTube recovery error dialog in onInitializationFailure.
     */
    private final int RECOVERY_REQUEST = 101;
    /**
     * Null until onInitializationSuccess stores the player; openVideo, onConfigurationChanged and
     * exitApp all test it for null before use.
     */
    private YouTubePlayer myPlayer;
    private View mainContainer;
    private ImageView imgChannel;
    private TextView txtChannelName, txtChannelCount;
    private WebView txtDescription;
    /**
     * The channel on screen, assigned only in showAPIResult from the first list element; it stays
     * null until a successful response, which is why the spinner listener checks it.
     */
    private Channel obj;
    /**
     * Assigned only in onCreate from SessionManager; when true, each player path switches to
     * fullscreen right after it opens.
     */
    private boolean isFullscreen;
    private VideoEnabledWebView mWebView;
    private View nonVideoLayout, videoLayout;
    /**
     * -1 marks the count as unknown; openVideo copies obj.total_count only while this is 0 or
     * less, and after that only the link-count response replaces it.
     */
    private int totalCount = -1;
    private PlayerView playerView;
    private ExoPlayer simpleExoPlayer;
    private String strVideoId, strType;
    private NiceSpinner niceSpinner;
    /**
     * Holds the two link labels; spinner index 0 selects channel_url and channel_video_id, index 1
     * selects the "_two" variants.
     */
    private List<String> dataset;
    private String streamLinkPlaying;

    private DefaultTrackSelector trackSelector;
    /**
     * Stops a second tap from opening another track dialog while one is showing; the dialog's
     * dismiss listener clears it.
     */
    private boolean isShowingTrackSelectionDialog;
    /**
     * Order must match the which indices in the speed dialog handler, e.g. index 3, "1.5x", maps
     * to a rate of 1.5f.
     */
    String speed[] = {"0.25x", "0.5x", "Normal", "1.5x", "2x"};
    private VideoEnabledWebChromeClient webChromeClient;

    /**
     * Receives the message sent after Utils.requestSettingApi; only what == 1 is acted on, and
     * returning true marks every message as handled.
     */
    private final Handler dataHandler = new Handler(msg -> {
        if (msg.what == 1) {
            Setting settingModel = SessionManager.get().getSettingModel();

            // Normalises the setting to 0 or 1, so any non-zero value such as 2 counts as a forced
            // update.
            int force_update = (settingModel.getForce_update() == 0) ? 0 : 1;
            // The prompt appears only when the installed version code is below the configured one,
            // e.g. installed 12 against 14 shows it, 14 against 14 does not.
            if (Utils.getAppVersionCode(mActivity.getApplicationContext()) < settingModel.getForce_version_code()) {
                String title = settingModel.getForce_title();
                String message = settingModel.getForce_message();
                String no_button = settingModel.getForce_no_button();
                String yes_button = settingModel.getForce_yes_button();
                String appLink = settingModel.getForce_apk_link();
                // Store page built from this app's package name, used when the configured link is
                // empty.
                String appUrl = "https://play.google.com/store/apps/details?id=" + mActivity.getPackageName();

                // Not cancelable, so only its buttons close it.
                MessageDialog dialog = MessageDialog.build()
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(false);
                // In forced mode the negative button finishes the activity with a fade; otherwise
                // it only dismisses the dialog and the screen stays usable.
                if (force_update != 0) {
                    dialog.setCancelButton(no_button, (baseDialog, v) -> {
                        mActivity.finish();
                        mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        return false;
                    });
                } else {
                    dialog.setCancelButton(no_button, (baseDialog, v) -> {
                        dialog.dismiss();
                        return false;
                    });
                }
                // Opens the configured link when it is non-empty, else the store page built above.
                dialog.setOkButton(yes_button, (baseDialog, v) -> {
                    if (Utils.isEmpty(appLink)) {
                        Utils.openStore(mActivity, appUrl, true);
                    } else {
                        Utils.openStore(mActivity, appLink, true);
                    }
                    return false;
                });
                dialog.show();

            }

        }
        return true;
    });

    /**
     * Order matters: the layout must be set before initView looks up views, and initView must
     * finish before the posted channel request runs, since its result drives the spinner and
     * players. The settings request, ads and token check run independently of the channel load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        isFullscreen = SessionManager.get().isFullscreenOn();
        // Lets the device orientation move freely until a fullscreen path locks it.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        initView();
        requestAction();
        Utils.requestSettingApi(getApplicationContext(), dataHandler);
        Utils.showBannerAd(mActivity);
        Utils.loadFirstTimeInterstitialAds(mActivity);
        // The FCM token check receives the activity, not the application context used to construct
        // the helper.
        NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
        notificationUtils.checkFCMTokenUpdated(mActivity);
    }

    /**
     * Binds the views, builds a first ExoPlayer and track selector so the custom controls have a
     * player, and hides both playback surfaces until openVideo picks one.
     */
    private void initView() {
        // Toolbar setup sits in its own try so a failure there is logged and the rest of the view
        // binding still runs.
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle(R.string.lblLiveChannel);
            toolbar.inflateMenu(R.menu.menu_setting);
            toolbar.setOnMenuItemClickListener(item -> {
                int id = item.getItemId();
                if (id == R.id.setting) {
                    Screens.showCustomScreen(mActivity, SettingsActivity.class);
                }
                return false;
            });
        } catch (Exception e) {
            getErrors(e);
        }

        mainContainer = findViewById(R.id.mainContainer);
        imgChannel = findViewById(R.id.imgChannel);
        txtChannelName = findViewById(R.id.txtChannelName);
        txtChannelCount = findViewById(R.id.txtChannelCount);
        txtDescription = findViewById(R.id.txtDescription);

        mWebView = findViewById(R.id.embeddedWebView);
        nonVideoLayout = findViewById(R.id.nonVideoLayout);
        videoLayout = findViewById(R.id.videoLayout);

        playerView = findViewById(R.id.exoPlayerView);
        // This selector and player are replaced by fresh ones each time openVideo takes the
        // Streaming path.
        trackSelector = new DefaultTrackSelector(this);
        simpleExoPlayer = new ExoPlayer.Builder(this)
                .setTrackSelector(trackSelector)
                .build();
        playerView.setPlayer(simpleExoPlayer);

        // Must run after playerView is assigned, because every control button is looked up inside
        // playerView.
        exoCustomControl();
        playerView.setVisibility(View.GONE);
        // Hidden until onPageFinished shows it, so a half-loaded page is not displayed.
        mWebView.setVisibility(View.GONE);

        niceSpinner = findViewById(R.id.nice_spinner);
        dataset = new LinkedList<>();

        // Webview general settings
        mWebView.setFocusableInTouchMode(false);
        // Keeps the WebView from taking focus, in touch mode and otherwise.
        mWebView.setFocusable(false);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        // JavaScript, popups, multiple windows and DOM storage are enabled for the pages loaded in
        // this WebView.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Lets page media start without a tap, so a loaded stream can begin playing on its own.
        mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);


        // openVideo hides the WebView before loading a URL; this callback shows it once the page
        // finishes.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mWebView.setVisibility(View.VISIBLE);
            }
        });


        // Dropdown spinner
        niceSpinner.setOnSpinnerItemSelectedListener((parent, view, position, id) -> {
            // Events arriving before the first channel has loaded are ignored, since openVideo
            // reads obj throughout.
            if (obj != null) openVideo();
        });

        // Tapping the channel image passes MainActivity itself to Screens.showClearTopScreen.
        imgChannel.setOnClickListener(view -> Screens.showClearTopScreen(mActivity, MainActivity.class));

    }

    /**
     * Wires the custom controls inside playerView. Every handler reads simpleExoPlayer and
     * trackSelector at click time, so the handlers keep working after openVideo swaps in a new
     * player.
     */
    private void exoCustomControl() {
        ImageView fwd = playerView.findViewById(R.id.fwd);
        ImageView rew = playerView.findViewById(R.id.rew);
        ImageView trackView = playerView.findViewById(R.id.exo_track_selection_view);
        ImageView playspeedview = playerView.findViewById(R.id.exo_playback_speed);
        // Speed, forward and rewind buttons are hidden here, although their click handlers are
        // still attached below.
        playspeedview.setVisibility(View.GONE);
        fwd.setVisibility(View.GONE);
        rew.setVisibility(View.GONE);

        playspeedview.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle("Set Speed");
            builder.setItems(speed, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Maps the picked row to a playback rate: 0 gives 0.25, 1 gives 0.5, 2 gives
                    // 1.0, 3 gives 1.5 and 4 gives 2.0.
                    if (which == 0) {
                        simpleExoPlayer.setPlaybackParameters(new PlaybackParameters(0.25f));
                    }
                    if (which == 1) {
                        simpleExoPlayer.setPlaybackParameters(new PlaybackParameters(0.5f));
                    }
                    if (which == 2) {
                        simpleExoPlayer.setPlaybackParameters(new PlaybackParameters(1.0f));
                    }
                    if (which == 3) {
                        simpleExoPlayer.setPlaybackParameters(new PlaybackParameters(1.5f));
                    }
                    if (which == 4) {
                        simpleExoPlayer.setPlaybackParameters(new PlaybackParameters(2f));
                    }
                }
            });
            builder.show();
        });


        // Jumps ten seconds ahead from the current position, e.g. 65 000 ms becomes 75 000 ms.
        fwd.setOnClickListener(v -> simpleExoPlayer.seekTo(simpleExoPlayer.getCurrentPosition() + 10000));

        rew.setOnClickListener(v -> {
            // Clamps the ten-second rewind at zero: from 4 000 ms the target would be -6 000, so
            // it seeks to 0; from 30 000 ms it seeks to 20 000.
            if (simpleExoPlayer.getCurrentPosition() - 10000 < 0) {
                simpleExoPlayer.seekTo(0);
            } else {
                simpleExoPlayer.seekTo(simpleExoPlayer.getCurrentPosition() - 10000);
            }
        });
        ImageView fullscreen = playerView.findViewById(R.id.fullscreen);
        // Toggles by the current orientation: portrait enters fullscreen by hiding the other
        // views, landscape restores them.
        fullscreen.setOnClickListener(v -> {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                hideShowOtherComponent(View.GONE);
            } else {
                hideShowOtherComponent(View.VISIBLE);
            }
        });

        // These buttons are found in the activity layout rather than in playerView, and they
        // control whichever player the field holds when tapped.
        findViewById(R.id.exo_play).setOnClickListener(v -> simpleExoPlayer.play());
        findViewById(R.id.exo_pause).setOnClickListener(v -> simpleExoPlayer.pause());

        trackView.setOnClickListener(v -> {
            // Opens the dialog only when none is showing and the selector reports it has tracks to
            // offer.
            if (!isShowingTrackSelectionDialog && TrackSelectionDialog.willHaveContent(trackSelector)) {
                isShowingTrackSelectionDialog = true;
                TrackSelectionDialog trackSelectionDialog =
                        TrackSelectionDialog.createForTrackSelector(
                                trackSelector, /* onDismissListener= */ dismissedDialog -> isShowingTrackSelectionDialog = false);
                trackSelectionDialog.show(((AppCompatActivity) mActivity).getSupportFragmentManager(), /* tag= */ "null");
            }

        });
    }

    /**
     * Resets both error views, which also makes mainContainer visible, then posts callAPIRequest
     * to run after a 1 ms delay; the retry taps in the error views call this again.
     */
    private void requestAction() {
        try {
            showFailedView(false, "");
            showNoItemView(false);
            new Handler().postDelayed(this::callAPIRequest, 1);
        } catch (Exception e) {
            getErrors(e);
        }

    }

    /**
     * Requests the single channel with the app's API key. A body whose status is "0" goes to
     * showAPIResult, while a null body or any other status goes to onFailRequest.
     */
    private void callAPIRequest() {
        try {
            ApiInterface apiService = RestAdapter.createAPI(mActivity);
            Call<CallbackChannel> callbackCall = apiService.getSingleChannel(getAPIKey(mActivity));
            callbackCall.enqueue(new Callback<CallbackChannel>() {
                @Override
                public void onResponse(Call<CallbackChannel> call, Response<CallbackChannel> response) {
                    CallbackChannel resp = response.body();
                    if (resp != null && resp.status.equals("0")) {
                        showAPIResult(resp.posts);
                    } else {
                        onFailRequest();
                    }
                }

                @Override
                public void onFailure(Call<CallbackChannel> call, Throwable t) {
                    // A cancelled call shows no error view; any other network failure does.
                    if (!call.isCanceled()) onFailRequest();
                }
            });
        } catch (Exception e) {
            getErrors(e);
        }
    }

    /**
     * Only the first channel is used, and an empty list shows the no-item view. A null list throws
     * inside the try and is logged by getErrors, leaving the screen as it was.
     */
    private void showAPIResult(List<Channel> channelList) {
        try {
            if (channelList.size() == 0) {
                showNoItemView(true);
            } else {

                try {
                    // obj must be set before loadSpinnerData and openVideo run, since both read
                    // it.
                    obj = channelList.get(0);
                    loadSpinnerData();
                    openVideo();
                } catch (Exception e) {
                    getErrors(e);

                }
            }
        } catch (Exception e) {
            getErrors(e);
        }
    }

    /**
     * Requires myPlayer, strVideoId and strType to be set; it is called from openVideo once the
     * player exists and from onInitializationSuccess on first setup.
     */
    private void setYouTubeConfig() {
        try {
            // Set fullscreen callback
            myPlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                @Override
                public void onFullscreen(boolean isFullscreen) {
                    // Locks orientation to match the player's fullscreen state and records it in
                    // mAutoRotation, which exitApp and onConfigurationChanged read.
                    if (isFullscreen) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        mAutoRotation = true;
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                        mAutoRotation = false;
                    }
                }
            });
            // With the fullscreen preference on, the custom-layout flag is added and the player
            // enters fullscreen straight away.
            if (isFullscreen) {
                mAutoRotation = true;
                myPlayer.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);
                myPlayer.setFullscreen(true);
            }
            myPlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                @Override
                public void onLoading() {

                }

                @Override
                public void onLoaded(String s) {
                    // Once a video loads, the channel image is set again using the loaded id s.
                    Utils.setChannelImageView(mActivity, obj, s, imgChannel);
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
                public void onError(YouTubePlayer.ErrorReason errorReason) {

                }
            });
            // A type of "list", in any letter case, loads strVideoId as a playlist; anything else
            // loads it as a single video.
            if (strType.equalsIgnoreCase("list")) {
                myPlayer.loadPlaylist(strVideoId);
            } else {
                myPlayer.loadVideo(strVideoId);
            }
        } catch (Exception e) {
            getErrors(e);
        }
    }

    /**
     * Picks the link by spinner index, hides every surface, fills the channel labels, then starts
     * one player chosen by channel_type. The finally block sends the link-count update on every
     * call, including the early return on first YouTube setup and calls that throw.
     */
    public void openVideo() {
        try {

            // Index 0 uses channel_url and any other index uses channel_url_two, both trimmed of
            // surrounding spaces.
            streamLinkPlaying = (niceSpinner.getSelectedIndex() == 0) ? obj.channel_url.trim() : obj.channel_url_two.trim();
            nonVideoLayout.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
            playerView.setVisibility(View.GONE);
            mWebView.setVisibility(View.GONE);

            txtChannelName.setText(obj.channel_name);
            // On the first call totalCount is -1, so a channel total of 250 is copied in; later
            // calls keep the stored value.
            if (totalCount <= 0) {
                totalCount = obj.total_count;
            }
            txtChannelCount.setText(Utils.Format(totalCount));
            Utils.setDescriptionWebView(mActivity, obj, txtDescription);

            try {
                Utils.setChannelImageView(mActivity, obj, "", imgChannel);
            } catch (Exception e) {
                getErrors(e);
            }


            // Type matching ignores case; "Streaming" and "YouTube" have their own players and any
            // other value loads in the WebView.
            if (obj.channel_type.equalsIgnoreCase("Streaming")) {
                this.setImmersionBarTheme();
                // The old player is released, playing or not. A fresh player and track
                // selector then replace the fields. The control click handlers read
                // simpleExoPlayer and trackSelector when clicked, so they drive the new instance.
                releasePlayer();
                playerView = findViewById(R.id.exoPlayerView);
                playerView.setVisibility(View.VISIBLE);
                trackSelector = new DefaultTrackSelector(this);
                simpleExoPlayer = new ExoPlayer.Builder(this)
                        .setTrackSelector(trackSelector)
                        .build();

                MediaItem mediaItem = MediaItem.fromUri(streamLinkPlaying);
                simpleExoPlayer.addMediaItem(mediaItem);
                simpleExoPlayer.prepare();
                // Passing true hands audio focus handling to the player.
                simpleExoPlayer.setAudioAttributes(AudioAttributes.DEFAULT, true);
                // Playback starts by itself once preparation completes.
                simpleExoPlayer.setPlayWhenReady(true);
                playerView.setPlayer(simpleExoPlayer);
                simpleExoPlayer.addListener(new Player.Listener() {
                    @Override
                    public void onPlaybackStateChanged(int state) {
                    }
                });


                playerView.setControllerVisibilityListener(visibility -> {
                });
                // Applies the fullscreen preference as soon as the stream is set up.
                if (isFullscreen) {
                    hideShowOtherComponent(View.GONE);
                } else {
                    hideShowOtherComponent(View.VISIBLE);
                }


            } else if (obj.channel_type.equalsIgnoreCase("YouTube")) {
                try {
                    this.setImmersionBarTheme();
                    // Uses the same index rule as the stream link: index 0 picks channel_video_id
                    // and channel_type_1, otherwise the second pair.
                    strVideoId = (niceSpinner.getSelectedIndex() == 0) ? obj.channel_video_id.trim() : obj.channel_video_id_two.trim();
                    strType = (niceSpinner.getSelectedIndex() == 0) ? obj.channel_type_1 : obj.channel_type_2;
                    // Before the YouTube player finishes initialising, only the id and type are
                    // stored and the player is initialised. onInitializationSuccess then calls
                    // setYouTubeConfig() with these values.
                    YouTubePlayerView youTubeView = findViewById(R.id.youtubeView);
                    youTubeView.setVisibility(View.VISIBLE);
                    // The first YouTube open only starts initialization with the developer key
                    // from settings and returns; later opens reuse myPlayer and configure it
                    // directly.
                    if (null == myPlayer) {
                        youTubeView.initialize(SessionManager.get().getSettingModel().getYoutube_dev_api(), this);
                        return;
                    }
                    setYouTubeConfig();
                } catch (Exception e) {
                    getErrors(e);
                }
            } else {

                // Both layouts become visible for the WebView path; they are handed to the chrome
                // client with a freshly inflated loading view.
                nonVideoLayout.setVisibility(View.VISIBLE);
                videoLayout.setVisibility(View.VISIBLE);

                View nonVideoLayoutwv = findViewById(R.id.nonVideoLayout);
                ViewGroup videoLayoutwv = findViewById(R.id.videoLayout);
                View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);

                // A new chrome client is created on every WebView open, replacing the previous one
                // on mWebView.
                webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayoutwv, videoLayoutwv, loadingView, mWebView) {

                    @Override
                    public void onProgressChanged(WebView webview, int percentComplete) {
                    }
                };
                // Registers fullscreenCallback as the client's fullscreen toggle handler, so its
                // state stays in step with isWebViewFullScreen.
                webChromeClient.setOnToggledFullscreen(fullscreenCallback);
                mWebView.setWebChromeClient(webChromeClient);
                mWebView.loadUrl(streamLinkPlaying);
                // With the fullscreen preference on, fullscreen is entered directly rather than
                // waiting for the page.
                if (isFullscreen){
                    fullscreenCallback.toggledFullscreen(true);
                }

            }


        } catch (Exception e) {
            getErrors(e);
        }finally {
            insertLinkCount();
        }
    }

    /**
     * GONE means fullscreen: hides the app bar, top and description views, fills by height, locks
     * landscape, sets fullscreen and keep-screen-on flags and hides the system bars. Any other
     * value reverses each step and frees orientation. Used by the ExoPlayer path, its fullscreen
     * button and exitApp.
     */
    private void hideShowOtherComponent(int visible) {
        try {
            findViewById(R.id.appbar).setVisibility(visible);
            findViewById(R.id.topLayout).setVisibility(visible);
            findViewById(R.id.descriptionLayout).setVisibility(visible);
        } catch (Exception e) {
            getErrors(e);
        }
        // Only GONE counts as fullscreen, so VISIBLE or INVISIBLE both take the restore branch.
        boolean fullscreen = (visible == View.GONE);
        try {
            if (fullscreen) {
                // Fixed height fits the video to screen height in landscape; the restore branch
                // uses fixed width for portrait.
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                getWindow().setAttributes(attrs);
                // Sticky immersive mode hides the status and navigation bars, which reappear
                // briefly on a swipe.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
                // The no-limits layout flag is added only on Android 9 (P) and later, applied with
                // a second setAttributes call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    attrs.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                    getWindow().setAttributes(attrs);
                }
            } else {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                // Clearing with &= ~ removes only these bits and leaves other window flags as they
                // were.
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                getWindow().setAttributes(attrs);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                    getWindow().setAttributes(attrs);
                }
            }

        } catch (Exception e) {
            getErrors(e);
        }
    }

    /**
     * Rebuilds the spinner from scratch with the channel's two labels, so it always has exactly
     * two entries, index 0 and 1. The untrimmed channel_url set here is overwritten when openVideo
     * runs next.
     */
    private void loadSpinnerData() {
        streamLinkPlaying = obj.channel_url;
        try {
            dataset.clear();
            dataset.add(obj.link1_label);
            dataset.add(obj.link2_label);
            niceSpinner.attachDataSource(dataset);
        } catch (Exception e) {
            getErrors(e);
        }
    }

    /**
     * A failure while online shows the no-item view; a failure while offline shows the failed view
     * with the no-internet text.
     */
    private void onFailRequest() {
        try {
            if (Utils.isOnline(mActivity)) {
                showNoItemView(true);
            } else {
                showFailedView(true, getString(R.string.no_internet_text));
            }
        } catch (Exception e) {
            getErrors(e);
        }
    }

    /**
     * Swaps between mainContainer and the failed layout. Each call sets the retry listener again,
     * replacing the last one, and a tap re-runs requestAction after 250 ms.
     */
    private void showFailedView(boolean show, String message) {
        try {
            View lyt_failed = findViewById(R.id.layoutFailed);
            ((TextView) findViewById(R.id.failedMessage)).setText(message);
            if (show) {
                mainContainer.setVisibility(View.GONE);
                lyt_failed.setVisibility(View.VISIBLE);
            } else {
                mainContainer.setVisibility(View.VISIBLE);
                lyt_failed.setVisibility(View.GONE);
            }
            findViewById(R.id.layoutNoConnection).setOnClickListener(view -> new Handler().postDelayed(this::requestAction, 250));
        } catch (Exception e) {
            getErrors(e);
        }
    }

    /**
     * Same swap as showFailedView but for the no-item layout; its retry tap calls requestAction at
     * once.
     */
    private void showNoItemView(boolean show) {
        try {
            View lyt_no_item = findViewById(R.id.layoutNoItem);
            ((TextView) findViewById(R.id.noItemMessage)).setText(R.string.no_post_found);
            if (show) {
                mainContainer.setVisibility(View.GONE);
                lyt_no_item.setVisibility(View.VISIBLE);
            } else {
                mainContainer.setVisibility(View.VISIBLE);
                lyt_no_item.setVisibility(View.GONE);
            }
            findViewById(R.id.layoutNoItemFound).setOnClickListener(view -> requestAction());
        } catch (Exception e) {
            getErrors(e);
        }
    }

    /**
     * The network call inside call() is enqueued and returns at once, so call() hands back the
     * totalCount held before this update. When the response arrives it only stores the new total,
     * which the label shows on a later openVideo or count update.
     */
    private void insertLinkCount() {
        BaseTask updateTask = new BaseTask() {
            @Override
            public void setUiForLoading() {
                super.setUiForLoading();
            }

            @Override
            public Object call() {
                try {
                    ApiInterface apiService = RestAdapter.createAPI(mActivity);
                    Call<CallbackUser> callbackCall;
                    // Sends 1,0 when the first link is selected and 0,1 for the second, along with
                    // the channel type.
                    if (niceSpinner.getSelectedIndex() == 0) {
                        callbackCall = apiService.insertLinkCount(getAPIKey(mActivity), 1, 0, obj.channel_type);
                    } else {
                        callbackCall = apiService.insertLinkCount(getAPIKey(mActivity), 0, 1, obj.channel_type);
                    }
                    callbackCall.enqueue(new Callback<CallbackUser>() {
                        @Override
                        public void onResponse(Call<CallbackUser> call, Response<CallbackUser> response) {
                            CallbackUser resp = response.body();
                            // Only a body with status "0" replaces the stored total; failures and
                            // other statuses leave it unchanged.
                            if (resp != null && resp.status.equals("0")) {
                                totalCount = resp.data.total_count;
                            }
                        }

                        @Override
                        public void onFailure(Call<CallbackUser> call, Throwable t) {
                        }
                    });
                } catch (Exception e) {
                    getErrors(e);
                }
                return totalCount;
            }

            @Override
            public void setDataAfterLoading(Object result) {
                // result is totalCount boxed by call(), so the cast to Integer holds.
                txtChannelCount.setText(Utils.Format((Integer) result));
            }
        };
        TaskRunner run = new TaskRunner();
        run.executeAsync(updateTask);

    }


    /**
     * Hides the bottom ad in landscape and shows it in portrait, then keeps the YouTube player's
     * fullscreen state and mAutoRotation in line with the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        try {
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Any exception while toggling the ad view is ignored without logging.
                findViewById(R.id.adsBottomView).setVisibility(View.GONE);
            } else {
                findViewById(R.id.adsBottomView).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }

        try {
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && myPlayer != null) {
                mAutoRotation = true;
                myPlayer.setFullscreen(true);

            }
            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT && myPlayer != null) {
                mAutoRotation = false;
                myPlayer.setFullscreen(false);

            }


        } catch (Exception e) {
            getErrors(e);
        }
    }

    /**
     * Releases the player and clears both player fields; a second call finds the field null and
     * does nothing.
     */
    protected void releasePlayer() {
        try {
            if (simpleExoPlayer != null) {
                simpleExoPlayer.release();
                simpleExoPlayer = null;
                trackSelector = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The ExoPlayer is released after the superclass teardown, whichever player path was used.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
        try {
            if (mWebView != null) {
                mWebView.loadUrl("");
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        // Every Back press goes through exitApp's fullscreen and double-press handling.
        exitApp();
    }

    /**
     * True while the YouTube player is fullscreen; set by its fullscreen listener,
     * setYouTubeConfig and onConfigurationChanged, and read by exitApp to leave fullscreen before
     * exiting.
     */
    private boolean mAutoRotation = false;
    /**
     * A press more than 2000 ms after the last prompt first tries to leave fullscreen or go back
     * in the page; if none applies it shows the prompt and records the time. A press within 2000
     * ms finishes, e.g. prompt at 10 000 and press at 11 500 finishes, press at 12 500 prompts
     * again.
     */
    private void exitApp() {
        try {
            if (System.currentTimeMillis() - this.exitTime > 2000) {
                try {
                    // Before a channel loads obj is null; the exception is logged and the press
                    // falls through to the exit prompt.
                    if (obj.channel_type.equalsIgnoreCase("Streaming")) {
                        // A Streaming channel in landscape returns to the normal layout instead of
                        // prompting.
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            hideShowOtherComponent(View.VISIBLE);
                            return;
                        }
                    } else if (obj.channel_type.equalsIgnoreCase("YouTube")) {
                        if (myPlayer != null && mAutoRotation) {
                            mAutoRotation = false;
                            myPlayer.setFullscreen(false);
                            return;
                        }
                    } else {
                        // For the WebView, fullscreen is left first, then the chrome client gets
                        // the press, then page history is tried, before the exit prompt.
                        if (isWebViewFullScreen) {
                            fullscreenCallback.toggledFullscreen(false);
                            return;
                        }
                        // Notify the VideoEnabledWebChromeClient, and handle it ourselves if it doesn't handle it
                        if (webChromeClient.onBackPressed()) return;

                        if (mWebView.canGoBack()) {
                            mWebView.goBack();
                            return;
                        }
                    }
                } catch (Exception e) {
                    getErrors(e);
                }

                try {
                    // The prompt uses a Snackbar with yellow text; if building it throws, a Toast
                    // shows the same message.
                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.press_again_to_exit), Snackbar.LENGTH_LONG);
                    TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.YELLOW);
                    snackbar.show();
                } catch (Exception e) {
                    getErrors(e);
                    Toast.makeText(this, getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
                }
                // Recorded only when the prompt is shown, so presses that leave fullscreen or
                // navigate back never arm the exit.
                this.exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
        } catch (Exception e) {
            getErrors(e);
        }
    }

    /**
     * Mirrors the last value passed to fullscreenCallback.toggledFullscreen.
     */
    private boolean isWebViewFullScreen = false;
    /**
     * WebView counterpart of hideShowOtherComponent: it toggles the same views, orientation,
     * window flags and system bars, but never touches playerView's resize mode.
     */
    final VideoEnabledWebChromeClient.ToggledFullscreenCallback fullscreenCallback = new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {

        // Shadows the activity method of the same name, so calls inside this callback change only
        // the three views.
        private void hideShowOtherComponent(int visibility) {
            findViewById(R.id.appbar).setVisibility(visibility);
            findViewById(R.id.topLayout).setVisibility(visibility);
            findViewById(R.id.descriptionLayout).setVisibility(visibility);
        }

        @Override
        public void toggledFullscreen(boolean fullscreen) {
            // Stored first so exitApp can tell whether Back should leave WebView fullscreen.
            isWebViewFullScreen = fullscreen;
            if (fullscreen) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                getWindow().setAttributes(attrs);

                hideShowOtherComponent(View.GONE);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    attrs.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                    getWindow().setAttributes(attrs);
                }
            } else {
                // Releases the landscape lock before the hidden views return.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                hideShowOtherComponent(View.VISIBLE);

                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                getWindow().setAttributes(attrs);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                    getWindow().setAttributes(attrs);
                }
            }

        }


    };


    /**
     * Stores the player for later openVideo calls. When wasRestored is true the player carries its
     * earlier state, so setYouTubeConfig is skipped.
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        myPlayer = youTubePlayer;
        if (!wasRestored) {
            try {
                setYouTubeConfig();
            } catch (Exception e) {
                getErrors(e);
            }

        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // Recoverable errors show the YouTube library's own dialog; anything else shows a toast.
        if (result.isUserRecoverableError()) {
            result.getErrorDialog(this, RECOVERY_REQUEST).show();
        } else {
            Toast.makeText(this, getResources().getString(R.string.error_player), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        super.onActivityResult(request, response, data);

    }


    /**
     * Resumes the ExoPlayer if one exists, whether or not it was playing before the pause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (simpleExoPlayer != null) {
                simpleExoPlayer.play();
            }
        } catch (Exception e) {
            getErrors(e);
        }
    }

    /**
     * Pauses only a player that is playing, leaving an already paused one alone.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (simpleExoPlayer != null && simpleExoPlayer.isPlaying()) {
                simpleExoPlayer.pause();
            }
        } catch (Exception e) {
            getErrors(e);
        }
    }
}
