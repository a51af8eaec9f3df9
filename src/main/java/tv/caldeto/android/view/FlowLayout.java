/*
 * Lays out children left to right and wraps to a new row when the next child would pass the
 * content width. onMeasure measures every child, groups them into Line objects held in mLines and
 * sizes the height from them; onLayout then places each Line below the previous one. The
 * onMeasure/onLayout pair relies on mLines, mLine and mLineSize as shared state, so layout always
 * uses the rows built by the latest measure pass. setTagFlowLayout and setSearchFlowLayout append
 * tag views and report clicks through OnItemClickListener with the child index and an action
 * string.
 */
package tv.caldeto.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.app.DialogFragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import tv.caldeto.android.R;
import tv.caldeto.android.dialog.SCDialogFragment;
import tv.caldeto.android.model.Tag;
import tv.caldeto.android.utils.ViewUtils;

/**
 * FlowLayout
 * <p/>
 * 子View从左到右依次排列，一行放不下时换行
 */
public class FlowLayout extends RelativeLayout {

    /**
     * Default gaps of 10dp; the constructor replaces them only when the XML attribute is set.
     */
    private int mHorizontalSpacing = ViewUtils.dp2px(getContext(), 10);
    private int mVerticalSpacing = ViewUtils.dp2px(getContext(), 10);

    /**
     * Completed rows in top-to-bottom order, rebuilt on every measure pass.
     */
    private List<Line> mLines = new ArrayList<>();
    private Line mLine;
    /**
     * Running width of the current row, counting each placed child plus one horizontal gap after
     * it.
     */
    private int mLineSize = 0; // 记录当前行的已用尺寸

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Only the attributes actually present are iterated, so the fallback passed to
        // getDimensionPixelSize is never reached for an absent one and the field defaults stay.
        // Attribute values are pixel sizes, unlike the setters below, which take dp.
        TypedArray attrArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FlowLayoutAttrs, defStyleAttr, 0);
        int n = attrArray.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = attrArray.getIndex(i);
            if (attr == R.styleable.FlowLayoutAttrs_horizontalSpacing) {
                mHorizontalSpacing = attrArray.getDimensionPixelSize(attr, ViewUtils.dp2px(getContext(), 10));
            } else if (attr == R.styleable.FlowLayoutAttrs_verticalSpacing) {
                mVerticalSpacing = attrArray.getDimensionPixelSize(attr,  ViewUtils.dp2px(getContext(), 10));
            }
        }
        attrArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // RelativeLayout measures first; the custom height set by setMeasuredDimension below
        // replaces its result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 当前ViewGroup的总宽度
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingBottom() - getPaddingTop();

        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        restoreLine();

        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);

            // An EXACTLY parent is relaxed to AT_MOST so children keep their wrap-content size
            // instead of filling the row; AT_MOST and UNSPECIFIED pass through unchanged.
            int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(sizeWidth, modeWidth == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : modeWidth);
            int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(sizeHeight, modeHeight == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : modeHeight);
            childView.measure(childWidthMeasureSpec, childHeightMeasureSpec);

            if (mLine == null) {
                mLine = new Line();
            }

            int childWidth = childView.getMeasuredWidth();
            // The fit test adds only the child's width, not a trailing gap, so a child may end
            // flush with the right edge. Example with 300px content width, 10px gap and three
            // 120px children: 120 fits (then 130), 250 fits (then 260), 380 does not, so the third
            // child starts a second row with mLineSize 130.
            mLineSize += childWidth;

            if (mLineSize <= sizeWidth) {
                mLine.addChild(childView);
                mLineSize += mHorizontalSpacing;
            } else {
                // 一行已经装不下了，换行
                newLine();
                mLine.addChild(childView); // 新起一行，即加入一个子View
                // newLine reset mLineSize to 0, so the child's width is counted again for the new
                // row.
                mLineSize += childView.getMeasuredWidth();
                mLineSize += mHorizontalSpacing; // 尺寸加上一个item的间距
            }
        }
        // 最后一行要记得添加，mLInes里面没有保存这一行
        if (mLine != null && !mLines.contains(mLine)) {
            mLines.add(mLine);
        }

        /**
         * 最后，根据子View内容修改当前ViewGroup所占的宽高
         */
        int totalHeight = 0;
        for (int i = 0; i < mLines.size(); i++) {
            totalHeight += mLines.get(i).getHeight();
        }
        // Gaps go only between rows; with two 40px rows and a 10px gap and no padding the height
        // is 40 + 40 + 10 = 90.
        totalHeight += mVerticalSpacing * (mLines.size() - 1);
        totalHeight += getPaddingBottom();
        totalHeight += getPaddingTop();

        // Width is always the size given by the parent spec; height is the row total, limited by
        // resolveSize according to the height mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(totalHeight, heightMeasureSpec));
    }

    // 恢复
    private void restoreLine() {
        // Clears the previous pass's rows so a re-measure does not append duplicates.
        mLines.clear();
        mLine = new Line();
        mLineSize = 0;
    }

    // 新起一行
    private void newLine() {
        // Finishes the current row before starting a fresh one at zero used width.
        if (mLine != null) {
            mLines.add(mLine);
        }
        mLine = new Line();
        mLineSize = 0;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // RelativeLayout positions the children first, then the loop below overrides their bounds
        // with the row positions.
        super.onLayout(changed, l, t, r, b);

        int left = getPaddingLeft();
        int top = getPaddingTop();

        for (int i = 0; i < mLines.size(); i++) {
            Line line = mLines.get(i);
            line.layout(left, top);
            // Each row advances by its tallest child plus the vertical gap.
            top += (line.getHeight() + mVerticalSpacing);
        }
    }

    // 每一行中包含很多子元素，这里子元素叫做children
    class Line {
        /**
         * Tallest measured height among this row's children, kept up to date in addChild.
         */
        int height;
        private List<View> children = new ArrayList<>();

        public void addChild(View childView) {
            children.add(childView);

            if (height < childView.getMeasuredHeight()) {
                height = childView.getMeasuredHeight();
            }
        }

        /**
         * Children are placed in add order, each top-aligned at t and separated by the horizontal
         * gap, using sizes from the last measure.
         */
        public void layout(int l, int t) {
            int sumWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            int left = l;
            for (int i = 0; i < children.size(); i++) {
                View childView = children.get(i);
                childView.layout(left,
                        t,
                        left + childView.getMeasuredWidth(),
                        t + childView.getMeasuredHeight()
                );
                left += (childView.getMeasuredWidth() + mHorizontalSpacing);
            }
        }

        public int getHeight() {
            return height;
        }

        public int getChildCount() {
            return children.size();
        }
    }

    /**
     * Appends to any existing children rather than replacing them. Null tags are skipped, so the
     * position reported to the listener is the child index at click time, not the index in
     * tagList; actions are show_tag, follow_tag, delete_tag and add_tag.
     */
    public void setTagFlowLayout(List<Tag> tagList, final OnItemClickListener onItemClickListener, boolean addable, boolean editable) {
        for (int i = 0; i < tagList.size(); i++) {

            final Tag tag = tagList.get(i);

            if (tag == null) {
                continue;
            }

            final TagView tagView = new TagView(getContext());
            tagView.setTagName(tag.getName());
            if (tag.getCover() == null) {
                tagView.setTagBackground(null, tag.getRandomColor());
            } else {
                tagView.setTagBackground(tag.getCover().getUrl(), tag.getRandomColor());
            }
            tagView.setLeftDrawable(R.drawable.ic_tag_icon_16px);
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickListener.onItemClick(tagView, indexOfChild(view), "show_tag");
                }
            });

            tagView.setFollowIconVisibility(View.VISIBLE);
            tagView.setFollow(tag.isFollowing());
            tagView.setFollowViewOnClickListener(new OnClickListener() {

                @Override
                public void onClick(final View v) {

                    // When the follow view is selected, the follow_tag callback fires only after
                    // the user confirms the dialog; otherwise it fires at once.
                    if (v.isSelected()) {
                        // 先弹个Dialog确认，然后再执行取消操作
                        SCDialogFragment.showDialog(getContext(), R.drawable.ic_dialog_error,
                                getContext().getString(R.string.dialog_notice),
                                String.format(getContext().getString(R.string.dialog_content_tag_unfollow), tag.getName()),
                                getContext().getString(R.string.dialog_save_tag_unfollow),
                                getContext().getString(R.string.cancel),
                                new SCDialogFragment.OnClickListener() {
                                    @Override
                                    public void onClick(DialogFragment dialog, View view) {
                                        switch (view.getId()) {
                                            case R.id.cancel:
                                                dialog.dismiss();
                                                break;
                                            case R.id.confirm:
                                                onItemClickListener.onItemClick(v ,indexOfChild(tagView), "follow_tag");
                                                dialog.dismiss();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });


                    } else {
                        onItemClickListener.onItemClick(v ,indexOfChild(tagView), "follow_tag");
                    }
                }
            });

            if (editable) {
                tagView.setDeleteViewVisibility(View.VISIBLE);
                tagView.setRightViewOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Delete always asks for confirmation; only the confirm button reports
                        // delete_tag, and cancel just closes the dialog.
                        SCDialogFragment.showDialog(getContext(), R.drawable.ic_dialog_error,
                                getContext().getString(R.string.dialog_notice),
                                getContext().getString(R.string.dialog_content_delete),
                                getContext().getString(R.string.dialog_delete),
                                getContext().getString(R.string.cancel),
                                new SCDialogFragment.OnClickListener() {
                                    @Override
                                    public void onClick(DialogFragment dialog, View view) {
                                        switch (view.getId()) {
                                            case R.id.cancel:
                                                dialog.dismiss();
                                                break;
                                            case R.id.confirm:
                                                onItemClickListener.onItemClick(v ,indexOfChild(tagView), "delete_tag");
                                                dialog.dismiss();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                    }
                });
            }

            ViewGroup.LayoutParams tagLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(tagView, tagLayoutParams);
        }

        if (addable) {
            // The add button is added after all tag views, so it is the last child and always
            // comes after them in the flow.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_addtag, null);
            addView(view);

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(v ,indexOfChild(v), "add_tag");
                }
            });
        }

        requestLayout();
    }

    /**
     * Every keyword becomes a white tag view appended after existing children; clicks report
     * show_tag with the child's current index.
     */
    public void setSearchFlowLayout(List<String> searchKeywordList, final OnItemClickListener onItemClickListener) {
        for (int i = 0; i < searchKeywordList.size(); i++) {
            final TagView tagView = new TagView(getContext());
            tagView.setTagName(searchKeywordList.get(i));
            tagView.setTagBackground(null, Color.WHITE);
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(tagView, indexOfChild(v), "show_tag");
                }
            });

            ViewGroup.LayoutParams tagLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(tagView, tagLayoutParams);
        }

        requestLayout();
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        // Takes dp and stores pixels; no relayout is requested, so the change shows at the next
        // measure pass.
        this.mHorizontalSpacing = ViewUtils.dp2px(getContext(), horizontalSpacing);
    }

    public void setVerticalSpacing(int verticalSpacing) {
        // Same dp-to-pixel rule and timing as setHorizontalSpacing.
        this.mVerticalSpacing = ViewUtils.dp2px(getContext(), verticalSpacing);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, String action);
    }
}
