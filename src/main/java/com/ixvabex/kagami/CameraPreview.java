/*
 * Shows a camera's live preview on this SurfaceView and sends each preview frame to a KagamiView.
 * The preview starts only once a camera has been set and the surface has reported its size,
 * whichever happens second. startPreview then copies the preview size into the KagamiView's image
 * fields, queues one frame buffer and makes the KagamiView the callback. mKagamiView is assigned
 * from outside and must be set before either path reaches startPreview.
 */
package com.ixvabex.kagami;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/** show the camera preview and hand its frames to the KagamiView */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
  private static final String TAG = "CameraPreview";

  /**
   * Must be non-null before startPreview runs, which writes its image size and registers it as the
   * frame callback.
   */
  KagamiView mKagamiView;
  private Camera mCamera;
  private SurfaceHolder mHolder;

  /** true between surfaceChanged and surfaceDestroyed */
  private boolean mSurfaceReady;

  public CameraPreview(Context context, AttributeSet attrs) {
    super(context, attrs);
    mHolder = getHolder();
    mHolder.addCallback(this);
  }

  /**
   * Set the camera to show. onPause releases the old camera, so only this new one is touched
   * from here on.
   */
  public void setCamera(Camera camera) {
    mCamera = camera;
    startPreview();
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    mSurfaceReady = true;
    startPreview();
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    // The camera itself is stopped and released by KagamiActivity.onPause.
    mSurfaceReady = false;
  }

  private void startPreview() {
    // Either a missing camera or an unready surface is enough to wait; the other call retries once
    // its half is in place.
    if (mCamera == null || !mSurfaceReady) {
      return;
    }
    try {
      mCamera.setPreviewDisplay(mHolder);
    } catch (IOException e) {
      Log.e(TAG, "Error setting camera preview: " + e.getLocalizedMessage());
      return;
    }
    // The preview size fixes the buffer length: a 32 by 16 preview at NV21's 12 bits per pixel
    // needs 32 * 16 * 12 / 8 = 768 bytes.
    Camera.Size size = mCamera.getParameters().getPreviewSize();
    mKagamiView.mImageWidth = size.width;
    mKagamiView.mImageHeight = size.height;
    // One NV21 frame: a full-size luminance plane and a half-size interleaved chroma plane.
    mCamera.addCallbackBuffer(
        new byte[size.width * size.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8]);
    mCamera.setPreviewCallbackWithBuffer(mKagamiView);
    mCamera.startPreview();
  }
}
