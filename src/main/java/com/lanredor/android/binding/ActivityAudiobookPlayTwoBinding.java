/*
 * Gives the audio player layout's views to callers as typed fields, so callers need no lookups of
 * their own. Callers either call inflate, which builds R.layout.activity_audiobookplay_two and
 * passes its root to bind, or call bind on a view tree that already exists. bind finds the
 * thirteen child views by ID in a fixed order. It stops at the first absent one with a
 * NullPointerException naming that ID, and otherwise hands them all to the private constructor.
 * The fields are final, so the instance only returns the references it was given and never looks
 * them up again.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;

public final class ActivityAudiobookPlayTwoBinding implements ViewBinding {
  /**
   * The inflated layout's root, returned by getRoot. bind casts the view it receives to
   * LinearLayout before construction, so any other root type fails there.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton forwardButton;

  @NonNull
  public final ImageButton playButton;

  @NonNull
  public final ImageButton replayButton;

  @NonNull
  public final ImageButton snoozeButton;

  @NonNull
  public final TextView speedText;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final LinearLayout timelineLayout;

  @NonNull
  public final TextView chapterText;

  @NonNull
  public final TextView endTimeText;

  @NonNull
  public final TextView progressionText;

  @NonNull
  public final TextView startTimeText;

  @NonNull
  public final TextView titleText;

  /**
   * Private, so instances come only from bind, which has checked every view argument for null
   * first.
   */
  private ActivityAudiobookPlayTwoBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton forwardButton, @NonNull ImageButton playButton,
      @NonNull ImageButton replayButton, @NonNull ImageButton snoozeButton,
      @NonNull TextView speedText, @NonNull ImageView coverImage, @NonNull SeekBar seekBar,
      @NonNull LinearLayout timelineLayout, @NonNull TextView chapterText,
      @NonNull TextView endTimeText, @NonNull TextView progressionText,
      @NonNull TextView startTimeText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.forwardButton = forwardButton;
    this.playButton = playButton;
    this.replayButton = replayButton;
    this.snoozeButton = snoozeButton;
    this.speedText = speedText;
    this.coverImage = coverImage;
    this.seekBar = seekBar;
    this.timelineLayout = timelineLayout;
    this.chapterText = chapterText;
    this.endTimeText = endTimeText;
    this.progressionText = progressionText;
    this.startTimeText = startTimeText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAudiobookPlayTwoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is attached
    // nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAudiobookPlayTwoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that inflate returns the layout's own root and not parent;
    // attaching, when asked for, happens in the next step instead.
    View root = inflater.inflate(R.layout.activity_audiobookplay_two, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs the same ID checks whether or not the root was just attached.
    return bind(root);
  }

  @NonNull
  public static ActivityAudiobookPlayTwoBinding bind(@NonNull View rootView) {
    // Look up each required view; the first one missing is reported by its resource name.
    int id;
    // Each successful lookup falls through toward the return. A break jumps past it to the throw
    // below, with id still holding the ID that failed. For example, if btn_forward is found but
    // btn_play is not, id equals R.id.btn_play at the break.
    missingId: {
      id = R.id.btn_forward;
      // findViewById searches rootView and its descendants and returns null when no view has the
      // ID. The result is cast to the declared type on assignment, so a view of another class
      // throws ClassCastException instead of reaching the null check.
      ImageButton forwardButton = rootView.findViewById(id);
      if (forwardButton == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.btn_play;
      ImageButton playButton = rootView.findViewById(id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.btn_replay;
      ImageButton replayButton = rootView.findViewById(id);
      if (replayButton == null) {
        break missingId;
      }

      id = R.id.btn_snooze;
      ImageButton snoozeButton = rootView.findViewById(id);
      if (snoozeButton == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.btn_speed;
      // The view under btn_speed is held as a TextView, so that view must be a TextView or a
      // subclass of it.
      TextView speedText = rootView.findViewById(id);
      if (speedText == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.iv_cover;
      ImageView coverImage = rootView.findViewById(id);
      if (coverImage == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.music_seekBar;
      SeekBar seekBar = rootView.findViewById(id);
      if (seekBar == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.timeline_layout;
      LinearLayout timelineLayout = rootView.findViewById(id);
      if (timelineLayout == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.tv_chapter;
      TextView chapterText = rootView.findViewById(id);
      if (chapterText == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.tv_end_time;
      TextView endTimeText = rootView.findViewById(id);
      if (endTimeText == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.tv_progression;
      TextView progressionText = rootView.findViewById(id);
      if (progressionText == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.tv_start_time;
      TextView startTimeText = rootView.findViewById(id);
      if (startTimeText == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.tv_title;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups succeed. If the root is not a LinearLayout, the
      // cast throws ClassCastException here.
      return new ActivityAudiobookPlayTwoBinding((LinearLayout) rootView, forwardButton, playButton,
          replayButton, snoozeButton, speedText, coverImage, seekBar, timelineLayout, chapterText,
          endTimeText, progressionText, startTimeText, titleText);
    }
    // Reached only through a break. getResourceName turns the numeric ID into its
    // package:type/entry name, so the message says which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
