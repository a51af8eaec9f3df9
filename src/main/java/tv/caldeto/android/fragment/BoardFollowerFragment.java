/*
 * Lists the followers of one board by querying the JavaScript people module with query_type
 * "board_follower" and the argument given to newInstance. The follow-list base class handles the
 * list and refreshing, while this class supplies the layout and the collection. getCollection
 * builds that collection on first use, and resetCollection destroys it and builds a new one.
 */
package tv.caldeto.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.R;
import tv.caldeto.android.feed.PeopleFeedCollection;
import tv.caldeto.android.react.js.PeopleModule;

public class BoardFollowerFragment extends FollowListFragment {

    private PeopleFeedCollection mPeopleFeedCollection;

    private PeopleModule mPeopleModule;

    /**
     * The argument is stored under "query_arg" and copied unchanged into every collection query.
     */
    public static BoardFollowerFragment newInstance(String args) {
        BoardFollowerFragment fragment = new BoardFollowerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("query_arg", args);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looks the module up once here; resetCollection reuses this field.
        mPeopleModule = AppContext.getInstance().getJSModule(PeopleModule.class);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.refresh_list_view;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void resetCollection() {
        // Any previous collection is destroyed before the new one replaces it.
        if (mPeopleFeedCollection != null) {
            mPeopleFeedCollection.onDestroy();
        }
        WritableMap query = new WritableNativeMap();
        query.putString("query_type", "board_follower");
        query.putString("query_arg", getArguments().getString("query_arg"));
        mPeopleFeedCollection = new PeopleFeedCollection(mPeopleModule, query, mItemFactory);
    }

    @Override
    protected PeopleFeedCollection getCollection() {
        if (mPeopleFeedCollection == null) {
            // Looks the module up again here instead of relying on the value that onCreate set.
            mPeopleModule = AppContext.getInstance().getJSModule(PeopleModule.class);
            WritableMap query = new WritableNativeMap();
            query.putString("query_type", "board_follower");
            query.putString("query_arg", getArguments().getString("query_arg"));
            mPeopleFeedCollection = new PeopleFeedCollection(mPeopleModule, query, mItemFactory);
        }
        return mPeopleFeedCollection;
    }
}
