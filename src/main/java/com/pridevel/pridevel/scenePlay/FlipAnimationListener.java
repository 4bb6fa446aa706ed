package com.pridevel.pridevel.scenePlay;

import android.animation.ValueAnimator;
import android.view.View;

public class FlipAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    private final View mFrontView;
    private final View mBackView;
    private boolean mIsShowingBack;

    /**
     * Update listener for a card flip animation: the front view turns away during the first
     * half of the animation and the back view turns in during the second half.
     *
     * @param front The front view, shown by default
     * @param back  The back view, hidden by default
     */
    public FlipAnimationListener(View front, View back) {
        //front view is the view we first see
        mFrontView = front;
        //back view is the view we flip to
        mBackView = back;
        //set the back view to invisible
        mBackView.setVisibility(View.INVISIBLE);
    }

    private void setShowingBack(boolean set) {
        mIsShowingBack = set;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {

        // Scale is 1.0 at fraction 0 and 1, and 0.625 at 0.5. For example, .625 + 1.5 × 0.25 =
        // 1.0.
        float fraction = animation.getAnimatedFraction();
        //scale shrinks toward the middle of the flip and grows back afterwards
        float scaleVal = .625f + 1.5f * (fraction - .5f) * (fraction - .5f);

        // First half: the front turns from 0° to 90°. It is hidden from fraction 0.20 (36°) on,
        // well before it is edge-on.
        if (fraction <= 0.5f) {
            if (fraction >= .20f) {
                mFrontView.setVisibility(View.INVISIBLE);
            } else {
                mFrontView.setVisibility(View.VISIBLE);
            }
            mBackView.setVisibility(View.INVISIBLE);

            mFrontView.setRotationY(fraction * 180f);
            mFrontView.setScaleX(scaleVal);
            mFrontView.setScaleY(scaleVal);
            if (mIsShowingBack) {
                setShowingBack(false);
            }
        } else {
            // The back only shows from fraction 0.80, where its rotation is (1 − 0.8) × −180 =
            // −36°. Before that it stays hidden.
            if (fraction >= .80f) {
                mBackView.setVisibility(View.VISIBLE);
            } else {
                mBackView.setVisibility(View.INVISIBLE);
            }
            mFrontView.setVisibility(View.INVISIBLE);

            //back view rotates from -90 degrees back to 0
            mBackView.setRotationY((1 - fraction) * -180f);
            mBackView.setScaleX(scaleVal);
            mBackView.setScaleY(scaleVal);
            // mIsShowingBack follows which half the animation is in, and only changes on crossing
            // 0.5.
            if (!mIsShowingBack) {
                setShowingBack(true);
            }
        }
    }
}
