/*
 * Binds item_home_audio_play, a LinearLayout row with five ImageButtons, a cover ImageView, a
 * SeekBar and two TextViews for author and publication title. inflate builds the layout and calls
 * bind, which checks the nine children in field declaration order and constructs the binding only
 * after all are found. The first null lookup leaves the nested ifs through the labelled break, and
 * the id being searched becomes the text of a NullPointerException. The binding holds references
 * only; it attaches no listeners and sets no values.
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

public final class ItemHomeAudioPlayBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButton btnBack;

    @NonNull
    public final ImageButton btnForward;

    @NonNull
    public final ImageButton btnNext;

    @NonNull
    public final ImageButton btnPlay;

    @NonNull
    public final ImageButton btnPre;

    @NonNull
    public final ImageView ivCover;

    @NonNull
    public final SeekBar musicSeekBar;

    @NonNull
    public final TextView tvAuthor;

    @NonNull
    public final TextView tvPublicationTitle;

    /**
     * The constructor is private, so instances come only from bind, which passes the nine children
     * in the same order they are declared as fields.
     */
    private ItemHomeAudioPlayBinding(
        @NonNull LinearLayout rootView,
        @NonNull ImageButton btnBack,
        @NonNull ImageButton btnForward,
        @NonNull ImageButton btnNext,
        @NonNull ImageButton btnPlay,
        @NonNull ImageButton btnPre,
        @NonNull ImageView ivCover,
        @NonNull SeekBar musicSeekBar,
        @NonNull TextView tvAuthor,
        @NonNull TextView tvPublicationTitle
    ) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.btnForward = btnForward;
        this.btnNext = btnNext;
        this.btnPlay = btnPlay;
        this.btnPre = btnPre;
        this.ivCover = ivCover;
        this.musicSeekBar = musicSeekBar;
        this.tvAuthor = tvAuthor;
        this.tvPublicationTitle = tvPublicationTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemHomeAudioPlayBinding bind(@NonNull View view) {
        int id;
        // Lookups run btn_back, btn_forward, btn_next, btn_play, btn_pre, iv_cover, music_seekBar,
        // tv_author, tv_publication_title. If btn_play is the first missing view, id has just been
        // set to btn_play and control falls to the break. The message then names btn_play, and the
        // later five ids are never searched.
        missingId: {
            id = R.id.btn_back;
            ImageButton btnBack = (ImageButton) view.findViewById(id);
            if (btnBack != null) {
                id = R.id.btn_forward;
                ImageButton btnForward = (ImageButton) view.findViewById(id);
                if (btnForward != null) {
                    id = R.id.btn_next;
                    ImageButton btnNext = (ImageButton) view.findViewById(id);
                    if (btnNext != null) {
                        id = com.lanredor.android.R.id.btn_play;
                        ImageButton btnPlay = (ImageButton) view.findViewById(id);
                        if (btnPlay != null) {
                            id = R.id.btn_pre;
                            ImageButton btnPre = (ImageButton) view.findViewById(id);
                            if (btnPre != null) {
                                id = com.lanredor.android.R.id.iv_cover;
                                ImageView ivCover = (ImageView) view.findViewById(id);
                                if (ivCover != null) {
                                    id = com.lanredor.android.R.id.music_seekBar;
                                    // The SeekBar is taken by reference only; its range and
                                    // progress stay as the layout defines them.
                                    SeekBar musicSeekBar = (SeekBar) view.findViewById(id);
                                    if (musicSeekBar != null) {
                                        id = com.lanredor.android.R.id.tv_author;
                                        TextView tvAuthor = (TextView) view.findViewById(id);
                                        if (tvAuthor != null) {
                                            id = R.id.tv_publication_title;
                                            TextView tvPublicationTitle = (TextView) view.findViewById(id);
                                            if (tvPublicationTitle != null) {
                                                // The root is cast to LinearLayout only at
                                                // construction, after all nine children exist.
                                                return new ItemHomeAudioPlayBinding((LinearLayout) view, btnBack, btnForward, btnNext, btnPlay, btnPre, ivCover, musicSeekBar, tvAuthor, tvPublicationTitle);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            break missingId;
        }
        // getResourceName converts id into its full resource name. It runs only on the failure
        // path, so a successful bind never reads resources.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ItemHomeAudioPlayBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemHomeAudioPlayBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // attachToParent true adds the row to parent right after inflation, which needs a non-null
        // parent. With false, the caller decides where the row goes.
        View root = inflater.inflate(R.layout.item_home_audio_play, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
