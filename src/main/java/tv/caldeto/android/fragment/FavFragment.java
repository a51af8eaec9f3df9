/*
 * A PostsFragment variant for picking a post: tapping any item except the empty placeholder goes
 * back, and when the item is a Post with a non-empty id, it first posts an AddFavEvent carrying
 * that post. It uses its own layout, toolbar and title.
 */
package tv.caldeto.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import tv.caldeto.android.EventDispatcher;
import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.event.AddFavEvent;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.Post;

public class FavFragment extends PostsFragment {

    public FavFragment() {
        // Set in the constructor so the listener is in place before the base class creates its
        // views.
        setOnItemClickListener(new CollectionItemViewHolder.OnItemClickListener<FeedItemData>() {
            @Override
            public void onItemClick(CollectionItemViewHolder item, View view, FeedItemData model, String tag) {
                FeedItemData itemData = (FeedItemData) getAdapter().getItem(item.getAdapterPosition());
                // type 4 is the empty placeholder item
                if (itemData.getType() != FeedItem.Type.SYS_EMPTY) {
                    // Only a Post with a non-empty id produces an event, but any non-placeholder
                    // tap still goes back.
                    if (itemData.getModel() instanceof Post) {
                        Post post = (Post) itemData.getModel();
                        if (post != null && !TextUtils.isEmpty(post.getId())) {
                            EventDispatcher.post(new AddFavEvent(post));
                        }
                    }
                    getActivity().onBackPressed();
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fav;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The toolbar and its title view come from this fragment's own layout and are set up after
        // the base view setup.
        Toolbar toolbar = (Toolbar) findViewById(view, R.id.toolbar);
        setToolBar(toolbar);

        TextView title = (TextView) findViewById(view, R.id.toolbar_title);
        title.setText(getResources().getString(R.string.fragment_title_fav));
    }
}
