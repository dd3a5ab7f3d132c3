/*
 * Binds the subjects list fragment layout. Its RelativeLayout root holds an add button, an
 * EasyRecyclerView, a sidebar and a floating section header made of a RelativeLayout, an image and
 * a text view. bind resolves the six ids in field order, stops at the first missing one and throws
 * a NullPointerException that names it; only a full match reaches the constructor. inflate
 * inflates fragment_subjects, optionally adds the root to the parent, then passes it to bind.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.camnter.easyrecyclerview.widget.EasyRecyclerView;
import com.camnter.easyrecyclerviewsidebar.EasyFloatingImageView;
import com.camnter.easyrecyclerviewsidebar.EasyRecyclerViewSidebar;
import com.lanredor.android.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class FragmentSubjectsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FloatingActionButton fabAdd;

  @NonNull
  public final EasyRecyclerView recyclerView;

  @NonNull
  public final EasyFloatingImageView sectionFloatingIv;

  @NonNull
  public final RelativeLayout sectionFloatingRl;

  @NonNull
  public final TextView sectionFloatingTv;

  @NonNull
  public final EasyRecyclerViewSidebar sectionSidebar;

  private FragmentSubjectsBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionButton fabAdd, @NonNull EasyRecyclerView recyclerView,
      @NonNull EasyFloatingImageView sectionFloatingIv, @NonNull RelativeLayout sectionFloatingRl,
      @NonNull TextView sectionFloatingTv, @NonNull EasyRecyclerViewSidebar sectionSidebar) {
    this.rootView = rootView;
    this.fabAdd = fabAdd;
    this.recyclerView = recyclerView;
    this.sectionFloatingIv = sectionFloatingIv;
    this.sectionFloatingRl = sectionFloatingRl;
    this.sectionFloatingTv = sectionFloatingTv;
    this.sectionSidebar = sectionSidebar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSubjectsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSubjectsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching returns the layout root itself, which bind then
    // casts to RelativeLayout.
    View root = inflater.inflate(R.layout.fragment_subjects, parent, false);
    if (attachToParent) {
      // With attachToParent true the root is added to parent before binding, so parent must not be
      // null in that case.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSubjectsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.fab_add;
      FloatingActionButton fabAdd = rootView.findViewById(id);
      if (fabAdd == null) {
        break missingId;
      }

      // This view is found by the camel-case id R.id.recyclerView, unlike the snake-case ids
      // around it.
      id = com.lanredor.android.R.id.recyclerView;
      EasyRecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.section_floating_iv;
      EasyFloatingImageView sectionFloatingIv = rootView.findViewById(id);
      if (sectionFloatingIv == null) {
        break missingId;
      }

      id = R.id.section_floating_rl;
      RelativeLayout sectionFloatingRl = rootView.findViewById(id);
      if (sectionFloatingRl == null) {
        break missingId;
      }

      id = R.id.section_floating_tv;
      TextView sectionFloatingTv = rootView.findViewById(id);
      if (sectionFloatingTv == null) {
        break missingId;
      }

      id = R.id.section_sidebar;
      EasyRecyclerViewSidebar sectionSidebar = rootView.findViewById(id);
      if (sectionSidebar == null) {
        break missingId;
      }

      // If the layout's root is another type, the RelativeLayout cast fails with
      // ClassCastException rather than the NullPointerException used for missing views.
      return new FragmentSubjectsBinding((RelativeLayout) rootView, fabAdd, recyclerView,
          sectionFloatingIv, sectionFloatingRl, sectionFloatingTv, sectionSidebar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
