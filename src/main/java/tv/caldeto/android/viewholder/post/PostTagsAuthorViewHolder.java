/*
 * Binds a feed item whose model is a Group holding a mixed list of tags, a user and a board, and
 * shows them as an author row, an optional board row and a flow of tags. onBind sorts the group's
 * items by type into fields, reads the add and delete tag permissions from the group, then calls
 * initUserInfo, initBoardInfo and initTagsInfo to fill the views. Every click is passed on to the
 * listener stored by registerClickListener, with a string key that names the action. A follow
 * click on a user or board that is already followed opens a confirmation dialog first. The follow
 * and tag click handlers read mOnItemClickListener only when clicked, so registerClickListener
 * must have run before the user taps them.
 */
package tv.caldeto.android.viewholder.post;

import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.dialog.SCDialogFragment;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;
import tv.caldeto.android.model.Board;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.Group;
import tv.caldeto.android.model.Tag;
import tv.caldeto.android.model.User;
import tv.caldeto.android.utils.ImageUtils;
import tv.caldeto.android.utils.JumpHelper;
import tv.caldeto.android.utils.PermissionUtils;
import tv.caldeto.android.utils.StringUtils;
import tv.caldeto.android.view.FlowLayout;

public class PostTagsAuthorViewHolder extends FeedItemViewHolder<FeedItemData<Group>> {

    /**
     * Inflates with attachToRoot false, because RecyclerView adds the item view to the parent
     * itself.
     */
    public static final CollectionItemViewHolder.Creator<PostTagsAuthorViewHolder> CREATOR = new CollectionItemViewHolder.Creator<PostTagsAuthorViewHolder>() {
        @Override
        public PostTagsAuthorViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new PostTagsAuthorViewHolder(inflater.inflate(R.layout.item_post_tags_user, parent, false));
        }
    };

    /**
     * Last User and last Board found in the bound group's items; both are reset to null on every
     * bind, so a group without one leaves it null.
     */
    private User mUser;
    private Board mBoard;

    /**
     * Set by registerClickListener and read later by the follow and tag click handlers created in
     * onBind.
     */
    private CollectionItemViewHolder.OnItemClickListener mOnItemClickListener;

    private FlowLayout mTagsFlowLayout;

    private ImageView mAvatarImageView;
    private ImageView mBoardImageView;
    private ImageView mAvatarRole;
    private TextView mUserName;
    private TextView mBoardName;
    private TextView mPoints;
    private TextView mPosts;
    private View mUserLayout;
    private View mBoardLayout;
    private ImageView mFollowImageView;
    private ImageView mFollowBoardImageView;
    private View mInLayout;
    private View mLayout;
    /**
     * Tags of the bound group, kept in their order in the items list; this one list is cleared and
     * refilled on each bind.
     */
    private List<Tag> mTags;

    /**
     * Recomputed from the group's permission value on every bind and passed to the flow layout in
     * initTagsInfo.
     */
    private boolean mDeleteTagPermission;
    private boolean mAddTagPermission;

    @SuppressWarnings("unchecked")
    public PostTagsAuthorViewHolder(View itemView) {
        super(itemView);
        mTagsFlowLayout = (FlowLayout) itemView.findViewById(R.id.tags);
        mAvatarImageView= (ImageView) itemView.findViewById(R.id.avatar);
        mBoardImageView=(ImageView) itemView.findViewById(R.id.avatar_board);
        mAvatarRole = (ImageView) itemView.findViewById(R.id.user_role);
        mUserName= (TextView) itemView.findViewById(R.id.name);
        mBoardName=(TextView) itemView.findViewById(R.id.board_name);
        mPoints=(TextView) itemView.findViewById(R.id.point);
        mPosts=(TextView) itemView.findViewById(R.id.posts);
        mUserLayout=itemView.findViewById(R.id.user_layout);
        mBoardLayout=itemView.findViewById(R.id.board_layout);
        mFollowImageView=(ImageView) itemView.findViewById(R.id.follow);
        mFollowBoardImageView=(ImageView) itemView.findViewById(R.id.follow_board);
        mInLayout=itemView.findViewById(R.id.between_in);
        mLayout=itemView.findViewById(R.id.user_board_layout);
        mTags = new ArrayList<>();
    }

    @Override
    public void onBind(FeedItemData<Group> data) {
        super.onBind(data);
        //init clear
        mTags.clear();
        // Holders are recycled, so the tags, views and user/board from the previous item must be
        // cleared here; otherwise an item with no user would still show the earlier author.
        mTagsFlowLayout.removeAllViews();
        mUser = null;
        mBoard = null;
        mDeleteTagPermission = PermissionUtils.getPermission(data.getModel().getPermission(), PermissionUtils.ManagementPermission.TAG_REMOVE);
        mAddTagPermission = PermissionUtils.getPermission(data.getModel().getPermission(), PermissionUtils.ManagementPermission.TAG_ADD);
        // Each item goes to a bucket by its type, and any other FeedItem type is ignored; a later
        // User or Board overwrites an earlier one. For example, items [Tag a, User u, Tag b] give
        // mTags [a, b], mUser u and mBoard null, so the user row shows and the "in" separator and
        // board row are hidden.
        for (int i = 0; i < data.getModel().getItems().size(); i++) {
            FeedItem item = data.getModel().getItems().get(i);
            if (item instanceof Tag) {
                Tag tag = (Tag) item;
                mTags.add(tag);
            } else if (item instanceof User) {
                mUser = (User) item;
            } else if (item instanceof Board) {
                mBoard = (Board) item;
            }
        }
        if (mUser == null) {
            mLayout.setVisibility(View.GONE);
        } else {
            mLayout.setVisibility(View.VISIBLE);
            initUserInfo();
            // The board part is decided only inside the user branch, so a board with no user is
            // hidden along with the whole row.
            if (mBoard == null) {
                mInLayout.setVisibility(View.GONE);
                mBoardLayout.setVisibility(View.GONE);
            } else {
                mInLayout.setVisibility(View.VISIBLE);
                mBoardLayout.setVisibility(View.VISIBLE);
                initBoardInfo();
            }
        }
        // Tags are refreshed whether or not a user is present.
        initTagsInfo();
    }

    private void initUserInfo() {
        ImageUtils.setImage(mAvatarImageView, mUser.getAvatar(),
                ImageUtils.ImageSize.ICON, R.drawable.head_default, R.drawable.head_default);
        mUser.updateUserRoleView(mAvatarRole);
        mUserName.setText(mUser.getName());
        // The follow button is hidden on the signed-in user's own entry; getId() must not return
        // null here.
        if (mUser.getId().equals(AppContext.getInstance().getLoginId())) {
            mFollowImageView.setVisibility(View.GONE);
        } else {
            mFollowImageView.setVisibility(View.VISIBLE);
        }
        mFollowImageView.setSelected(mUser.isFollowing());
        // The count text from StringUtils.getNewCountString is wrapped in bold coloured HTML, put
        // into the reputation_html format string, then parsed by Html.fromHtml so the markup
        // renders.
        String reputationPoints = "<b><font color='#1BB76F'>" + StringUtils.getNewCountString(mUser.getPoints()) + "</font></b>";
        mPoints.setText(Html.fromHtml(String.format(mPoints.getResources().getString(R.string.reputation_html), reputationPoints)));
        mFollowImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mUser is read at click time, so it refers to whichever user the holder is bound
                // to then.
                if (mUser.isFollowing()) {
                    SCDialogFragment.showDialog(getContext(), R.drawable.ic_dialog_error,
                            getContext().getString(R.string.dialog_title_board_unfollow),
                            String.format(getContext().getString(R.string.dialog_content_board_unfollow), mUser.getName()),
                            getContext().getString(R.string.dialog_save_board_unfollow), getContext().getString(R.string.cancel),
                            new SCDialogFragment.OnClickListener() {
                                @Override
                                public void onClick(DialogFragment dialog, View v) {
                                    switch (v.getId()) {
                                        case R.id.cancel:
                                            dialog.dismiss();
                                            break;
                                        case R.id.confirm:
                                            // On confirm, "follow_user" is sent with the whole
                                            // group data and the listener performs the change;
                                            // both buttons close the dialog.
                                            mOnItemClickListener.onItemClick(PostTagsAuthorViewHolder.this, v, getItemModel(), "follow_user");
                                            dialog.dismiss();
                                            break;
                                    }
                                }
                            });
                } else {
                    // A user not yet followed is passed on at once, without confirmation.
                    mOnItemClickListener.onItemClick(PostTagsAuthorViewHolder.this, v, getItemModel(), "follow_user");
                }
            }
        });
    }

    private void initBoardInfo() {
        ImageUtils.setImage(mBoardImageView, mBoard.getLogo(), ImageUtils.ImageSize.ICON,
                R.drawable.head_default, R.drawable.head_default);
        mBoardName.setText(mBoard.getName());
        // The selected state shows the board's follow status as of this bind.
        mFollowBoardImageView.setSelected(mBoard.isFollowing());
        String posts = "<b><font color='#1BB76F'>" + StringUtils.getNewCountString(mBoard.getPostCount()) + "</font></b>";

        mPosts.setText(Html.fromHtml(String.format(mPoints.getResources().getString(R.string.post_html), posts)));
        mFollowBoardImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same confirm-then-send flow as the user button, but sends "follow_board" and
                // reads mBoard at click time.
                if (mBoard.isFollowing()) {
                    SCDialogFragment.showDialog(getContext(), R.drawable.ic_dialog_error,
                            getContext().getString(R.string.dialog_title_board_unfollow),
                            String.format(getContext().getString(R.string.dialog_content_board_unfollow), mBoard.getName()),
                            getContext().getString(R.string.dialog_save_board_unfollow), getContext().getString(R.string.cancel),
                            new SCDialogFragment.OnClickListener() {
                                @Override
                                public void onClick(DialogFragment dialog, View v) {
                                    switch (v.getId()) {
                                        case R.id.cancel:
                                            dialog.dismiss();
                                            break;
                                        case R.id.confirm:
                                            mOnItemClickListener.onItemClick(PostTagsAuthorViewHolder.this, v, getItemModel(), "follow_board");
                                            dialog.dismiss();
                                            break;
                                    }
                                }
                            });
                } else {
                    mOnItemClickListener.onItemClick(PostTagsAuthorViewHolder.this, v, getItemModel(), "follow_board");
                }
            }
        });
    }

    private void initTagsInfo() {
        // The flow is visible when there is at least one tag or the add permission is held, so an
        // empty flow still appears for adding; zero tags and no add permission gives GONE.
        mTagsFlowLayout.setVisibility(mTags.size() > 0 || mAddTagPermission ? View.VISIBLE : View.GONE);
        mTagsFlowLayout.setTagFlowLayout(mTags,
                new FlowLayout.OnItemClickListener() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onItemClick(View view, int position, String type) {
                        // The position from the flow layout is used to index the group's full
                        // items list, and the item there is wrapped in new FeedItemData built from
                        // its own type and id.
                        FeedItem feedItem = getItemModel().getModel().getItems().get(position);
                        FeedItemData<FeedItem> feedItemData = new FeedItemData<>(feedItem.getType(), feedItem.getId(), feedItem);
                        switch (type) {
                            case "delete_tag":
                                mOnItemClickListener.onItemClick(PostTagsAuthorViewHolder.this, view, feedItemData, "delete_tag");
                                break;
                            case "follow_tag":
                                mOnItemClickListener.onItemClick(PostTagsAuthorViewHolder.this, view, feedItemData, "follow_tag");
                                break;
                            case "add_tag":
                                mOnItemClickListener.onItemClick(PostTagsAuthorViewHolder.this, view, feedItemData, "add_tag");
                                break;
                            // "show_tag" opens the tag screen directly through JumpHelper; the
                            // other three keys go to the listener unchanged, and any other key
                            // does nothing.
                            case "show_tag":
                                JumpHelper.enterTag(getContext(), feedItem.getId());
                                break;
                        }
                    }
                }, mAddTagPermission, mDeleteTagPermission);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void registerClickListener(final CollectionItemViewHolder.OnItemClickListener listener) {
        super.registerClickListener(listener);
        // Stored so the handlers built in later onBind calls can reach the listener.
        mOnItemClickListener = listener;
        mUserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are dropped while the holder has no adapter position, for example after
                // its item has been removed.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(PostTagsAuthorViewHolder.this, view, getItemModel(), "user");
                }
            }
        });
        mBoardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(PostTagsAuthorViewHolder.this, view, getItemModel(), "board");
                }
            }
        });
    }
}
