/*
 * Shows and hides a radial menu of three publishing buttons that fly out from the publish button
 * at the bottom centre, over a full-screen backdrop. showPrePublishSelector inflates the stub once
 * and computes the buttons' end points from the parent's size and dimension resources. It runs the
 * show animators built by generateShowPrePublishAnimators and, only after that set ends, wires the
 * three buttons to a listener that resets the views and opens HomeActivity with the chosen
 * fragment. The backdrop's click listener, also stored in onBackListener, plays the hide animators
 * and hides the container when they finish. onBackPressed replays that stored listener, so it acts
 * only after a show has run and while the container is visible.
 */
package tv.caldeto.android.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.LinearInterpolator;

import java.util.LinkedList;
import java.util.List;

import tv.caldeto.android.HomeActivity;
import tv.caldeto.android.R;
import tv.caldeto.android.customview.AnimationManager;
import tv.caldeto.android.customview.BoomEnum;
import tv.caldeto.android.customview.Ease;
import tv.caldeto.android.customview.EaseEnum;
import tv.caldeto.android.fragment.AddLinkFragment;
import tv.caldeto.android.fragment.ContentSelectorFragment;
import tv.caldeto.android.publishing.VideoPostManager;

/**
 * Keeps no state across calls beyond the inflated view and the last back listener; each
 * showPrePublishSelector call rebuilds the geometry, animators and listeners from scratch.
 */
public class PrePublishButtonsController {

    //=============================================================================================
    // Constants
    //=============================================================================================
    private static final long PRE_PUBLISH_ANIM_STEP_1_DURATION = 100;
    private static final long PRE_PUBLISH_ANIM_STEP_2_DURATION = 250;

    //=============================================================================================
    // Fields
    //=============================================================================================

    private ViewStub mPrePublishStub;
    /**
     * Null until the first showPrePublishSelector call inflates the stub, then reused, because a
     * ViewStub can be inflated only once.
     */
    private View mPrePublishView;
    /**
     * Lies outside the stub; it fades out while the menu is open and fades back in as the menu
     * closes.
     */
    private View mPublishButton;
    /**
     * Its width and height are read on each show and set the whole menu geometry, and they are
     * also passed to the path calculations.
     */
    private View mParentView;

    /**
     * Backdrop listener from the latest showPrePublishSelector call. It captures that call's views
     * and end points, so a back press replays the same hide animation. It stays null until the
     * first show.
     */
    private View.OnClickListener onBackListener;

    //=============================================================================================
    // Constructor
    //=============================================================================================

    public PrePublishButtonsController(ViewStub prePublishStub, View publishButton, View parentView) {
        // Only stores references; nothing is inflated or measured until showPrePublishSelector
        // runs.
        mPrePublishStub = prePublishStub;
        mPublishButton = publishButton;
        mParentView = parentView;
    }

    //=============================================================================================
    // Methods
    //=============================================================================================
    public void showPrePublishSelector(final Bundle bundle) {
        // Inflate lazily and keep the result, since a second inflate on the same ViewStub fails
        // once the stub has been replaced in the hierarchy.
        if (mPrePublishView == null) {
            mPrePublishView = mPrePublishStub.inflate();
        }
        mPrePublishView.setVisibility(View.VISIBLE);

        final View bg = mPrePublishView.findViewById(R.id.pre_publish);
        final View close = mPrePublishView.findViewById(R.id.publish_close);
        final View publish = mPublishButton;
        final View gif = mPrePublishView.findViewById(R.id.publish_gif_button);
        final View video = mPrePublishView.findViewById(R.id.publish_video_button);
        final View video_link = mPrePublishView.findViewById(R.id.publish_video_link_button);

        // These are read at call time. If the parent has not been laid out yet, both are 0 and
        // every point below collapses toward the top-left; for example, center becomes
        // (-button_width/2, -button_height).
        final float width = mParentView.getWidth();
        final float height = mParentView.getHeight();

        Resources resources = mPrePublishView.getContext().getResources();
        float radius = resources.getDimension(R.dimen.pre_publish_button_radius);
        float radius_center = resources.getDimension(R.dimen.pre_publish_button_center_radius);
        float button_width = resources.getDimension(R.dimen.pre_publish_video_width);
        float button_height = resources.getDimension(R.dimen.pre_publish_video_height);

        // View x/y address the top-left corner, so this is where a button sits when it is centred
        // horizontally on the bottom edge. Example: width 1080, button_width 200, height 1920 and
        // button_height 200 give (440, 1720).
        final PointF center = new PointF(
                width / 2 - button_width / 2,
                height - button_height);
        // Screen y grows downward, so -0.75π points up and to the left. With radius 100 the gif
        // end point is center + (-70.7, -70.7).
        final PointF endPointGif = new PointF();
        endPointGif.set(
                (float) (center.x + radius * Math.cos(-Math.PI * 0.75)),
                (float) (center.y + radius * Math.sin(-Math.PI * 0.75))
        );
        // -0.5π points straight up, so the video button ends radius_center pixels directly above
        // center, e.g. (440, 1720 - radius_center). It uses its own radius, separate from the two
        // side buttons.
        final PointF endPointVideo = new PointF();
        endPointVideo.set(
                (float) (center.x + radius_center * Math.cos(Math.PI * -0.5)),
                (float) (center.y + radius_center * Math.sin(Math.PI * -0.5))
        );
        // -0.25π mirrors the gif angle to the upper right, giving center + (70.7, -70.7) for
        // radius 100.
        final PointF endPointLink = new PointF();
        endPointLink.set(
                (float) (center.x + radius * Math.cos(Math.PI * -0.25)),
                (float) (center.y + radius * Math.sin(Math.PI * -0.25))
        );

        AnimatorSet set = new AnimatorSet();
        // Clears any view Animation still attached to these views before the property animators
        // below take over the same views.
        bg.clearAnimation();
        close.clearAnimation();
        publish.clearAnimation();
        gif.clearAnimation();
        video.clearAnimation();
        video_link.clearAnimation();
        // Each animator carries its own start delay, so playing them together still gives a
        // staggered sequence. Publish fades out over 0–100 ms, backdrop and close fade in over
        // 100–300 ms, and the gif, video and link buttons fly for 250 ms starting at 150, 200 and
        // 250 ms, so the last one ends at 500 ms.
        List<Animator> animators = generateShowPrePublishAnimators(bg, close, publish, gif, video, video_link, center, endPointGif, endPointVideo, endPointLink, width, height);
        set.playTogether(animators);
        set.start();

        // Shared by the three buttons. It first snaps every view back to its closed state
        // (backdrop and close transparent, buttons scaled to 0, publish opaque) and hides the
        // container, so coming back to this screen shows only the plain publish button.
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //init views
                bg.clearAnimation();
                bg.setAlpha(0);
                close.clearAnimation();
                close.setAlpha(0);
                publish.clearAnimation();
                publish.setAlpha(1);
                gif.clearAnimation();
                gif.setScaleX(0);
                gif.setScaleY(0);
                video.clearAnimation();
                video.setScaleX(0);
                video.setScaleY(0);
                video_link.clearAnimation();
                video_link.setScaleX(0);
                video_link.setScaleY(0);
                mPrePublishView.setVisibility(View.GONE);

                // Dispatches on the clicked view's id. The gif and video branches open the content
                // selector filtered to one media type and call removeEditingPublishing on the
                // VideoPostManager singleton; the link branch opens the link fragment and makes no
                // such call.
                if (v.getId() == R.id.publish_gif_button) {
                    Intent intent = new Intent(v.getContext(), HomeActivity.class);
                    intent.putExtra("fragment", ContentSelectorFragment.class.getName());
                    intent.putExtra("route_type", "replace");
                    intent.putExtra("internal_manager", false);
                    // The bundle is merged after the routing extras, so a bundle key such as
                    // route_type would overwrite them, while filter_media_type is put afterwards
                    // and takes precedence over any bundle value.
                    if (bundle != null) {
                        intent.putExtras(bundle);
                    }

                    intent.putExtra("filter_media_type", "GIF");
                    v.getContext().startActivity(intent);
                    VideoPostManager.getInstance().removeEditingPublishing();
                } else if (v.getId() == R.id.publish_video_button) {
                    Intent intent = new Intent(v.getContext(), HomeActivity.class);
                    intent.putExtra("fragment", ContentSelectorFragment.class.getName());
                    intent.putExtra("route_type", "replace");
                    intent.putExtra("internal_manager", false);
                    if (bundle != null) {
                        intent.putExtras(bundle);
                    }

                    intent.putExtra("filter_media_type", "VIDEO");
                    v.getContext().startActivity(intent);
                    VideoPostManager.getInstance().removeEditingPublishing();
                } else if (v.getId() == R.id.publish_video_link_button) {
                    Intent intent = new Intent(v.getContext(), HomeActivity.class);
                    intent.putExtra("fragment", AddLinkFragment.class.getName());
                    intent.putExtra("route_type", "replace");
                    intent.putExtra("internal_manager", false);
                    if (bundle != null) {
                        intent.putExtras(bundle);
                    }

                    v.getContext().startActivity(intent);
                }
            }
        };
        // Drops listeners left from an earlier show, which captured the old bundle, so taps on
        // buttons that are still flying in do nothing.
        gif.setOnClickListener(null);
        video.setOnClickListener(null);
        video_link.setOnClickListener(null);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                //on ajoute les event des boutons uniquement lorsque l'animation est complete
                gif.setOnClickListener(clickListener);
                video.setOnClickListener(clickListener);
                video_link.setOnClickListener(clickListener);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


        // The same instance goes to the backdrop and to onBackListener, so a backdrop tap and a
        // back press run the identical hide sequence. Its View argument is never read, which is
        // why exit can pass null.
        View.OnClickListener bgListener = onBackListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimatorSet set = new AnimatorSet();
                bg.clearAnimation();
                close.clearAnimation();
                publish.clearAnimation();
                gif.clearAnimation();
                video.clearAnimation();
                video_link.clearAnimation();
                // Reuses the geometry captured at show time, so if the parent is resized in
                // between, the buttons still collapse toward the old points.
                List<Animator> animators = generateHidePrePublishAnimators(bg, close, publish, gif, video, video_link, center, endPointGif, endPointVideo, endPointLink, width, height);
                set.playTogether(animators);
                set.start();
                set.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Hidden only once the whole hide set ends at about 500 ms, so the
                        // collapsing buttons remain visible until then.
                        mPrePublishView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        };
        bg.setOnClickListener(bgListener);
    }

    private void exit()
    {
        // Does nothing until a show has created the listener.
        if(onBackListener != null)
        {
            onBackListener.onClick(null);
        }
    }

    /**
     * Builds the reverse of the show sequence. Backdrop and close fade from 1 to 0, each button
     * travels back while spinning 360 to 0 and shrinking, and the publish button fades back in at
     * the end.
     */
    private List<Animator> generateHidePrePublishAnimators(
            View bg,
            View close,
            View publish,
            View gif,
            View video,
            View video_link,
            PointF center,
            PointF endPointGif,
            PointF endPointVideo,
            PointF endPointLink,
            float width,
            float height) {
        final long duration_step1 = PRE_PUBLISH_ANIM_STEP_1_DURATION;
        final long duration_step2 = PRE_PUBLISH_ANIM_STEP_2_DURATION;
        // Buttons leave in the order gif, video, link, with delays of 50, 150 and 250 ms. Each
        // flight lasts 250 ms, so the last one ends at 500 ms.
        long delay_gif = 50;
        long delay_video = 100 + delay_gif;
        long delay_link = 100 + delay_video;

        List<Animator> animators = new LinkedList<>();
        float[] xs;
        float[] ys;
        // The reverse of the show rotation, so the buttons spin back the way they came.
        float[] rotate = new float[]{360, 0f};
        int frame_count = 60;
        // Path buffers hold frame_count + 1 = 61 entries, one per frame plus the final position.
        // Fresh arrays are allocated before each button's path is calculated, so no button's
        // arrays are refilled with another's path.
        xs = new float[frame_count + 1];
        ys = new float[frame_count + 1];

        final EaseEnum showRotateEaseEnum = EaseEnum.EaseInBack;
        final long bg_duration = 200;


        ObjectAnimator bgAnimator = ObjectAnimator.ofFloat(bg, "alpha", 1, 0);
        // A start delay of 250 - 200 = 50 ms makes the backdrop and close fades end at 250 ms,
        // just as the publish button starts to reappear.
        bgAnimator.setStartDelay(duration_step2 - bg_duration);
        bgAnimator.setDuration(bg_duration);
        bgAnimator.setInterpolator(new LinearInterpolator());
        animators.add(bgAnimator);

        ObjectAnimator closeAnimator = ObjectAnimator.ofFloat(close, "alpha", 1, 0);
        closeAnimator.setStartDelay(duration_step2 - bg_duration);
        closeAnimator.setDuration(bg_duration);
        closeAnimator.setInterpolator(new LinearInterpolator());
        animators.add(closeAnimator);

        ObjectAnimator publishAnimator = ObjectAnimator.ofFloat(publish, "alpha", 0, 1);
        // Publish fades back in from 250 to 350 ms.
        publishAnimator.setStartDelay(duration_step2);
        publishAnimator.setDuration(duration_step1);
        publishAnimator.setInterpolator(new LinearInterpolator());
        animators.add(publishAnimator);


        // The gif path is calculated from its end point toward center within the parent's size,
        // using the in-back ease and 60 frames.
        AnimationManager.calculateHideXY(
                BoomEnum.HORIZONTAL_THROW_2,
                new PointF(width, height),
                Ease.getInstance(showRotateEaseEnum),
                frame_count,
                endPointGif,
                center, xs, ys);
        // x and y use a linear interpolator over the sampled path; the ease is passed to the path
        // calculation instead.
        animators.add(AnimationManager.animate(
                gif,
                "x",
                delay_gif,
                duration_step2,
                new LinearInterpolator(),
                xs));
        animators.add(AnimationManager.animate(
                gif,
                "y",
                delay_gif,
                duration_step2,
                new LinearInterpolator(),
                ys));
        animators.add(AnimationManager.animate(
                gif,
                "rotation",
                delay_gif,
                duration_step2,
                new LinearInterpolator(),
                null,
                rotate));
        // scaleX stops at 0.1 while scaleY reaches 0; the zero height is what makes the button
        // vanish.
        animators.add(AnimationManager.animate(
                gif,
                "scaleX",
                delay_gif,
                duration_step2,
                Ease.getInstance(showRotateEaseEnum),
                new float[]{1f, 0.1f}));
        animators.add(AnimationManager.animate(
                gif,
                "scaleY",
                delay_gif,
                duration_step2,
                Ease.getInstance(showRotateEaseEnum),
                new float[]{1f, 0f}));


        xs = new float[frame_count + 1];
        ys = new float[frame_count + 1];
        // The video path takes endPointVideo and center in the same order and with the same ease
        // and frame count as the gif path.
        AnimationManager.calculateShowXY(
                BoomEnum.HORIZONTAL_THROW_2,
                new PointF(width, height),
                Ease.getInstance(showRotateEaseEnum),
                frame_count,
                endPointVideo,
                center, xs, ys);
        animators.add(AnimationManager.animate(
                video,
                "x",
                delay_video,
                duration_step2,
                new LinearInterpolator(),
                xs));
        animators.add(AnimationManager.animate(
                video,
                "y",
                delay_video,
                duration_step2,
                new LinearInterpolator(),
                ys));
        animators.add(AnimationManager.animate(
                video,
                "rotation",
                delay_video,
                duration_step2,
                new LinearInterpolator(),
                null,
                rotate));
        animators.add(AnimationManager.animate(
                video,
                "scaleX",
                delay_video,
                duration_step2,
                Ease.getInstance(showRotateEaseEnum),
                new float[]{1f, 0.1f}));
        animators.add(AnimationManager.animate(
                video,
                "scaleY",
                delay_video,
                duration_step2,
                Ease.getInstance(showRotateEaseEnum),
                new float[]{1f, 0f}));


        xs = new float[frame_count + 1];
        ys = new float[frame_count + 1];
        // The link path, built the same way from endPointLink and center.
        AnimationManager.calculateShowXY(
                BoomEnum.HORIZONTAL_THROW_2,
                new PointF(width, height),
                Ease.getInstance(showRotateEaseEnum),
                frame_count,
                endPointLink,
                center, xs, ys);
        animators.add(AnimationManager.animate(
                video_link,
                "x",
                delay_link,
                duration_step2,
                new LinearInterpolator(),
                xs));
        animators.add(AnimationManager.animate(
                video_link,
                "y",
                delay_link,
                duration_step2,
                new LinearInterpolator(),
                ys));
        animators.add(AnimationManager.animate(
                video_link,
                "rotation",
                delay_link,
                duration_step2,
                new LinearInterpolator(),
                null,
                rotate));
        animators.add(AnimationManager.animate(
                video_link,
                "scaleX",
                delay_link,
                duration_step2,
                Ease.getInstance(showRotateEaseEnum),
                new float[]{1f, 0.1f}));
        animators.add(AnimationManager.animate(
                video_link,
                "scaleY",
                delay_link,
                duration_step2,
                Ease.getInstance(showRotateEaseEnum),
                new float[]{1f, 0f}));
        return animators;
    }

    /**
     * Builds the opening sequence. Publish fades out, backdrop and close fade in, then each button
     * travels from center out to its end point while spinning 0 to 360 and growing.
     */
    private List<Animator> generateShowPrePublishAnimators(
            View bg,
            View close,
            View publish,
            View gif,
            View video,
            View video_link,
            PointF center,
            PointF endPointGif,
            PointF endPointVideo,
            PointF endPointLink,
            float width,
            float height) {
        final long duration_step1 = PRE_PUBLISH_ANIM_STEP_1_DURATION;
        final long duration_step2 = PRE_PUBLISH_ANIM_STEP_2_DURATION;
        // Each button waits for the 100 ms publish fade plus a 50 ms stagger, giving 150, 200 and
        // 250 ms for gif, video and link.
        long delay_gif = 50 + duration_step1;
        long delay_video = 100 + duration_step1;
        long delay_link = 150 + duration_step1;

        List<Animator> animators = new LinkedList<>();
        float[] xs;
        float[] ys;
        float[] rotate = new float[]{0f, 360};
        int frame_count = 60;
        xs = new float[frame_count + 1];
        ys = new float[frame_count + 1];

        final EaseEnum showRotateEaseEnum = EaseEnum.EaseOutBack;
        final long bg_duration = 200;


        // Created first but added to the list after the backdrop and close animators. List order
        // does not matter, because playTogether starts them all at once and only the delays set
        // the timing.
        ObjectAnimator publishAnimator = ObjectAnimator.ofFloat(publish, "alpha", 1, 0);
        publishAnimator.setStartDelay(0);
        publishAnimator.setDuration(duration_step1);
        publishAnimator.setInterpolator(new LinearInterpolator());


        ObjectAnimator bgAnimator = ObjectAnimator.ofFloat(bg, "alpha", 0, 1);
        // Backdrop and close wait for the publish fade, so they run from 100 to 300 ms.
        bgAnimator.setStartDelay(duration_step1);
        bgAnimator.setDuration(bg_duration);
        bgAnimator.setInterpolator(new LinearInterpolator());
        animators.add(bgAnimator);

        ObjectAnimator closeAnimator = ObjectAnimator.ofFloat(close, "alpha", 0, 1);
        closeAnimator.setStartDelay(duration_step1);
        closeAnimator.setDuration(bg_duration);
        closeAnimator.setInterpolator(new LinearInterpolator());
        animators.add(closeAnimator);

        animators.add(publishAnimator);

        // The gif path runs from center out to endPointGif, using the out-back ease over 60
        // frames.
        AnimationManager.calculateShowXY(
                BoomEnum.HORIZONTAL_THROW_2,
                new PointF(width, height),
                Ease.getInstance(showRotateEaseEnum),
                frame_count,
                center,
                endPointGif,
                xs, ys);
        animators.add(AnimationManager.animate(
                gif,
                "x",
                delay_gif,
                duration_step2,
                new LinearInterpolator(),
                xs));
        animators.add(AnimationManager.animate(
                gif,
                "y",
                delay_gif,
                duration_step2,
                new LinearInterpolator(),
                ys));
        animators.add(AnimationManager.animate(
                gif,
                "rotation",
                delay_gif,
                duration_step2,
                new LinearInterpolator(),
                null,
                rotate));
        // The button grows from 0.1 wide and 0 tall to full size during its flight, with the ease
        // applied to the scale rather than a linear interpolator.
        animators.add(AnimationManager.animate(
                gif,
                "scaleX",
                delay_gif,
                duration_step2,
                Ease.getInstance(showRotateEaseEnum),
                new float[]{0.1f, 1f}));
        animators.add(AnimationManager.animate(
                gif,
                "scaleY",
                delay_gif,
                duration_step2,
                Ease.getInstance(showRotateEaseEnum),
                new float[]{0f, 1f}));

        // New buffers keep the video path from being written into the arrays already passed for
        // the gif.
        xs = new float[frame_count + 1];
        ys = new float[frame_count + 1];
        AnimationManager.calculateShowXY(
                BoomEnum.HORIZONTAL_THROW_2,
                new PointF(width, height),
                Ease.getInstance(showRotateEaseEnum),
                frame_count,
                center,
                endPointVideo,
                xs, ys);
        animators.add(AnimationManager.animate(
                video,
                "x",
                delay_video,
                duration_step2,
                new LinearInterpolator(),
                xs));
        animators.add(AnimationManager.animate(
                video,
                "y",
                delay_video,
                duration_step2,
                new LinearInterpolator(),
                ys));
        animators.add(AnimationManager.animate(
                video,
                "rotation",
                delay_video,
                duration_step2,
                new LinearInterpolator(),
                null,
                rotate));
        animators.add(AnimationManager.animate(
                video,
                "scaleX",
                delay_video,
                duration_step2,
                Ease.getInstance(showRotateEaseEnum),
                new float[]{0.1f, 1f}));
        animators.add(AnimationManager.animate(
                video,
                "scaleY",
                delay_video,
                duration_step2,
                Ease.getInstance(showRotateEaseEnum),
                new float[]{0f, 1f}));


        // Same for the link path, which gets its own arrays.
        xs = new float[frame_count + 1];
        ys = new float[frame_count + 1];
        AnimationManager.calculateShowXY(
                BoomEnum.HORIZONTAL_THROW_2,
                new PointF(width, height),
                Ease.getInstance(showRotateEaseEnum),
                frame_count,
                center,
                endPointLink,
                xs, ys);
        animators.add(AnimationManager.animate(
                video_link,
                "x",
                delay_link,
                duration_step2,
                new LinearInterpolator(),
                xs));
        animators.add(AnimationManager.animate(
                video_link,
                "y",
                delay_link,
                duration_step2,
                new LinearInterpolator(),
                ys));
        animators.add(AnimationManager.animate(
                video_link,
                "rotation",
                delay_link,
                duration_step2,
                new LinearInterpolator(),
                null,
                rotate));
        animators.add(AnimationManager.animate(
                video_link,
                "scaleX",
                delay_link,
                duration_step2,
                Ease.getInstance(showRotateEaseEnum),
                new float[]{0.1f, 1f}));
        animators.add(AnimationManager.animate(
                video_link,
                "scaleY",
                delay_link,
                duration_step2,
                Ease.getInstance(showRotateEaseEnum),
                new float[]{0f, 1f}));
        return animators;
    }

    /**
     * Returns true when the menu was open and a hide was started, so the caller should not handle
     * the press further. Returns false if nothing was inflated yet or the container is already
     * gone. A press during the hide animation still sees VISIBLE and starts the hide again.
     */
    public boolean onBackPressed()
    {
        if(mPrePublishView != null && mPrePublishView.getVisibility() == View.VISIBLE)
        {
            exit();
            return true;
        }
        return false;
    }
}
