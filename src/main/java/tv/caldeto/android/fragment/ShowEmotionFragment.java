/*
 * Shows one GIF on a toolbar screen. The PostItem.Gif arrives as a Serializable argument under
 * KEY_GIF, is read in onCreate, and is passed to an auto-playing GifView once the view exists.
 */
package tv.caldeto.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import tv.caldeto.android.R;
import tv.caldeto.android.model.PostItem;
import tv.caldeto.android.view.GifView;

public class ShowEmotionFragment extends BasicToolbarFragment {

    public static final String KEY_GIF = "show_emotion_gif";

    private GifView mGifView;

    private PostItem.Gif mGif;

    public ShowEmotionFragment() {
    }

    @Override
    protected int getContentResId() {
        return R.layout.fragment_show_emotion;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onViewCreated, so mGif is set before setGif uses it. The arguments
        // must hold KEY_GIF.
        mGif = (PostItem.Gif) getArguments().getSerializable(KEY_GIF);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mGifView = (GifView) view.findViewById(R.id.gif);
        // Auto-play is enabled before the GIF is set.
        mGifView.setAutoPlay(true);
        mGifView.setGif(mGif);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mGifView = null;
    }
}
