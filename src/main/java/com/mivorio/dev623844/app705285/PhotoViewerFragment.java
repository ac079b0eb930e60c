/*
 * newInstance packs a page's path, texts and caption state into the arguments and passes the cache
 * in directly. onCreateView fills the layout, asks the cache for the photo and registers the photo
 * for the context menu. setCaptionVisible switches the caption block on a built page, with or
 * without animation.
 */
package com.mivorio.dev623844.app705285;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

/** One page of the viewer: the photo, and its title and caption over it. */
public class PhotoViewerFragment extends Fragment {
    private ImageCache imageCache;
    private View captions;

    public static PhotoViewerFragment newInstance(String path, String title, String caption, boolean captionsShown, ImageCache imageCache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        args.putString("title", title);
        args.putString("caption", caption);
        args.putBoolean("captionsShown", captionsShown);
        fragment.setArguments(args);
        // The cache is a plain field, not an argument, so it is lost when the system recreates the
        // fragment from its arguments.
        fragment.imageCache = imageCache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
        ((TextView) view.findViewById(R.id.photo_title)).setText(args.getString("title"));
        ((TextView) view.findViewById(R.id.photo_caption)).setText(args.getString("caption"));
        captions = view.findViewById(R.id.photo_captions);
        // No animation on first build, so a new page simply appears in the current caption state.
        setCaptionVisible(args.getBoolean("captionsShown"), false);

        // A page that the pager restores after recreation comes without the cache.
        if (imageCache == null)
            imageCache = ImageCache.getInstance(getActivity());
        String path = args.getString("path");
        ImageView photo = view.findViewById(R.id.photo);
        // The tag ties the view to this path; ThumbnailLoader sets the image only while the tag
        // still matches.
        photo.setTag(path);
        // On a hit the image is set here at once; on a miss this returns null and the loader fills
        // the view later.
        BitmapDrawable image = imageCache.getBitmap(path, new ThumbnailLoader(photo, path));
        if (image != null)
            photo.setImageDrawable(image);

        // A long press on the photo opens the activity's context menu.
        getActivity().registerForContextMenu(photo);
        return view;
    }

    /** A page whose view is not built yet takes the state from the activity when it is. */
    public void setCaptionVisible(boolean show, boolean animate) {
        if (captions == null)
            return;
        // INVISIBLE rather than GONE keeps the caption block's space in the layout.
        captions.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        if (animate)
            captions.startAnimation(AnimationUtils.loadAnimation(getActivity(), show ? android.R.anim.fade_in : android.R.anim.fade_out));
    }
}
