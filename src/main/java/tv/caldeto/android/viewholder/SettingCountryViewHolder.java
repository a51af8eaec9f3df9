/*
 * Shows one country choice, backed by a HostConfig, as a checkbox in settings. A bind checks the
 * box for the selected entry and disables it there. Taps go to the item click listener with the
 * action "select", and the listener is then responsible for changing the selection.
 */
package tv.caldeto.android.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;
import tv.caldeto.android.model.HostConfig;

public class SettingCountryViewHolder extends FeedItemViewHolder<FeedItemData<HostConfig>> {
    public static final Creator<SettingCountryViewHolder> CREATOR = new Creator<SettingCountryViewHolder>() {
        @Override
        public SettingCountryViewHolder create(LayoutInflater inflater, ViewGroup viewGroup) {
            return new SettingCountryViewHolder(inflater.inflate(R.layout.item_setting_country, viewGroup, false));
        }
    };

    private CheckBox mIsCurrentCountry;

    public SettingCountryViewHolder(View itemView) {
        super(itemView);
        mIsCurrentCountry = (CheckBox) itemView.findViewById(R.id.country);
    }

    @Override
    public void registerClickListener(final OnItemClickListener listener) {
        super.registerClickListener(listener);

        mIsCurrentCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on a holder without an adapter position are ignored, so no stale HostConfig
                // is reported.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(SettingCountryViewHolder.this, mIsCurrentCountry, getItemModel(), "select");
                }
            }
        });
    }

    @Override
    public void onBind(FeedItemData<HostConfig> data) {
        super.onBind(data);
        mIsCurrentCountry.setText(data.getModel().getName());
        mIsCurrentCountry.setChecked(data.getModel().isSelected());
        // This runs after setChecked, so a selected entry ends up checked and disabled, and an
        // unselected one unchecked and enabled. As a result, the current country cannot be tapped
        // again.
        mIsCurrentCountry.setEnabled(!mIsCurrentCountry.isChecked());
    }
}
