package com.ixvabex.kagami;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;

/** write YUV data on canvas */
public class KagamiView extends View implements Camera.PreviewCallback {
  private static final String TAG = "KagamiView";

  private static boolean DEBUG = false;

  /**
   * Software brightness steps stay within -BRIGHTNESS_LIMIT..BRIGHTNESS_LIMIT.
   */
  static final int BRIGHTNESS_LIMIT = 4;

  /** Constant for state original */
  static final int STATE_ORIGINAL = 0;

  /** Constant for state processed */
  static final int STATE_PROCESSED = 1;

  float mZoomLevel = 1.0f;

  Paint mPaintYellow = new Paint();

  public boolean exposureAvailable;
  public Camera mCamera;

  /** width of camera image */
  int mImageWidth;

  /** height of camera image */
  int mImageHeight;

  /** if true, we'd like to stop processing and drawing */
  boolean mStopMotion;

  /** if ture, we'd like to process zooming */
  boolean mZooming;

  /** bitmap which draw on this View */
  Bitmap mBitmap;

  /** paint for the bitmap on this View */
  private Paint mBrightnessPaint;

  /** black paint of the general use */
  Paint mPaintBlack;

  /** filter level */
  private int brightness = 0;

  /** YUV data from camera */
  byte[] mYUVData;

  /** RGB data for image processing */
  int[] mRGBData;

  int mState;

  /** Orientation of the camera image */
  private int mCameraOrientation;

  /** transformation object of the camera */
  private Matrix matrix;

  /** transformation object of the camera before zoom */
  private Matrix originalMatrix;

  /** width after transformation. */
  private float newWidth;

  /** height after transformation. */
  private float newHeight;

  /** left position of the screen */
  private float tx;

  /** top position of the screen */
  private float ty;

  private long oldTime;
  private long currentTime;
  private double oldFps;
  private double currentFps;

  private Bitmap mReversedBitmap;

  private static final int MAX_ALPHA_BLENDING_LEVEL = 64;

  private boolean mirrorMode;

  /** Simple constructor to use when creating a view from code. */
  public KagamiView(Context context) {
    this(context, null);
  }

  /**
   * Constructor that is called when inflating a view from XML. This is called when a view is being constructed from an
   * XML file, supplying attributes that were specified in the XML file. This version uses a default style of 0, so the
   * only attribute values applied are those in the Context's Theme and the given AttributeSet.
   * 
   * The method onFinishInflate() will be called after all children have been added.
   * 
   * @param context
   *          The Context the view is running in, through which it can access the current theme, resources, etc.
   * @param attrs
   *          The attributes of the XML tag that is inflating the view.
   * @see #View(Context, AttributeSet)
   * 
   */
  public KagamiView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Perform inflation from XML and apply a class-specific base style. This constructor of View allows subclasses to use
   * their own base style when they are inflating. For example, a Button class's constructor would call this version of
   * the super class constructor and supply R.attr.buttonStyle for defStyle; this allows the theme's button style to
   * modify all of the base view attributes (in particular its background) as well as the Button class's attributes.
   * 
   * @param context
   *          The Context the view is running in, through which it can access the current theme, resources, etc.
   * @param attrs
   *          The attributes of the XML tag that is inflating the view.
   * @param defStyle
   *          The default style to apply to this view. If 0, no style will be applied (beyond what is included in the
   *          theme). This may either be an attribute resource, whose value will be retrieved from the current theme, or
   *          an explicit style resource.
   * @see #View(Context, AttributeSet)
   * 
   */
  public KagamiView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    mPaintYellow.setStyle(Paint.Style.FILL);
    mPaintYellow.setColor(Color.YELLOW);
    mPaintYellow.setTextSize(25f);
    mBrightnessPaint = new Paint();
    mBitmap = null;
    mYUVData = null;
    mRGBData = null;
    mState = KagamiView.STATE_ORIGINAL;
    mReversedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_reverse);
  }

  /**
   * Implement this to do your drawing.
   * 
   * @param canvas
   *          the canvas on which the background will be drawn
   */
  @Override
  protected void onDraw(Canvas canvas) {
    oldTime = currentTime;
    currentTime = System.currentTimeMillis();
    // The canvas size is recorded before buildMatrix, which scales the image to it.
    canvasWidth = canvas.getWidth();
    canvasHeight = canvas.getHeight();

    if (mBitmap != null) {
      if (matrix == null) {
        buildMatrix();
      }
      // apply transformation
      if (mZooming) {
        matrix.set(originalMatrix);
        matrix.postScale(mZoomLevel, mZoomLevel, tx + newWidth / 2, ty + newHeight / 2);
      }
      // write mBitmap
      if (exposureAvailable || brightness == 0) {
        canvas.drawBitmap(mBitmap, matrix, null);
      } else {
        canvas.drawBitmap(mBitmap, matrix, mBrightnessPaint);
      }
    }
    if (mirrorMode) {
      canvas.drawBitmap(mReversedBitmap, 10, 10, null);
    }
    super.onDraw(canvas);
  }

  /**
   * Width and height are swapped because the frame is turned a quarter turn. The image is then
   * scaled to cover the canvas, with overflow cropped, and centered. Example: a 640x480 frame on a
   * 720x1280 canvas gives wr 1.5, hr 2.0, ratio 2.0, size 960x1280, tx -120, ty 0.
   */
  void buildMatrix() {
    matrix = new Matrix();
    switch (mCameraOrientation) {
      case 90:
        // A -90 and a 270 degree rotation are the same turn. The translate by mImageWidth moves
        // the result back into positive y.
        matrix.postRotate(-mCameraOrientation);
        matrix.postTranslate(0, mImageWidth);
        break;
      case 270:
        // A -270 degree rotation is a quarter turn clockwise. The translate by mImageHeight moves
        // the result back into positive x.
        matrix.postRotate(-mCameraOrientation);
        matrix.postTranslate(mImageHeight, 0);
        break;
      case 0:
      case 180:
      default:
    }
    // The image is flipped horizontally unless mirrorMode is set. The translate by mImageHeight,
    // which is the turned width, keeps it in view.
    if (!mirrorMode) {
      matrix.postScale(-1, 1);
      matrix.postTranslate(mImageHeight, 0);
    }
    float wr = (float) canvasWidth / mImageHeight;
    float hr = (float) canvasHeight / mImageWidth;
    float ratio = Math.max(wr, hr);
    matrix.postScale(ratio, ratio);
    newWidth = mImageHeight * ratio;
    newHeight = mImageWidth * ratio;
    tx = (canvasWidth - newWidth) / 2;
    ty = (canvasHeight - newHeight) / 2;
    matrix.postTranslate(tx, ty);
    // Kept so zooming can restart from the unzoomed transform.
    originalMatrix = new Matrix();
    originalMatrix.set(matrix);
  }

  public void setCameraOrientation(int orientation) {
    mCameraOrientation = orientation;
  }

  private int canvasHeight;

  private int canvasWidth;

  /**
   * Called as preview frames are displayed.
   */
  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    // While stopped, the last bitmap stays on screen.
    if (!mStopMotion) {
      // mImageWidth and mImageHeight must match the preview size the buffer holds.
      YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, mImageWidth, mImageHeight, null);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      yuvImage.compressToJpeg(new Rect(0, 0, mImageWidth, mImageHeight), 100, baos);
      mBitmap =
          BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
      invalidate();
    }
    // The buffer is returned even when the frame is skipped. With callback buffers, frames stop
    // arriving once none are queued.
    camera.addCallbackBuffer(data);
  }

  void zoomCamera(float scaleFactor) {
    // The zoom level is clamped to 1..3, e.g. 2.5 × 1.5 = 3.75 becomes 3.
    mZoomLevel *= scaleFactor;
    if (mZoomLevel < 1)
      mZoomLevel = 1;
    if (mZoomLevel > 3)
      mZoomLevel = 3;
    invalidate();
  }

  int decreaseExposure() {
    Camera.Parameters params = mCamera.getParameters();
    int ec = params.getExposureCompensation();
    ec -= 1;
    // The value is written only within the supported range. When a step would pass the limit, the
    // returned value stays at the limit.
    if (ec >= params.getMinExposureCompensation()) {
      params.setExposureCompensation(ec);
      mCamera.setParameters(params);
    }
    return params.getExposureCompensation();
  }

  int increaseExposure() {
    Camera.Parameters params = mCamera.getParameters();
    int ec = params.getExposureCompensation();
    ec += 1;
    if (ec <= params.getMaxExposureCompensation()) {
      params.setExposureCompensation(ec);
      mCamera.setParameters(params);
    }
    return params.getExposureCompensation();
  }

  int decreaseBrightness() {
    brightness -= 1;
    if (brightness < -BRIGHTNESS_LIMIT)
      brightness = -BRIGHTNESS_LIMIT;
    setBrightnessFilter();
    return brightness;
  }

  int increaseBrightness() {
    brightness += 1;
    if (brightness > BRIGHTNESS_LIMIT)
      brightness = BRIGHTNESS_LIMIT;
    setBrightnessFilter();
    return brightness;
  }


  private void setBrightnessFilter() {
    int level;
    if (brightness > 0) {
      // Alpha grows linearly to 64 at the limit: brightness 2 gives 2 × 64 / 4 = 32. A positive
      // level lays white over the image. A negative level darkens with black, applied only over
      // the image's own pixels.
      level = brightness * MAX_ALPHA_BLENDING_LEVEL / BRIGHTNESS_LIMIT;
      mBrightnessPaint.setColorFilter(new PorterDuffColorFilter(Color.argb(level, 255, 255, 255),
        PorterDuff.Mode.SRC_OVER));
    } else {
      level = -brightness * MAX_ALPHA_BLENDING_LEVEL / BRIGHTNESS_LIMIT;
      mBrightnessPaint.setColorFilter(new PorterDuffColorFilter(Color.argb(level, 0, 0, 0),
        PorterDuff.Mode.SRC_ATOP));
    }
  }

  public void flip() {
    mirrorMode = !mirrorMode;
    // Rebuilding the matrix drops the zoom, so the current level is reapplied.
    buildMatrix();
    matrix.postScale(mZoomLevel, mZoomLevel, tx + newWidth / 2, ty + newHeight / 2);
  }

  public void setCamera(Camera camera) {
    mCamera = camera;
  }

  public boolean isMirrorMode() {
    return mirrorMode;
  }

  /**
   * Setter of the flag for stop moion
   * @param b
   */
  public void setStopMotion(boolean b) {
    mStopMotion = b;
  }
}
