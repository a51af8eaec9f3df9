/*
 * A tag chip built as a frame layout: it inflates a background image, a content area with the name
 * and an optional left icon, a follow icon and a right-hand icon. Clicks on the follow and right
 * icons go through fixed inner listeners that forward to replaceable fields, so callers can set or
 * change handlers at any time. setTagName resizes the background image to match the content area
 * once layout has happened. setTagBackground either paints one of five drawables or loads a remote
 * image behind a mask.
 */
package tv.caldeto.android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import tv.caldeto.android.R;
import tv.caldeto.android.utils.ImageUtils;

public class TagView extends FrameLayout {

    private ImageView mTagBackgroundView;
    private View mTagContentLayout;
    private TextView mTagNameView;
    private AppCompatImageView mTagIconView;
    private AppCompatImageView mFollowIconView;
    private AppCompatImageView mRightView;
    private View.OnClickListener mRightOnClickListener;
    private View.OnClickListener mFollowOnClickListener;
    /**
     * setTagBackground indexes this array directly, so its position argument must be -1 (random)
     * or 0 to 4.
     */
    private final int[] drawables = {
            R.drawable.bg_tag_view_random1,
            R.drawable.bg_tag_view_random2,
            R.drawable.bg_tag_view_random3,
            R.drawable.bg_tag_view_random4,
            R.drawable.bg_tag_view_random5,
    };

    public TagView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public TagView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TagView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);

    }

    /**
     * Called by every constructor; inflating with this as the root attaches the children, which is
     * why findViewById can find them right after.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_tagview, this);

        mTagBackgroundView = (ImageView) findViewById(R.id.tag_background);
        mTagContentLayout = findViewById(R.id.tag_content);
        mTagNameView = (TextView) findViewById(R.id.tag_name);
        mFollowIconView = (AppCompatImageView) findViewById(R.id.follow_icon);
        mTagIconView = (AppCompatImageView) findViewById(R.id.tag_icon);
        mRightView = (AppCompatImageView) findViewById(R.id.right_icon);

        // The wrapper reads mRightOnClickListener at click time, so the listener may be set before
        // or after inflation; while it is null, clicks do nothing.
        mRightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRightOnClickListener != null) {
                    mRightOnClickListener.onClick(v);
                }
            }
        });

        mFollowIconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFollowOnClickListener != null) {
                    mFollowOnClickListener.onClick(v);
                }
            }
        });
    }

    public void setTagName(String name) {
        mTagNameView.setText(name);
        //有一个延迟，直接获取width是0，
        mTagContentLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After the delay, the listener waits for the next global layout so that
                // mTagContentLayout has real measured sizes, then makes the background image
                // exactly that size.
                mTagNameView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        // Removing itself first keeps this one-shot; otherwise every layout pass
                        // would set new params and request another layout.
                        mTagNameView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        mTagBackgroundView.setLayoutParams(new FrameLayout.LayoutParams(mTagContentLayout.getWidth(), mTagContentLayout.getHeight()));
                        // The new layout params only take effect after another layout pass.
                        TagView.this.requestLayout();
                    }
                });

            }

        }, 100);
    }

    public void setTagBackground(String url, int position) {
        if (position == -1) {
            // Math.random() is in [0, 1), so the index is 0 to 4; for example, 0.73 * 5 = 3.65
            // truncates to 3.
            position = (int) (Math.random() * drawables.length);
        }
        // Resolved before branching so the same drawable can serve as the fallback in onError; it
        // is final so the callback can capture it.
        final Drawable drawable = ContextCompat.getDrawable(getContext(), drawables[position]);
        if (TextUtils.isEmpty(url)) {
            // With a null or empty url, the colored drawable goes straight onto the content layout
            // and the background image view is left unchanged.
            mTagContentLayout.setBackground(drawable);
        } else {
            // The image loads into the background view; on success the content gets the mask
            // drawable, and on failure it gets the chosen colored drawable instead.
            ImageUtils.setImage(mTagBackgroundView, url, 0, 0, ImageUtils.ImageSize.ICON, 0, 0, Picasso.Priority.HIGH, new Callback() {
                @Override
                public void onSuccess() {
                    mTagContentLayout.setBackground(getResources().getDrawable(R.drawable.bg_tag_view_mask));
                }

                @Override
                public void onError() {
                    mTagContentLayout.setBackground(drawable);
                }
            });
        }
    }

    public void setLeftDrawable(int resId) {
        // A resId that is not a vector drawable resource fails here; the icon is made visible and
        // nothing in this class hides it again.
        VectorDrawableCompat dailyDrawableCompat = VectorDrawableCompat.create(getContext().getResources(), resId, null);
        mTagIconView.setVisibility(VISIBLE);
        mTagIconView.setImageDrawable(dailyDrawableCompat);

    }

    /**
     * if you make setFollowIconVisibility VISIBLE,make sure setFollowViewOnClickListener
     */
    public void setFollowIconVisibility(int visibility) {
        mFollowIconView.setVisibility(visibility);
    }

    public void setFollow(boolean isFollow) {
        // The follow state is kept only as the icon's selected flag; it is not stored anywhere
        // else here.
        mFollowIconView.setSelected(isFollow);
    }

    public void setDeleteViewVisibility(int visibility) {
        // The right icon is the one named "delete" by this setter.
        mRightView.setVisibility(visibility);
    }


    public void setRightViewOnClickListener(View.OnClickListener listener) {
        mRightOnClickListener = listener;
    }

    public void setFollowViewOnClickListener(View.OnClickListener listener) {
        mFollowOnClickListener = listener;
    }


}
