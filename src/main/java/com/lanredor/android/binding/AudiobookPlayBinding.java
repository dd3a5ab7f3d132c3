/*
 * Holds direct references to the thirteen child views of the audiobook player layout plus its
 * root, so callers reach them without repeated lookups. The inflate overloads build the tree from
 * activity_audiobookplay and pass it to bind. bind resolves each child by ID in a fixed order and
 * calls the private constructor only after every lookup succeeds. The references are final and
 * resolved once, so a binding stays tied to the tree it was built from.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;

/**
 * Класс привязки представления макета activity_audiobookplay.xml.
 */
public final class AudiobookPlayBinding implements ViewBinding {
  /**
   * bind casts the view it receives to LinearLayout only after all thirteen lookups succeed, so a
   * root of another class fails at that point with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Поле BookmarkList.
   */
  @NonNull
  public final Button bookmarkList;

  /**
   * Поле BtnBack.
   */
  @NonNull
  public final ImageButton btnBack;

  /**
   * Поле BtnForward.
   */
  @NonNull
  public final ImageButton btnForward;

  /**
   * Поле BtnNext.
   */
  @NonNull
  public final ImageButton btnNext;

  /**
   * Поле BtnPlay.
   */
  @NonNull
  public final ImageButton btnPlay;

  /**
   * Поле BtnPre.
   */
  @NonNull
  public final ImageButton btnPre;

  /**
   * Поле IvCover.
   */
  @NonNull
  public final ImageView ivCover;

  /**
   * Поле MusicSeekBar.
   */
  @NonNull
  public final SeekBar musicSeekBar;

  /**
   * Поле SeekbarVolume.
   */
  @NonNull
  public final SeekBar seekbarVolume;

  /**
   * Поле TvChapter.
   */
  @NonNull
  public final TextView tvChapter;

  /**
   * Поле TvEndTime.
   */
  @NonNull
  public final TextView tvEndTime;

  /**
   * Поле TvStartTime.
   */
  @NonNull
  public final TextView tvStartTime;

  /**
   * Поле TvTotalTime.
   */
  @NonNull
  public final TextView tvTotalTime;

  private AudiobookPlayBinding(@NonNull final LinearLayout rootView, @NonNull final Button bookmarkList,
                               @NonNull final ImageButton btnBack, @NonNull final ImageButton btnForward,
                               @NonNull final ImageButton btnNext, @NonNull final ImageButton btnPlay,
                               @NonNull final ImageButton btnPre, @NonNull final ImageView ivCover,
                               @NonNull final SeekBar musicSeekBar, @NonNull final SeekBar seekbarVolume,
                               @NonNull final TextView tvChapter, @NonNull final TextView tvEndTime,
                               @NonNull final TextView tvStartTime, @NonNull final TextView tvTotalTime) {
    this.rootView = rootView;
    this.bookmarkList = bookmarkList;
    this.btnBack = btnBack;
    this.btnForward = btnForward;
    this.btnNext = btnNext;
    this.btnPlay = btnPlay;
    this.btnPre = btnPre;
    this.ivCover = ivCover;
    this.musicSeekBar = musicSeekBar;
    this.seekbarVolume = seekbarVolume;
    this.tvChapter = tvChapter;
    this.tvEndTime = tvEndTime;
    this.tvStartTime = tvStartTime;
    this.tvTotalTime = tvTotalTime;
  }

  /**
   * Returns the same root object on every call, typed as LinearLayout rather than plain View.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Статический метод привязки.
   */
  @NonNull
  public static AudiobookPlayBinding bind(@NonNull final View rootView) {
    // Look up each required view; the first missing one is reported by its resource name.
    int id;
    // Any failed lookup breaks out of this labeled block with id still holding the ID that
    // returned null. The code after the block turns that ID into the error, and the block itself
    // can only be left by a break or the return at its end.
    missingId:
    {
      // R and com.lanredor.android.R name the same imported class, so the mixed forms below
      // resolve identical IDs. findViewById searches rootView itself and all its descendants.
      id = R.id.bookmark_list;
      // findViewById is generic, so this assignment inserts a cast: a view with this ID but an
      // unrelated class throws ClassCastException here instead of yielding null.
      final Button bookmarkList = rootView.findViewById(id);
      if (bookmarkList == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.btn_back;
      final ImageButton btnBack = rootView.findViewById(id);
      if (btnBack == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.btn_forward;
      final ImageButton btnForward = rootView.findViewById(id);
      if (btnForward == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.btn_next;
      final ImageButton btnNext = rootView.findViewById(id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btn_play;
      final ImageButton btnPlay = rootView.findViewById(id);
      if (btnPlay == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.btn_pre;
      final ImageButton btnPre = rootView.findViewById(id);
      if (btnPre == null) {
        break missingId;
      }

      id = R.id.iv_cover;
      final ImageView ivCover = rootView.findViewById(id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.music_seekBar;
      final SeekBar musicSeekBar = rootView.findViewById(id);
      if (musicSeekBar == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.seekbar_volume;
      final SeekBar seekbarVolume = rootView.findViewById(id);
      if (seekbarVolume == null) {
        break missingId;
      }

      id = R.id.tv_chapter;
      final TextView tvChapter = rootView.findViewById(id);
      if (tvChapter == null) {
        break missingId;
      }

      id = R.id.tv_end_time;
      final TextView tvEndTime = rootView.findViewById(id);
      if (tvEndTime == null) {
        break missingId;
      }

      id = R.id.tv_start_time;
      final TextView tvStartTime = rootView.findViewById(id);
      if (tvStartTime == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.tv_total_time;
      final TextView tvTotalTime = rootView.findViewById(id);
      if (tvTotalTime == null) {
        break missingId;
      }

      return new AudiobookPlayBinding((LinearLayout) rootView, bookmarkList, btnBack, btnForward,
          btnNext, btnPlay, btnPre, ivCover, musicSeekBar, seekbarVolume, tvChapter, tvEndTime,
          tvStartTime, tvTotalTime);
    }
    // Reached only through a break. getResourceName gives the package:type/entry form, so the
    // message names the layout ID, for example one ending in id/btn_play when the play button is
    // absent.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Статический метод inflate.
   */
  @NonNull
  public static AudiobookPlayBinding inflate(@NonNull final LayoutInflater inflater) {
    // Passes no parent, so layout parameters declared on the XML root are not applied and nothing
    // is attached.
    return inflate(inflater, null, false);
  }

  /**
   * Статический метод inflate.
   */
  @NonNull
  public static AudiobookPlayBinding inflate(@NonNull final LayoutInflater inflater,
                                             @Nullable final ViewGroup parent,
                                             final boolean attachToParent) {
    // attachToRoot is fixed at false so the inflater returns the new root rather than the parent,
    // and parent only supplies layout parameters. Attaching happens separately below, which needs
    // a non-null parent whenever attachToParent is true.
    final View root = inflater.inflate(com.lanredor.android.R.layout.activity_audiobookplay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so if a view is missing the exception is thrown with the root
    // already added to the parent.
    return bind(root);
  }
}
