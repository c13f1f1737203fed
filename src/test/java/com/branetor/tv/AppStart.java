/*
 * Drives one activity under Robolectric as a scripted session. start() builds the screen named by
 * a system property and applies each step through the current controller. After every step, show()
 * drains the main looper and prints what collect() finds in a depth-first walk of the view tree.
 * The controller field is the only shared state, and id() and view() resolve names against
 * whatever activity it holds now, so after "next" or "restart" they address the new screen. The
 * final decor view is drawn into a bitmap and saved as a PNG.
 */
package com.branetor.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.branetor.tv.views.spinner.NiceSpinner;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * The app's start here (not a test: CI's run leaves it out). It starts -Dactivity (default
 * MainActivity) against the server at R.string.server_url, runs -Dsteps (';'-separated: type ID TEXT,
 * click ID, select ID INDEX, menu ID, back, rotate, restart, next), and after each prints the
 * visible texts; the last screen goes to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Only "next" replaces this with a controller for the started activity; "restart" and "rotate"
     * keep it, so controller.get() is read again at each step.
     */
    private ActivityController<? extends Activity> controller;

    @Test
    public void start() throws Exception {
        // The simple name is joined to the activities package, so an unknown name throws
        // ClassNotFoundException and a class that is not an activity fails in asSubclass.
        Class<?> screen = Class.forName("com.branetor.tv.activities." + System.getProperty("activity", "MainActivity"));
        controller = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup();
        show("start " + screen.getSimpleName());
        // An unset property splits to a single empty string, and ";;" yields empty pieces; both
        // are skipped below, so a run with no steps still prints the start screen and takes the
        // screenshot.
        for (String step : System.getProperty("steps", "").split(";")) {
            // The limit of 3 keeps spaces inside TEXT: "type txtEmail ann b" gives ["type",
            // "txtEmail", "ann b"].
            String[] words = step.trim().split(" ", 3);
            if (words[0].isEmpty()) continue;
            Activity activity = controller.get();
            switch (words[0]) {
                // With no third word the field is cleared; a name that getIdentifier cannot
                // resolve gives id 0, and the step then fails with an exception.
                case "type": ((EditText) view(words[1])).setText(words.length > 2 ? words[2] : ""); break;
                case "click": view(words[1]).performClick(); break;
                case "select": ((NiceSpinner) view(words[1])).setSelection(Integer.parseInt(words[2])); break;
                case "menu": ((Toolbar) view("toolbar")).getMenu().performIdentifierAction(id(words[1]), 0); break;
                case "back": activity.onBackPressed(); break;
                case "rotate":
                    // The flip reads the current orientation: landscape becomes "+port" and any
                    // other value becomes "+land"; the "+" form changes only the orientation and
                    // keeps the other qualifiers.
                    RuntimeEnvironment.setQualifiers(activity.getResources().getConfiguration().orientation
                            == Configuration.ORIENTATION_LANDSCAPE ? "+port" : "+land");
                    controller.configurationChange();
                    break;
                case "restart": controller.recreate(); break;
                case "next":
                    // getNextStartedActivity takes the intent off the shadow's queue and returns
                    // null if nothing was started, so "next" must follow a step that started an
                    // activity; the intent is passed on so its extras reach the new screen.
                    Intent intent = shadowOf(activity).getNextStartedActivity();
                    controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                            .asSubclass(Activity.class), intent).setup();
                    break;
                default: throw new IllegalArgumentException("unknown step " + step);
            }
            show(step.trim());
        }
        View root = controller.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist or the stream cannot be opened.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screen.png");
    }

    private int id(String name) {
        return controller.get().getResources().getIdentifier(name, "id", controller.get().getPackageName());
    }

    private View view(String name) {
        return controller.get().findViewById(id(name));
    }

    /** Lets the screen settle for a second, then prints what a user sees. */
    private void show(String title) throws InterruptedException {
        // Twenty rounds of idle plus a 50 ms sleep give background work about a second to post its
        // results, and each idle runs whatever was posted.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Activity activity = controller.get();
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), texts.append("\n  dialog:"));
        if (ShadowToast.getLatestToast() != null) texts.append("\n  toast: ").append(ShadowToast.getTextOfLatestToast());
        System.out.println("== " + title + " -> " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finishing)" : "") + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // A page shows itself once loaded, which needs a real WebView: its URL is printed instead.
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            texts.append("\n  [page ").append(shadowOf((WebView) view).getLastLoadedUrl()).append("]");
        }
        // The WebView check runs first so that its URL is printed even when it is hidden; a hidden
        // view's whole subtree is skipped.
        if (!view.isShown()) return;
        // TextView also covers buttons, switches and edit fields; one with empty text is still
        // printed when it carries an error.
        if (view instanceof TextView && (((TextView) view).getText().length() > 0 || ((TextView) view).getError() != null)) {
            TextView text = (TextView) view;
            texts.append("\n  ").append(text.getText()).append(text.getError() != null ? "  [error: " + text.getError() + "]" : "")
                    .append(view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "  [on]" : "  [off]") : "");
        }
        if (view instanceof PlayerView && ((PlayerView) view).getPlayer().getCurrentMediaItem() != null) {
            texts.append("\n  [playing ").append(((PlayerView) view).getPlayer().getCurrentMediaItem().localConfiguration.uri).append("]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
