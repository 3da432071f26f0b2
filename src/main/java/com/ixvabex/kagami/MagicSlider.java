/*
 * Shows a vertical thumb whose top margin is mapped from a value within [min, max], with higher
 * values placing it nearer the top. Each setValue makes it visible, fading in first if hidden. It
 * then restarts a three-second timer whose runnable fades it out and sets it invisible.
 */
package com.ixvabex.kagami;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MagicSlider extends FrameLayout {
  private float mValue;
  private float mMax = 3.0f;
  private float mMin = -3.0f;
  /**
   * Slider geometry is given in pixels at density 2 and is scaled by mDensity / IMAGE_DENSITY to
   * the screen.
   */
  private static float IMAGE_DENSITY = 2.0f;
  private static float MAX_SLIDER_PX = 640;
  private static float MIN_SLIDER_PX = 40;
  private ImageView mThumb;
  private float mDensity;
  private Animation disappearAnimation;
  private Context mContext;

  public MagicSlider(final Context context, AttributeSet attrs) {
    super(context, attrs);
    inflate(context, R.layout.magic_slider, this);
    mContext = context;
    mThumb = (ImageView) findViewById(R.id.thumb);
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    mDensity = metrics.density;
  }

  public void setMax(int max) {
    mMax = max;
  }

  public void setMin(int min) {
    mMin = min;
  }

  public void setValue(int value) {
    // A fresh fade-out is loaded on each call, and the pending runnable starts whichever one was
    // loaded last.
    disappearAnimation = AnimationUtils.loadAnimation(mContext, R.anim.disappear);
    disappearAnimation.setAnimationListener(new Animation.AnimationListener() {

      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        setVisibility(View.INVISIBLE);
      }
    });

    // A running fade-out is cancelled; its end hides the slider, which then fades in again.
    clearAnimation();
    // A hidden slider starts its timer only after the fade-in ends; a visible one restarts the
    // timer at once.
    if (getVisibility() == View.INVISIBLE) {
      setVisibility(View.VISIBLE);
      Animation appearAnimation = AnimationUtils.loadAnimation(mContext, R.anim.appear);
      appearAnimation.setAnimationListener(new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          setDissapearAnimation();
        }
      });
      startAnimation(appearAnimation);
    } else {
      removeCallbacks(dissapearRunable);
      setDissapearAnimation();
    }

    mValue = value;
    LayoutParams params = (LayoutParams) mThumb.getLayoutParams();
    if (mMax != mMin) {
      // Example: min -4, max 4, value 2 gives fraction 0.75; 0.75 * 600 + 40 = 490; 680 - 490 =
      // 190; 190 / 2 * density 3 = 285 px.
      params.topMargin =
          (int) ((MAX_SLIDER_PX + MIN_SLIDER_PX - ((mValue - mMin) / (mMax - mMin)
              * (MAX_SLIDER_PX - MIN_SLIDER_PX) + MIN_SLIDER_PX))
              / IMAGE_DENSITY * mDensity);
    } else {
      // Equal bounds would divide by zero, so the thumb is centered instead: 680 - 340 = 340
      // before scaling.
      params.topMargin =
          (int) ((MAX_SLIDER_PX + MIN_SLIDER_PX - (0.5 * (MAX_SLIDER_PX - MIN_SLIDER_PX) + MIN_SLIDER_PX))
                      / IMAGE_DENSITY * mDensity);
    }
    requestLayout();
  }

  private Runnable dissapearRunable = new Runnable() {

    @Override
    public void run() {
      startAnimation(disappearAnimation);
    }
  };

  /**
   * reset dissapear timer
   */
  private void setDissapearAnimation() {
    // Removing first leaves at most one pending fade-out timer.
    removeCallbacks(dissapearRunable);
    postDelayed(dissapearRunable, 3000);
  }

  public int getValue() {
    return (int) mValue;
  }
}
