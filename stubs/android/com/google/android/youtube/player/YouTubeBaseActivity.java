// Stand-in for the YouTube Android Player API, which no registry serves: only what the app calls.
package com.google.android.youtube.player;

import android.app.Activity;

/** Stand-in: the activity that hosts a YouTubePlayerView. */
public class YouTubeBaseActivity extends Activity {
}
