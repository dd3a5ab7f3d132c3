/*
 * Binds the book_info_header_opds layout to fifteen public view fields plus its LinearLayout root:
 * two RecyclerViews, three ViewStubs, a cover image, a Button, an author layout and several
 * TextViews. inflate creates the view tree and hands its root to bind. bind resolves every child
 * by id in declaration order and either returns a fully populated binding or throws on the first
 * id it cannot find. The binding only stores references and sets no adapters, text or listeners,
 * so callers configure the views after binding.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;
import com.lanredor.android.widgets.AutoLinefeedLayout;

public final class BookInfoHeaderOpdsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView audioBookRecyclerView;

  /**
   * AutoLinefeedLayout is an app widget. bind requires that a view with the author_layout id
   * exists and has this type; otherwise the assignment from findViewById fails with
   * ClassCastException.
   */
  @NonNull
  public final AutoLinefeedLayout authorLayout;

  @NonNull
  public final TextView availableDate;

  /**
   * Holds the stub found at bind time. Inflating a ViewStub replaces it in its parent, so after
   * inflation this field no longer points into the visible tree, and the inflated content has to
   * be reached through the view that the stub's inflate returns.
   */
  @NonNull
  public final ViewStub bookInfoHeaderButtonStub;

  @NonNull
  public final ViewStub bookInfoHeaderProgressStub;

  @NonNull
  public final TextView date;

  @NonNull
  public final ImageView headerCover;

  @NonNull
  public final ViewStub moreStub;

  @NonNull
  public final RecyclerView paramRecyclerView;

  @NonNull
  public final TextView publisher;

  @NonNull
  public final Button returnBtn;

  @NonNull
  public final TextView sample;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView tvAudioBook;

  @NonNull
  public final TextView tvExpireTime;

  private BookInfoHeaderOpdsBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView audioBookRecyclerView, @NonNull AutoLinefeedLayout authorLayout,
      @NonNull TextView availableDate, @NonNull ViewStub bookInfoHeaderButtonStub,
      @NonNull ViewStub bookInfoHeaderProgressStub, @NonNull TextView date,
      @NonNull ImageView headerCover, @NonNull ViewStub moreStub,
      @NonNull RecyclerView paramRecyclerView, @NonNull TextView publisher,
      @NonNull Button returnBtn, @NonNull TextView sample, @NonNull TextView title,
      @NonNull TextView tvAudioBook, @NonNull TextView tvExpireTime) {
    this.rootView = rootView;
    this.audioBookRecyclerView = audioBookRecyclerView;
    this.authorLayout = authorLayout;
    this.availableDate = availableDate;
    this.bookInfoHeaderButtonStub = bookInfoHeaderButtonStub;
    this.bookInfoHeaderProgressStub = bookInfoHeaderProgressStub;
    this.date = date;
    this.headerCover = headerCover;
    this.moreStub = moreStub;
    this.paramRecyclerView = paramRecyclerView;
    this.publisher = publisher;
    this.returnBtn = returnBtn;
    this.sample = sample;
    this.title = title;
    this.tvAudioBook = tvAudioBook;
    this.tvExpireTime = tvExpireTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BookInfoHeaderOpdsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookInfoHeaderOpdsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout parameters here. Attaching happens below when requested,
    // which requires a non-null parent.
    View root = inflater.inflate(R.layout.book_info_header_opds, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookInfoHeaderOpdsBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup assigns id before calling findViewById, so when a break leaves the block, id
    // still names the failing view. The fifteen lookups run in order, so a layout missing both
    // date and title reports date, because the block is left at the first null.
    missingId: {
      id = R.id.audioBookRecyclerView;
      RecyclerView audioBookRecyclerView = rootView.findViewById(id);
      if (audioBookRecyclerView == null) {
        break missingId;
      }

      id = R.id.author_layout;
      AutoLinefeedLayout authorLayout = rootView.findViewById(id);
      if (authorLayout == null) {
        break missingId;
      }

      id = R.id.available_date;
      TextView availableDate = rootView.findViewById(id);
      if (availableDate == null) {
        break missingId;
      }

      id = R.id.book_info_header_button_stub;
      ViewStub bookInfoHeaderButtonStub = rootView.findViewById(id);
      if (bookInfoHeaderButtonStub == null) {
        break missingId;
      }

      id = R.id.book_info_header_progress_stub;
      ViewStub bookInfoHeaderProgressStub = rootView.findViewById(id);
      if (bookInfoHeaderProgressStub == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = rootView.findViewById(id);
      if (date == null) {
        break missingId;
      }

      id = R.id.header_cover;
      ImageView headerCover = rootView.findViewById(id);
      if (headerCover == null) {
        break missingId;
      }

      id = R.id.more_stub;
      ViewStub moreStub = rootView.findViewById(id);
      if (moreStub == null) {
        break missingId;
      }

      id = R.id.paramRecyclerView;
      RecyclerView paramRecyclerView = rootView.findViewById(id);
      if (paramRecyclerView == null) {
        break missingId;
      }

      id = R.id.publisher;
      TextView publisher = rootView.findViewById(id);
      if (publisher == null) {
        break missingId;
      }

      id = R.id.return_btn;
      Button returnBtn = rootView.findViewById(id);
      if (returnBtn == null) {
        break missingId;
      }

      id = R.id.sample;
      TextView sample = rootView.findViewById(id);
      if (sample == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tv_audio_book;
      TextView tvAudioBook = rootView.findViewById(id);
      if (tvAudioBook == null) {
        break missingId;
      }

      id = R.id.tv_expire_time;
      TextView tvExpireTime = rootView.findViewById(id);
      if (tvExpireTime == null) {
        break missingId;
      }

      // Reached only after all fifteen lookups returned non-null. The root cast fails with
      // ClassCastException if the layout's root is not a LinearLayout.
      return new BookInfoHeaderOpdsBinding((LinearLayout) rootView, audioBookRecyclerView,
          authorLayout, availableDate, bookInfoHeaderButtonStub, bookInfoHeaderProgressStub, date,
          headerCover, moreStub, paramRecyclerView, publisher, returnBtn, sample, title,
          tvAudioBook, tvExpireTime);
    }
    // getResourceName turns the numeric id into a package:type/name string, so callers get a
    // NullPointerException that names the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
