/*
 * A dialog fragment that lists each track of the selector's current mapping as one row.
 * willHaveContent lets the caller check first whether the list would be empty.
 * createForTrackSelector supplies the selector and an optional dismiss listener. onCreateDialog
 * flattens each supported renderer's track groups into parallel lists of labels and overrides, and
 * a tap applies the matching override through the selector's parameters.
 */
package com.branetor.tv.managers;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.branetor.tv.R;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride;
import com.google.android.exoplayer2.ui.DefaultTrackNameProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the video, audio and text tracks that the track selector mapped; picking one makes it the
 * selection for its type.
 */
public final class TrackSelectionDialog extends AppCompatDialogFragment {

    private DefaultTrackSelector trackSelector;
    private DialogInterface.OnDismissListener onDismissListener;
    /**
     * Kept in the same order as the dialog's labels, so the index of the tapped row picks its
     * override.
     */
    private final List<TrackSelectionOverride> overrides = new ArrayList<>();

    /** True when the selector has mapped at least one video, audio or text track. */
    public static boolean willHaveContent(DefaultTrackSelector trackSelector) {
        MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        // The mapping is null until the selector has mapped tracks, and then there is nothing to
        // list.
        if (info == null) return false;
        for (int i = 0; i < info.getRendererCount(); i++) {
            if (isSupported(info, i)) return true;
        }
        return false;
    }

    private static boolean isSupported(MappingTrackSelector.MappedTrackInfo info, int renderer) {
        int type = info.getRendererType(renderer);
        // A renderer counts only if it has at least one track group and is a video, audio or text
        // renderer; others, such as metadata renderers, are skipped.
        return info.getTrackGroups(renderer).length > 0
                && (type == C.TRACK_TYPE_VIDEO || type == C.TRACK_TYPE_AUDIO || type == C.TRACK_TYPE_TEXT);
    }

    public static TrackSelectionDialog createForTrackSelector(DefaultTrackSelector trackSelector,
                                                              DialogInterface.OnDismissListener onDismissListener) {
        TrackSelectionDialog dialog = new TrackSelectionDialog();
        dialog.trackSelector = trackSelector;
        dialog.onDismissListener = onDismissListener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DefaultTrackNameProvider names = new DefaultTrackNameProvider(getResources());
        List<String> labels = new ArrayList<>();
        MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        // Example: one audio renderer with two groups of three tracks and one track gives four
        // rows, numbered 0 to 3 in group then track order.
        for (int i = 0; info != null && i < info.getRendererCount(); i++) {
            if (!isSupported(info, i)) continue;
            TrackGroupArray groups = info.getTrackGroups(i);
            for (int g = 0; g < groups.length; g++) {
                TrackGroup group = groups.get(g);
                for (int t = 0; t < group.length; t++) {
                    overrides.add(new TrackSelectionOverride(group, t));
                    labels.add(names.getTrackName(group.getFormat(t)));
                }
            }
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.lblTracks)
                .setItems(labels.toArray(new String[0]), (dialog, which) -> trackSelector.setParameters(
                        trackSelector.buildUponParameters().setOverrideForType(overrides.get(which))))
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener runs after the fragment's own dismissal handling, and only when one was
        // given.
        if (onDismissListener != null) onDismissListener.onDismiss(dialog);
    }
}
