/*
 * Shows search suggestions as tappable tags in a FlowLayout. Each bind rebuilds the string list
 * from the group's items. A tap posts a SuggestedString event through EventDispatcher instead of
 * calling the item click listener.
 */
package tv.caldeto.android.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import tv.caldeto.android.EventDispatcher;
import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.event.SuggestedString;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.model.Group;
import tv.caldeto.android.model.SearchSuggestion;
import tv.caldeto.android.view.FlowLayout;

public class SearchSuggestionViewHolder extends CollectionItemViewHolder<FeedItemData<Group>> {
    public static final Creator<SearchSuggestionViewHolder> CREATOR = new Creator<SearchSuggestionViewHolder>() {
        @Override
        public SearchSuggestionViewHolder create(LayoutInflater inflater, ViewGroup viewGroup) {
            return new SearchSuggestionViewHolder(inflater.inflate(R.layout.item_search_suggestion, viewGroup, false));
        }
    };

    private FlowLayout mTagsFlowLayout;
    private List<String> mTagStrings = new ArrayList<>();

    public SearchSuggestionViewHolder(View itemView) {
        super(itemView);
        mTagsFlowLayout = (FlowLayout) itemView.findViewById(R.id.tags);
    }

    @Override
    public void onBind(FeedItemData<Group> data) {
        super.onBind(data);

        // A recycled holder still holds the previous group's strings and tag views, so both are
        // cleared before the list is refilled.
        mTagStrings.clear();
        mTagsFlowLayout.removeAllViews();
        for (int i = 0; i < data.getModel().getItems().size(); i++) {
            // Every item in the group is cast to SearchSuggestion, and its model is the string
            // that is shown.
            SearchSuggestion suggestion = (SearchSuggestion) data.getModel().getItems().get(i);
            mTagStrings.add(suggestion.getModel());
        }

        mTagsFlowLayout.setSearchFlowLayout(mTagStrings, new FlowLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int index, String data) {
                // The index looks up the shared field at click time, so the click uses the list
                // from the most recent bind.
                EventDispatcher.post(new SuggestedString(mTagStrings.get(index)));
            }
        });
    }
}
