/*
 * Exposes the item_audio_book layout, a LinearLayout row with a title TextView and a download
 * ImageView, through typed fields. The inflate overloads produce a root and delegate to bind. bind
 * resolves the download image and then the title, throwing if either is absent, so an instance
 * never carries a null field.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;

public final class ItemAudioBookBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView downloadImage;

  @NonNull
  public final TextView titleView;

  private ItemAudioBookBinding(@NonNull LinearLayout rootView, @NonNull ImageView downloadImage,
      @NonNull TextView titleView) {
    this.rootView = rootView;
    this.downloadImage = downloadImage;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAudioBookBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup, so the error path after the block always reports the
    // view that was actually missing. If both are missing, the message names btn_track_download,
    // because that lookup comes first.
    missingId: {
      id = R.id.btn_track_download;
      ImageView downloadImage = rootView.findViewById(id);
      if (downloadImage == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.tv_title;
      TextView titleView = rootView.findViewById(id);
      if (titleView == null) {
        break missingId;
      }

      // The cast requires the bound root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new ItemAudioBookBinding((LinearLayout) rootView, downloadImage, titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ItemAudioBookBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAudioBookBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_audio_book, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
