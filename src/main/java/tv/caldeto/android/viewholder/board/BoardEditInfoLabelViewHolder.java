/*
 * Renders one editable board section, a notice or a rule, in one of four modes picked by the
 * model's content type. The two description modes show the stored text, and they show the edit
 * control only when the bound permission value grants the matching management right. The two
 * create modes hide the text and show a create button instead. The model from the latest onBind is
 * kept in mEditableLable, and both click listeners read it at tap time to report "notice" or
 * "rule" from its label.
 */
package tv.caldeto.android.viewholder.board;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.model.EditableLable;
import tv.caldeto.android.utils.PermissionUtils;

public class BoardEditInfoLabelViewHolder extends CollectionItemViewHolder<FeedItemData<EditableLable>> {
    public static final Creator<BoardEditInfoLabelViewHolder> CREATOR = new Creator<BoardEditInfoLabelViewHolder>() {
        @Override
        public BoardEditInfoLabelViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new BoardEditInfoLabelViewHolder(inflater.inflate(R.layout.item_board_editable_label, parent, false));
        }
    };
    private final TextView mTitleView;
    private final View mEdit;
    private final TextView mContentText;
    private final Button mCreate;
    /**
     * Written by each onBind and read by the click listeners, so a tap always uses the model bound
     * at that moment.
     */
    private EditableLable mEditableLable;

    public BoardEditInfoLabelViewHolder(View itemView) {
        super(itemView);
        mTitleView = (TextView) itemView.findViewById(android.R.id.title);
        mEdit = itemView.findViewById(R.id.edit);
        mContentText = (TextView) itemView.findViewById(android.R.id.message);
        mCreate = (Button) itemView.findViewById(R.id.create);

    }

    @Override
    public void onBind(FeedItemData<EditableLable> editableLable) {
        super.onBind(editableLable);
        mEditableLable = editableLable.getModel();
        // A content type matching none of the four strings changes no view, so the row keeps what
        // its previous binding set.
        if (mEditableLable.getContentType().equals("notice_description")) {
            // Edit is hidden without the permission and shown with it.
            if (!PermissionUtils.getPermission(mEditableLable.getPermission(), PermissionUtils.ManagementPermission.UPDATE_ANNOUNCEMENT)) {
                mEdit.setVisibility(View.GONE);
            } else {
                mEdit.setVisibility(View.VISIBLE);
            }
            mTitleView.setText(itemView.getContext().getString(R.string.title_notice));
            mCreate.setVisibility(View.GONE);
            mContentText.setVisibility(View.VISIBLE);
            mContentText.setText(mEditableLable.getContent());
        } else if (mEditableLable.getContentType().equals("rule_description")) {
            // Rule text is gated by UPDATE_DESCRIPTION, not by the UPDATE_ANNOUNCEMENT right used
            // for notices.
            if (!PermissionUtils.getPermission(mEditableLable.getPermission(), PermissionUtils.ManagementPermission.UPDATE_DESCRIPTION)) {
                mEdit.setVisibility(View.GONE);
            } else {
                mEdit.setVisibility(View.VISIBLE);
            }
            mTitleView.setText(itemView.getContext().getString(R.string.title_rule));
            mCreate.setVisibility(View.GONE);
            mContentText.setVisibility(View.VISIBLE);
            mContentText.setText(mEditableLable.getContent());
        } else if (mEditableLable.getContentType().equals("notice_create")) {
            mTitleView.setText(itemView.getContext().getString(R.string.title_notice));
            mCreate.setVisibility(View.VISIBLE);
            mCreate.setText(itemView.getContext().getString(R.string.create_notice));
            mContentText.setVisibility(View.GONE);
        } else if (mEditableLable.getContentType().equals("rule_create")) {
            mTitleView.setText(itemView.getContext().getString(R.string.title_rule));
            mCreate.setVisibility(View.VISIBLE);
            mCreate.setText(itemView.getContext().getString(R.string.create_rule));
            mContentText.setVisibility(View.GONE);
        }
    }

    @Override
    public void registerClickListener(final OnItemClickListener listener) {
        super.registerClickListener(listener);
        mEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // The reported action comes from getLabel, not from the content type; a label
                    // other than "notice" or "rule" sends no callback.
                    if (mEditableLable.getLabel().equals("notice")) {
                        listener.onItemClick(BoardEditInfoLabelViewHolder.this, mEdit, getItemModel(), "notice");
                    } else if (mEditableLable.getLabel().equals("rule")) {
                        listener.onItemClick(BoardEditInfoLabelViewHolder.this, mEdit, getItemModel(), "rule");
                    }
                }
            }
        });
        // The create button reports the same actions and passes mEdit, not mCreate, as the view,
        // so the listener sees identical arguments from either control.
        mCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    if (mEditableLable.getLabel().equals("notice")) {
                        listener.onItemClick(BoardEditInfoLabelViewHolder.this, mEdit, getItemModel(), "notice");
                    } else if (mEditableLable.getLabel().equals("rule")) {
                        listener.onItemClick(BoardEditInfoLabelViewHolder.this, mEdit, getItemModel(), "rule");
                    }
                }
            }
        });
    }
}
