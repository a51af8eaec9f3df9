/*
 * Shows a screen with three toggle icons that must all be selected before continuing. Each icon
 * tap flips that icon's selected state, then sets the continue text selected only when all three
 * are selected. The same tap hides the "check first" hint while continue is selected. Tapping
 * continue calls the listener only in that state. The listener is set through newInstance or the
 * setter and kept in a field, not in the arguments bundle.
 */
package tv.caldeto.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.caldeto.android.R;

public class ReadFirstFragment extends Fragment {
    private AppCompatImageView mRealIcon;
    private AppCompatImageView mChooseIcon;
    private AppCompatImageView mWinIcon;
    private TextView mContinueText;
    private TextView mCheckFirstText;
    private OnContinueClickListener mOnContinueClickListener;

    public void setOnContinueClickListener(OnContinueClickListener listener) {
        this.mOnContinueClickListener = listener;
    }

    public static ReadFirstFragment newInstance(OnContinueClickListener listener){
        ReadFirstFragment fragment=new ReadFirstFragment();
        fragment.setOnContinueClickListener(listener);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.layout_read_first, container, false);
        mRealIcon= (AppCompatImageView) view.findViewById(R.id.really_awesome_videos);
        mChooseIcon= (AppCompatImageView) view.findViewById(R.id.item_choose);
        mWinIcon= (AppCompatImageView) view.findViewById(R.id.win_respect);
        mContinueText= (TextView) view.findViewById(R.id.continue_icon);
        mCheckFirstText= (TextView) view.findViewById(R.id.check_first);
        return view;
    }

    @Override
    public void onDestroyView() {
        mRealIcon=null;
        mChooseIcon=null;
        mWinIcon=null;
        mContinueText=null;
        mCheckFirstText=null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The hint text gets no click listener; only the three icons and the continue text react
        // to taps.
        mRealIcon.setOnClickListener(mClickListener);
        mChooseIcon.setOnClickListener(mClickListener);
        mWinIcon.setOnClickListener(mClickListener);
        mContinueText.setOnClickListener(mClickListener);
    }
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.really_awesome_videos:
                    mRealIcon.setSelected(!mRealIcon.isSelected());
                    // The continue state is recomputed after every toggle. For example, with the
                    // first two selected, selecting the third makes all three true, so continue
                    // becomes selected and the hint is GONE. Tapping any icon again makes the hint
                    // VISIBLE.
                    mContinueText.setSelected(mRealIcon.isSelected() && mChooseIcon.isSelected() && mWinIcon.isSelected());
                    mCheckFirstText.setVisibility(mContinueText.isSelected()?View.GONE:View.VISIBLE);
                    break;
                case R.id.item_choose:
                    mChooseIcon.setSelected(!mChooseIcon.isSelected());
                    mContinueText.setSelected(mRealIcon.isSelected() && mChooseIcon.isSelected() && mWinIcon.isSelected());
                    mCheckFirstText.setVisibility(mContinueText.isSelected()?View.GONE:View.VISIBLE);
                    break;
                case R.id.win_respect:
                    mWinIcon.setSelected(!mWinIcon.isSelected());
                    mContinueText.setSelected(mRealIcon.isSelected() && mChooseIcon.isSelected() && mWinIcon.isSelected());
                    mCheckFirstText.setVisibility(mContinueText.isSelected()?View.GONE:View.VISIBLE);
                    break;
                case R.id.continue_icon:
                    // Taps on continue are ignored until all three icons are selected.
                    if(mContinueText.isSelected()) {
                        mOnContinueClickListener.onClick();
                    }
                    break;
            }
        }
    };
    /**
     * Callback run when the user taps the enabled continue text.
     */
    public interface OnContinueClickListener{
        void onClick();
    }
}
