/*
 * Loads one post by id and then hands it to the post screen, showing a loading layout while it
 * waits. onCreate reads the post id, optional source and show-comment flag from the arguments and
 * builds a factory for six post types. It then asks the dashboard JS module for the post, passing
 * that factory to the callback. On success it leaves this screen with a back press and opens the
 * post through JumpHelper. A null post or an error shows a not-found toast and only goes back.
 */
package tv.caldeto.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.R;
import tv.caldeto.android.dialog.SCToastUtils;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.model.Post;
import tv.caldeto.android.react.ReactCallback;
import tv.caldeto.android.react.js.DashboardModule;
import tv.caldeto.android.utils.JumpHelper;

public class LoadingPostFragment extends BasicToolbarFragment {
    public static final String KEY_POST_ID = "post_id";
    public static final String KEY_SOURCE = "source";
    public static final String KEY_POST_SHOW_COMMENT = "post_show_comment";

    public static final String SOURCE_PUSH = "PUSH";
    public static final String SOURCE_FAV = "FAV";
    public static final String SOURCE_COMMENT = "COMMENT";
    public static final String SOURCE_MESSAGE = "MESSAGE";

    private String mPostId;
    private String mSource;
    private boolean mPostShowComment;
    private FeedItemFactory mItemFactory;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPostId = getArguments().getString(KEY_POST_ID);
        // The source is read only when present; otherwise mSource stays null and null is passed to
        // both getPost and enterPost.
        if (getArguments().containsKey(KEY_SOURCE)) {
            mSource = getArguments().getString(KEY_SOURCE);
        }
        // Bundle.getBoolean returns false when the key is absent, so by default comments are not
        // shown first.
        mPostShowComment = getArguments().getBoolean(KEY_POST_SHOW_COMMENT);
        mItemFactory = new FeedItemFactory();
        mItemFactory.registerModel(FeedItem.Type.FEED_GIF_POST, FeedItemFactory.JsonFeedItemCreator.getInstance());
        mItemFactory.registerModel(FeedItem.Type.FEED_VIDEO_POST, FeedItemFactory.JsonFeedItemCreator.getInstance());
        mItemFactory.registerModel(FeedItem.Type.FEED_MULTI_POST, FeedItemFactory.JsonFeedItemCreator.getInstance());

        mItemFactory.registerModel(FeedItem.Type.FEED_POST_BIG_VIDEO, FeedItemFactory.JsonFeedItemCreator.getInstance());
        mItemFactory.registerModel(FeedItem.Type.FEED_POST_BIG_MULTI, FeedItemFactory.JsonFeedItemCreator.getInstance());
        mItemFactory.registerModel(FeedItem.Type.FEED_POST_BIG_GIF, FeedItemFactory.JsonFeedItemCreator.getInstance());

        // The request starts in onCreate, before any view exists, so the loading layout is shown
        // only until one of these callbacks runs.
        AppContext.getInstance().getJSModule(DashboardModule.class).getPost(mPostId, mSource,ReactCallback.obtain(new JSModelCallback<Post>(mItemFactory) {
            @Override
            void success(Post model) {
                if(model == null) {
                    //show not-found toast
                    SCToastUtils.showToast(getResources().getString(R.string.toast_post_no_found));
                    getActivity().onBackPressed();
                }else {
                    // The context is taken before the back press, while this fragment is still
                    // attached, because the jump below still needs it.
                    Context ctx = getContext();
                    getActivity().onBackPressed();
                    // The flag is set on the model before it is wrapped, so the post screen
                    // receives it with the data.
                    model.setNeedShowCommentFirst(mPostShowComment);
                    FeedItemData<Post> data = new FeedItemData<>(model.getType(), model.getId(), model);
                    JumpHelper.enterPost(ctx, data, mSource);
                }
            }

            @Override
            boolean error(ReactCallback.ErrorInfo errorInfo) {
                //show not-found toast
                SCToastUtils.showToast(getResources().getString(R.string.toast_post_no_found));
                getActivity().onBackPressed();
                return true;
            }
        }));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // With a null parent, the layout_* attributes on the layout's root are not applied.
        return inflater.inflate(R.layout.fragment_loading_post, null);
    }

}
