/*
 * Shows the current feed item full screen as an autoplaying GIF. Tapping the GIF asks the toolbar
 * handler given at creation to toggle the toolbar. The item must be set before the view is created
 * and must be a PostItem.Gif.
 */
package tv.caldeto.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.caldeto.android.R;
import tv.caldeto.android.model.PostItem;
import tv.caldeto.android.view.GifView;

public class FullGifFragment extends FullFragment {

    private FullPagerFragment.ToolbarHandler mToolbarHandler;

    private GifView mGifView;

    /**
     * The handler is stored only through this factory method.
     */
    public static FullGifFragment newInstance(FullPagerFragment.ToolbarHandler toolbarHandler) {
        FullGifFragment fullGifFragment = new FullGifFragment();
        fullGifFragment.mToolbarHandler = toolbarHandler;
        return fullGifFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout parameters from the file are not applied
        // against the container.
        return inflater.inflate(R.layout.fragment_full_gif, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mGifView = (GifView) view.findViewById(R.id.gif);
        mGifView.setAutoPlay(true);
        // The cast requires mFeedItem to be a PostItem.Gif, set through setFeedItemData before
        // this runs.
        mGifView.setGif((PostItem.Gif) mFeedItem, true);
        mGifView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mToolbarHandler.toggleToolbar();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Cleared so the destroyed view is not kept by the fragment.
        mGifView = null;
        super.onDestroyView();
    }
}
