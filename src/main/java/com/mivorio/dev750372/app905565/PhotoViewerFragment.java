/*
 * Builds one viewer page from its arguments: the asset path, title and caption. The photo is shown
 * from the cache at once or loaded in the background. Whether captions are on lives in captionsOn,
 * which survives recreation through saved state and is applied to the panel each time the view is
 * made. The activity can therefore call setCaptionState at any point in the fragment's life.
 */
package com.mivorio.dev750372.app905565;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the photo viewer: the photo with its title and caption, which can be hidden.
 */
public class PhotoViewerFragment extends Fragment {

    private static final String ARG_ASSET_PATH = "asset_path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String STATE_CAPTIONS_ON = "captions_on";
    private static final long FADE_DURATION_MS = 300;

    private ImageCache imageCache;
    private boolean captionsOn;
    private View captionPanel;

    public static PhotoViewerFragment newInstance(final String assetPath, final String title, final String caption,
                                                  final boolean captionsOn, final ImageCache imageCache) {
        final PhotoViewerFragment fragment = new PhotoViewerFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        fragment.setArguments(args);
        // These two are plain fields, not arguments, so a fragment re-created by the system starts
        // without them and onCreate fills them back in.
        fragment.imageCache = imageCache;
        fragment.captionsOn = captionsOn;
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A saved state wins over the value passed to newInstance, so a toggle made before
            // recreation stays in effect.
            captionsOn = savedInstanceState.getBoolean(STATE_CAPTIONS_ON);
        }
        if (imageCache == null) {
            // Re-created from saved state: the cache is the app's one.
            imageCache = ImageCache.getInstance(getActivity());
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.photo_viewer_fragment, container, false);
        final String assetPath = getArguments().getString(ARG_ASSET_PATH);
        final ImageView photo = view.findViewById(R.id.photo);
        // Tagged before the load starts, because ImageLoadTask shows its result only while the tag
        // still equals this path.
        photo.setTag(assetPath);
        final BitmapDrawable drawable = imageCache.getDrawable(assetPath, new ImageLoadTask(photo, assetPath));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
        }
        // Lets a long press on the photo open a context menu.
        registerForContextMenu(photo);
        ((TextView) view.findViewById(R.id.title)).setText(getArguments().getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(getArguments().getString(ARG_CAPTION));
        captionPanel = view.findViewById(R.id.caption_panel);
        // Not animated, so a new page takes the current state at once with no fade.
        setCaptionState(captionsOn, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the panel dropped, later setCaptionState calls only record the state until a new
        // view exists.
        captionPanel = null;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_CAPTIONS_ON, captionsOn);
    }

    /**
     * Shows or hides the title and caption, fading them when animate is set. Before the view
     * exists the state is kept for it.
     */
    public void setCaptionState(final boolean on, final boolean animate) {
        captionsOn = on;
        final View panel = captionPanel;
        if (panel == null) {
            return;
        }
        // Cancelling first stops a running fade. A cancelled fade-out does not run its end action,
        // so it cannot hide a panel that has just been turned on.
        panel.animate().cancel();
        if (!animate) {
            // Alpha is reset because a cancelled fade may have left it part-way.
            panel.setAlpha(1f);
            panel.setVisibility(on ? View.VISIBLE : View.GONE);
        } else if (on) {
            panel.setAlpha(0f);
            panel.setVisibility(View.VISIBLE);
            panel.animate().alpha(1f).setDuration(FADE_DURATION_MS);
        } else {
            panel.animate().alpha(0f).setDuration(FADE_DURATION_MS).withEndAction(new Runnable() {
                @Override
                public void run() {
                    panel.setVisibility(View.GONE);
                    panel.setAlpha(1f);
                }
            });
        }
    }
}
