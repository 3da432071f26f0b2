/*
 * Runs the mirror screen: it opens the front camera, hands it to KagamiView for drawing and to
 * CameraPreview, and sets the MagicSlider range from exposure compensation or from a fallback
 * brightness range. Every touch goes to the pinch detector and then the gesture detector. A tap
 * toggles freezing, a vertical drag steps exposure or brightness and moves the slider, a
 * horizontal fling runs a two-half 3D flip that toggles mirror mode, and a pinch zooms. The
 * isZooming flag suppresses drags and flings while pinching. The camera is released in onPause and
 * reopened in onResume.
 */
package com.ixvabex.kagami;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;

public class KagamiActivity extends Activity {

  private static final String TAG = "KagamiActivity";
  private GestureDetectorCompat gestureDetector;
  private ScaleGestureDetector mScaleDetector;
  /**
   * Static because the static getCameraInstance writes the display orientation into it, so it must
   * be assigned before that call.
   */
  static KagamiView mKagamiView;
  private Camera mCamera;
  private MagicSlider mMagicSlider;
  private CameraPreview mPreview;
  /**
   * Minimum horizontal fling distance in pixels, set in onCreate to 100dp.
   */
  protected static int MAJOR_MOVE = 0;
  /**
   * True from pinch start until 500 ms after the pinch ends; while set, onScroll and onFling
   * return false.
   */
  private boolean isZooming = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_kagami);

    // KagamiView
    mKagamiView = (KagamiView) findViewById(R.id.kagami);

    // Camera
    mCamera = getCameraInstance(this);
    // May be null when no front camera exists or every open failed.
    mKagamiView.mCamera = mCamera;

    // Preview
    mPreview = (CameraPreview) findViewById(R.id.preview);
    mPreview.setCamera(mCamera);
    mPreview.mKagamiView = mKagamiView;

    // MagicSlider
    mMagicSlider = (MagicSlider) findViewById(R.id.slider);

    // Exposure. Without a camera (none in front, or in use) the bounds read as equal.
    Camera.Parameters cameraParams = mCamera == null ? null : mCamera.getParameters();
    int minEx = cameraParams == null ? 0 : cameraParams.getMinExposureCompensation();
    int maxEx = cameraParams == null ? 0 : cameraParams.getMaxExposureCompensation();
    int curEx = cameraParams == null ? 0 : cameraParams.getExposureCompensation();
    // With equal bounds the slider spans curEx plus and minus 4, e.g. -4..4 when curEx is 0, which
    // matches the clamp range of the view's own brightness filter.
    if (minEx == maxEx) {
      minEx = curEx - KagamiView.BRIGHTNESS_LIMIT;
      maxEx = curEx + KagamiView.BRIGHTNESS_LIMIT;
      // This flag decides whether onScroll changes camera exposure or the drawn brightness filter.
      mKagamiView.exposureAvailable = false;
    } else {
      mKagamiView.exposureAvailable = true;
    }
    mMagicSlider.setMin(minEx);
    mMagicSlider.setMax(maxEx);
    mMagicSlider.setValue(curEx);

    // MAJOR_MOVE
    MAJOR_MOVE = dipToPixel(100);

    // InfoButton
    Button infoButton = (Button) findViewById(R.id.info_btn);
    infoButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(KagamiActivity.this, InformationActivity.class);
        startActivity(intent);
      }
    });

    // GestureDetector
    this.gestureDetector =
        new GestureDetectorCompat(this, new GestureDetector.SimpleOnGestureListener() {
          @Override
          public boolean onSingleTapUp(MotionEvent ev) {
            // While frozen, KagamiView skips decoding new preview frames, so the last image stays
            // on screen.
            mKagamiView.mStopMotion = !mKagamiView.mStopMotion;
            return true;
          }

          @Override
          public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            int brightness;
            if (isZooming) return false;
            if (Math.abs(distanceY) < Math.abs(distanceX))
              return false;
            // distanceY is movement since the previous scroll event, so each event moving over
            // 10dp steps one unit, while a very slow drag may never step.
            if (Math.abs(distanceY) < dipToPixel(10)) // dead zone
              return false;
            // A positive distanceY means the finger moved up, which brightens.
            if (distanceY > 0) {
              if (mKagamiView.exposureAvailable) {
                brightness = mKagamiView.increaseExposure();
              } else {
                brightness = mKagamiView.increaseBrightness();
              }
              // The slider takes the returned value, which is already clamped, so the thumb
              // matches the real setting.
              mMagicSlider.setValue(brightness);
            } else {
              if (mKagamiView.exposureAvailable) {
                brightness = mKagamiView.decreaseExposure();
              } else {
                brightness = mKagamiView.decreaseBrightness();
              }
              mMagicSlider.setValue(brightness);
            }
            return true;
          }

          @Override
          public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            int dx = (int) (e2.getX() - e1.getX());
            if (isZooming) return false;
            if (Math.abs(velocityY) > Math.abs(velocityX))
              // vertical scroll
              return false;
            // At density 2.0 the 100dp threshold is 200 px; a shorter fling is ignored.
            if (Math.abs(dx) < MAJOR_MOVE)
              // short distance
              return false;
            flipAnimation();
            return true;
          }
        });

    // ScaleGestureDetector
    mScaleDetector =
        new ScaleGestureDetector(this, new ScaleGestureDetector.OnScaleGestureListener() {
          @Override
          public void onScaleEnd(ScaleGestureDetector detector) {
            mKagamiView.mZooming = false;
            final Handler handler = new Handler();
            // The delay keeps fingers lifting off after a pinch from being read as a drag or
            // fling.
            handler.postDelayed(new Runnable() {
              public void run() {
                isZooming = false;
              }
            }, 500);
          }

          @Override
          public boolean onScaleBegin(ScaleGestureDetector detector) {
            // mZooming makes onDraw rebuild its matrix from the unzoomed one with the current zoom
            // each frame.
            mKagamiView.mZooming = true;
            isZooming = true;
            return true;
          }

          @Override
          public boolean onScale(ScaleGestureDetector detector) {
            isZooming = true;
            // The scale factor is relative to the previous event; the view multiplies it into its
            // zoom level and clamps that to 1..3.
            mKagamiView.zoomCamera(detector.getScaleFactor());
            return true;
          }
        });
  }

  /** flip the KagamiView */
  protected void flipAnimation() {
    // Frames are frozen during both halves; the listener on the second half resumes them.
    mKagamiView.setStopMotion(true);
    // Read before flipping so both halves are chosen from the pre-flip mode.
    final boolean mirrorMode = mKagamiView.isMirrorMode();
    // The first half turns the view edge-on: 0→90 in mirror mode, 360→270 otherwise. SwapViews
    // then finishes with 270→360 or 90→0.
    if (mirrorMode) {
      applyRotation(mirrorMode, 0, 90);
    } else {
      applyRotation(mirrorMode, 360, 270);
    }
  }

  /** flip animation impletemtation */
  private void applyRotation(boolean mirrorMode, float start, float end) {
    // Find the center of image
    final float centerX = mKagamiView.getWidth() / 2.0f;
    final float centerY = mKagamiView.getHeight() / 2.0f;
    // Create a new 3D rotation with the supplied parameter
    // The animation listener is used to trigger the next animation
    Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 0, true);
    rotation.setDuration(500);
    // Fill-after holds the view at its end angle until SwapViews starts the second half.
    rotation.setFillAfter(true);
    rotation.setInterpolator(new AccelerateInterpolator());
    // DisplayNextView starts the second half when this one ends.
    rotation.setAnimationListener(new DisplayNextView(mirrorMode));
    mKagamiView.startAnimation(rotation);
  }

  /**
   * Second half of the flip: the mirror mode changes while the view is edge-on, so the switch is
   * not seen.
   */
  private final class SwapViews implements Runnable {
    private final boolean mMirrorMode;

    public SwapViews(boolean mirrorMode) {
      mMirrorMode = mirrorMode;
    }

    public void run() {
      final float centerX = mKagamiView.getWidth() / 2.0f;
      final float centerY = mKagamiView.getHeight() / 2.0f;
      Rotate3dAnimation rotation;
      if (mMirrorMode) {
        rotation = new Rotate3dAnimation(270, 360, centerX, centerY, 0, false);
      } else {
        rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 0, false);
      }
      // Rebuilds the view matrix for the new mode and reapplies the current zoom before the view
      // turns back into sight.
      mKagamiView.flip();
      rotation.setDuration(500);
      rotation.setFillAfter(true);
      rotation.setInterpolator(new DecelerateInterpolator());
      rotation.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          // Frame updates resume only when the second half has finished.
          mKagamiView.setStopMotion(false);
        }
      });
      mKagamiView.startAnimation(rotation);
    }
  }

  private final class DisplayNextView implements Animation.AnimationListener {
    private final boolean mMirrorMode;

    private DisplayNextView(boolean mirrorMode) {
      mMirrorMode = mirrorMode;
    }

    public void onAnimationStart(Animation animation) {}

    public void onAnimationEnd(Animation animation) {
      // Posting runs the second animation after this callback returns instead of starting it from
      // inside the listener.
      mKagamiView.post(new SwapViews(mMirrorMode));
    }

    public void onAnimationRepeat(Animation animation) {}
  }

  /** Obtain camera instance that support front camera */
  public static Camera getCameraInstance(Activity activity) {
    Camera cam = null;
    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

    int cameraCount = Camera.getNumberOfCameras();
    for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
      Camera.getCameraInfo(camIdx, cameraInfo);
      if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
        try {
          cam = Camera.open(camIdx); // attempt to get a Camera instance
          int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
          int degrees = 0;
          switch (rotation) {
            case Surface.ROTATION_0:
              degrees = 0;
              break;
            case Surface.ROTATION_90:
              degrees = 90;
              break;
            case Surface.ROTATION_180:
              degrees = 180;
              break;
            case Surface.ROTATION_270:
              degrees = 270;
              break;
          }
          int result;
          // Example: sensor orientation 270 with display rotation 0 gives 270, then (360 - 270) %
          // 360 = 90.
          result = (cameraInfo.orientation + degrees) % 360;
          result = (360 - result) % 360; // compensate the mirror
          mKagamiView.setCameraOrientation(result);
          break; // the first front camera that opens is kept
        } catch (RuntimeException e) {
          Log.e(TAG, "Camera failed to open: " + e.getLocalizedMessage());
        }
      }
    }
    return cam;
  }

  @Override
  protected void onResume() {
    super.onResume();
    // After onCreate the camera is still open, so only the preview restarts; after onPause it is
    // null and gets reopened.
    if (mCamera != null) {
      mCamera.startPreview();
    } else {
      mCamera = getCameraInstance(this);
      mPreview.setCamera(mCamera);
      mKagamiView.setCamera(mCamera);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // mCamera is set to null here so that onResume opens the camera again.
    releaseCamera();
  }

  /** release camera resources */
  private void releaseCamera() {
    if (mCamera != null) {
      mCamera.release(); // release the camera for other applications
      mCamera = null;
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.activity_kagami, menu);
    return true;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Both detectors see every event, and returning true keeps the whole gesture stream coming to
    // this activity.
    mScaleDetector.onTouchEvent(event);
    this.gestureDetector.onTouchEvent(event);
    return true;
  }

  public int dipToPixel(int dip) {
    Resources r = getResources();
    // For example, 10dp at density 2.0 gives 20 px; the cast drops any fraction.
    int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r
        .getDisplayMetrics());
    return pixels;
  }
}
