/*
 * Base for feed screens with pull-to-refresh: once the view exists it enables the subclass's
 * RefreshListView, and on each refresh gesture it first calls the optional external listener and
 * then refreshData().
 */
package tv.caldeto.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import tv.caldeto.android.feed.FeedsFragment;
import tv.caldeto.android.view.RefreshListView;

/**
 * 集合Recycler View配置SwipeRefreshLayout的基类
 */
public abstract class RefreshFeedsFragment extends FeedsFragment {

    /**
     * Optional extra listener; it may be null, and it runs before the feed reloads.
     */
    private SwipeRefreshLayout.OnRefreshListener mRefreshListener;

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    RefreshFeedsFragment() {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getRefreshListView().setEnabled(true);
        // getRefreshListView() must already return a non-null view here, so subclasses create it
        // in onCreateView.
        getRefreshListView().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mRefreshListener != null) {
                    mRefreshListener.onRefresh();
                }
                refreshData();
            }
        });
    }

    @Override
    protected abstract RefreshListView getRefreshListView();
}
