/*
 * Tests of the mirror activity, driven by real touch events and synthetic camera frames. open
 * registers a front camera, builds the activity, shrinks the preview to 32 by 16 and fires
 * surfaceChanged so that CameraPreview starts. feed writes a two-colour NV21 frame into the last
 * queued buffer and fires the preview callback. assertShows draws the view into a bitmap and
 * samples one pixel. The gesture helpers build MotionEvents on a clock that advances 10 ms per
 * event.
 */
package com.ixvabex.kagami;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class KagamiActivityTest {
  /** Y, U, V of rgb(200, 100, 50) and of rgb(50, 100, 200). */
  private static final int[] ORANGE = {124, 86, 182};
  private static final int[] BLUE = {96, 186, 95};

  private ActivityController<KagamiActivity> controller;
  private KagamiActivity activity;
  private KagamiView view;
  private MagicSlider slider;
  /**
   * Each event adds 10 ms, so events within a gesture have distinct, increasing times.
   */
  private long time = SystemClock.uptimeMillis();
  /**
   * Read by open, so a test sets it before calling open.
   */
  private int sensorOrientation = 270;

  /** Starts the mirror on a front camera with or without exposure compensation. */
  private void open(boolean exposure) {
    SplashActivityTest.addFrontCamera().orientation = sensorOrientation;
    if (!exposure) {
      // Writes a zero exposure range to camera 0 before the activity opens it; it is released
      // again so that the activity can open it.
      Camera camera = Camera.open(0);
      Camera.Parameters params = camera.getParameters();
      params.set("min-exposure-compensation", 0);
      params.set("max-exposure-compensation", 0);
      camera.setParameters(params);
      camera.release();
    }
    controller = Robolectric.buildActivity(KagamiActivity.class).setup();
    activity = controller.get();
    view = (KagamiView) activity.findViewById(R.id.kagami);
    slider = (MagicSlider) activity.findViewById(R.id.slider);
    // Set after setup but before surfaceChanged, so startPreview reads 32 by 16 and queues a 768
    // byte buffer.
    Camera.Parameters params = view.mCamera.getParameters();
    params.setPreviewSize(32, 16);
    view.mCamera.setParameters(params);
    // Fires CameraPreview.surfaceChanged, which starts the preview now that a camera is set.
    shadowOf((SurfaceView) activity.findViewById(R.id.preview)).getFakeSurfaceHolder()
        .emitSurfaceChanged(PixelFormat.OPAQUE, 320, 400);
  }

  /** The camera fills its queued buffer with an NV21 frame, its top and bottom half in two colours. */
  private void feed(int[] top, int[] bottom) {
    List<byte[]> buffers = shadowOf(view.mCamera).getAddedCallbackBuffers();
    // The newest added buffer is the one waiting for a frame; a buffer is added back after each
    // callback.
    byte[] frame = buffers.get(buffers.size() - 1);
    int width = view.mImageWidth;
    int height = view.mImageHeight;
    // Luminance row is i / width; with height 16, rows 0 to 7 get top and rows 8 to 15 bottom.
    for (int i = 0; i < width * height; i++) {
      frame[i] = (byte) (i / width < height / 2 ? top : bottom)[0];
    }
    for (int i = width * height; i < frame.length; i += 2) {
      // Each chroma row covers two image rows: byte 640 of a 32 by 16 frame is chroma row (640 -
      // 512) / 32 = 4, image row 8, so bottom.
      int[] colour = (i - width * height) / width * 2 < height / 2 ? top : bottom;
      // NV21 stores each pair as V then U, which are colour[2] and colour[1].
      frame[i] = (byte) colour[2];
      frame[i + 1] = (byte) colour[1];
    }
    shadowOf(view.mCamera).invokePreviewCallback(frame);
  }

  /** Draws the view and checks the colour at a point given as fractions of its size. */
  private void assertShows(float x, float y, int red, int green, int blue) {
    Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(screen));
    // Fractions scale by size minus one, so 1 picks the last pixel rather than one past it.
    int pixel = screen.getPixel((int) (x * (view.getWidth() - 1)), (int) (y * (view.getHeight() - 1)));
    String message = "at " + x + "," + y + ": " + Integer.toHexString(pixel);
    // A tolerance of 8 per channel absorbs rounding in the colour conversion.
    assertTrue(message, Math.abs(Color.red(pixel) - red) <= 8);
    assertTrue(message, Math.abs(Color.green(pixel) - green) <= 8);
    assertTrue(message, Math.abs(Color.blue(pixel) - blue) <= 8);
  }

  private void send(int action, float... xy) {
    // xy holds one x, y pair per pointer, and pointer ids are their indices.
    MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
    MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
    for (int i = 0; i < properties.length; i++) {
      properties[i] = new MotionEvent.PointerProperties();
      properties[i].id = i;
      properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
      coords[i] = new MotionEvent.PointerCoords();
      coords[i].x = xy[2 * i];
      coords[i].y = xy[2 * i + 1];
      coords[i].pressure = 1;
      coords[i].size = 1;
    }
    time += 10;
    // Sent through the activity, so its own touch handling sees the gesture.
    activity.dispatchTouchEvent(MotionEvent.obtain(time, time, action, properties.length,
        properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
  }

  /** One finger goes down, moves by (dx, dy) per event and lifts. */
  private void drag(float x, float y, float dx, float dy, int moves) {
    send(MotionEvent.ACTION_DOWN, x, y);
    for (int i = 1; i <= moves; i++) {
      send(MotionEvent.ACTION_MOVE, x + dx * i, y + dy * i);
    }
    send(MotionEvent.ACTION_UP, x + dx * moves, y + dy * moves);
  }

  private void tap() {
    drag(160, 250, 0, 0, 0);
  }

  /** Each move of 20 pixels up (steps > 0) or down is one step. */
  private void scroll(int steps) {
    // Two steps are two moves of 20 pixels up, 40 in all.
    drag(160, 250, 0, steps > 0 ? -20 : 20, Math.abs(steps));
  }

  private void fling() {
    // Three moves of 80 pixels to the right, from x 40 to 280.
    drag(40, 250, 80, 0, 3);
  }

  /** Two fingers spread from one span to another, then their centre moves down by dy. */
  private void pinch(float from, float to, float dy) {
    // Puts pointer index 1 into the action bits of the second finger's down and up.
    int pointerIndex1 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    send(MotionEvent.ACTION_DOWN, 160 - from / 2, 250);
    send(MotionEvent.ACTION_POINTER_DOWN | pointerIndex1, 160 - from / 2, 250, 160 + from / 2, 250);
    float span = from;
    for (int i = 1; i <= 5; i++) {
      // Span changes in five equal steps, e.g. 200 to 300 gives 220, 240, 260, 280, 300.
      span = from + (to - from) * i / 5;
      send(MotionEvent.ACTION_MOVE, 160 - span / 2, 250, 160 + span / 2, 250);
    }
    // The span is now fixed, and only the centre moves by dy.
    send(MotionEvent.ACTION_MOVE, 160 - span / 2, 250 + dy, 160 + span / 2, 250 + dy);
    send(MotionEvent.ACTION_POINTER_UP | pointerIndex1, 160 - span / 2, 250 + dy, 160 + span / 2,
        250 + dy);
    send(MotionEvent.ACTION_UP, 160 - span / 2, 250 + dy);
  }

  private int exposure() {
    return view.mCamera.getParameters().getExposureCompensation();
  }

  private static void idle(long millis) {
    // Runs main looper tasks due within millis, moving the clock so delayed hides and animations
    // finish.
    ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
  }

  @Test
  public void framesAreDrawnTurnedMirroredToCoverAndCameraReopensOnResume() {
    open(true);
    feed(ORANGE, BLUE);
    assertEquals(32, view.mBitmap.getWidth());
    assertEquals(16, view.mBitmap.getHeight());
    // A quarter turn and a mirror flip put the frame's top on the right, its left at the bottom.
    assertShows(0.75f, 0.5f, 200, 100, 50);
    assertShows(0.25f, 0.5f, 50, 100, 200);
    // Scaled to cover the whole view.
    assertShows(0, 0, 50, 100, 200);
    assertShows(1, 1, 200, 100, 50);

    Camera first = view.mCamera;
    // Pause must release the camera; resume must open a new one and start its preview.
    controller.pause();
    assertTrue(shadowOf(first).isReleased());
    controller.resume();
    assertNotSame(first, view.mCamera);
    assertFalse(shadowOf(view.mCamera).isReleased());
    assertTrue(shadowOf(view.mCamera).isPreviewing());
    feed(BLUE, ORANGE);
    assertShows(0.75f, 0.5f, 50, 100, 200);
  }

  @Test
  public void aFrontCameraMountedTheOtherWayRoundIsTurnedTheOtherWay() {
    sensorOrientation = 90;
    open(true);
    // Its frame comes upside down, so this is the scene of the usual 270 degree camera above.
    feed(BLUE, ORANGE);
    assertShows(0.75f, 0.5f, 200, 100, 50);
    assertShows(0.25f, 0.5f, 50, 100, 200);
  }

  @Test
  public void withoutAFrontCameraTheMirrorOpensWithTheViewsBrightness() {
    // No camera is registered here, so mCamera is null and scrolling falls back to brightness;
    // pause and resume must still not throw.
    controller = Robolectric.buildActivity(KagamiActivity.class).setup();
    activity = controller.get();
    slider = (MagicSlider) activity.findViewById(R.id.slider);
    assertNull(KagamiActivity.mKagamiView.mCamera);
    scroll(1);
    assertEquals(1, slider.getValue());
    controller.pause().resume();
  }

  @Test
  public void tapFreezesAndUnfreezesTheShownFrame() {
    open(true);
    feed(ORANGE, ORANGE);
    tap();
    // Counted while frozen, to show the skipped frame still returns its buffer.
    int queued = shadowOf(view.mCamera).getAddedCallbackBuffers().size();
    feed(BLUE, BLUE);
    assertShows(0.5f, 0.5f, 200, 100, 50);
    // The skipped frame's buffer still goes back to the camera.
    assertEquals(queued + 1, shadowOf(view.mCamera).getAddedCallbackBuffers().size());
    tap();
    feed(BLUE, BLUE);
    assertShows(0.5f, 0.5f, 50, 100, 200);
  }

  @Test
  public void verticalScrollStepsExposureAndSliderHidesAfterThreeSeconds() {
    open(true);
    // onCreate shows the current value.
    assertEquals(View.VISIBLE, slider.getVisibility());
    idle(4000);
    assertEquals(View.INVISIBLE, slider.getVisibility());
    scroll(2);
    assertEquals(2, exposure());
    assertEquals(2, slider.getValue());
    assertEquals(View.VISIBLE, slider.getVisibility());
    scroll(-3);
    // 2 steps then -3 leave -1.
    assertEquals(-1, exposure());
    assertEquals(-1, slider.getValue());
    scroll(10);
    // From -1, ten steps would give 9.
    assertEquals(6, exposure()); // the camera's maximum
    // The hide delay restarts at the last scroll: visible at 2.9 s, gone by 3.9 s.
    idle(2900);
    assertEquals(View.VISIBLE, slider.getVisibility());
    idle(1000);
    assertEquals(View.INVISIBLE, slider.getVisibility());
  }

  @Test
  public void withoutExposureCompensationScrollStepsTheViewsBrightness() {
    open(false);
    assertFalse(view.exposureAvailable);
    feed(ORANGE, ORANGE);
    scroll(6);
    // Six steps give only 4, and the -9 below gives -4, so brightness stays within -4 to 4.
    assertEquals(4, slider.getValue());
    assertEquals(0, exposure());
    // A quarter white laid over the frame.
    assertShows(0.5f, 0.5f, 214, 139, 101);
    scroll(-9);
    assertEquals(-4, slider.getValue());
    // At -4 each channel keeps three quarters: 150, 75 and 37.5 rounded down to 37.
    assertShows(0.5f, 0.5f, 150, 75, 37);
  }

  @Test
  public void horizontalFlingFlipsIntoMirrorModeAndBack() {
    open(true);
    feed(ORANGE, BLUE);
    assertShows(0.75f, 0.5f, 200, 100, 50);
    fling();
    // Stop motion holds while the flip runs; after 1500 ms it is off and mirror mode is on.
    assertTrue(view.mStopMotion);
    idle(1500);
    assertTrue(view.isMirrorMode());
    assertFalse(view.mStopMotion);
    feed(ORANGE, BLUE);
    // Not flipped: the frame's top is on the left, and icon_reverse is drawn at the top left.
    assertShows(0.25f, 0.5f, 200, 100, 50);
    assertShows(0.75f, 0.5f, 50, 100, 200);
    // Samples 30 pixels in from the top left corner, inside the icon.
    assertShows(30f / view.getWidth(), 30f / view.getHeight(), 255, 152, 0);

    fling();
    idle(1500);
    assertFalse(view.isMirrorMode());
    assertShows(0.75f, 0.5f, 200, 100, 50);
  }

  @Test
  public void pinchZoomsBetweenOneAndThree() {
    open(true);
    pinch(200, 300, 0);
    // One pinch from 200 to 300 must zoom noticeably; repeated pinches stop at 3, and pinching
    // back stops at 1.
    assertTrue(view.mZoomLevel > 1.2f);
    for (int i = 0; i < 5; i++) {
      pinch(200, 300, 0);
    }
    assertEquals(3f, view.mZoomLevel, 0.01f);
    for (int i = 0; i < 6; i++) {
      pinch(300, 200, 0);
    }
    assertEquals(1f, view.mZoomLevel, 0.01f);
  }

  @Test
  public void optionsMenuHoldsSettings() {
    open(true);
    Menu menu = new RoboMenu(activity);
    assertTrue(activity.onCreateOptionsMenu(menu));
    assertEquals(activity.getString(R.string.menu_settings),
        menu.findItem(R.id.menu_settings).getTitle());
  }

  @Test
  public void gesturesTooShortOffAxisOrDuringPinchDoNothing() {
    open(true);
    idle(4000);
    // Moves of 30 sideways against 15 up count as neither scroll nor fling, so the slider stays
    // hidden.
    drag(100, 250, -30, -15, 2); // more sideways than vertical
    assertEquals(0, exposure());
    assertEquals(View.INVISIBLE, slider.getVisibility());
    // Past the touch slop at 20 pixels one step; the moves of 5 pixels after it are in the dead zone.
    drag(160, 250, 0, -5, 6);
    assertEquals(1, exposure());

    drag(100, 250, 20, 0, 3); // a fling shorter than 100dp
    drag(100, 100, 50, 100, 3); // a fling more vertical than horizontal
    assertNull(view.getAnimation());
    assertFalse(view.isMirrorMode());

    int before = exposure();
    pinch(200, 300, -100); // the fingers' centre moves up during the pinch
    assertEquals(before, exposure());
    scroll(1); // still within 500 ms of the pinch
    assertEquals(before, exposure());
    // After 500 ms scrolling steps exposure again.
    idle(500);
    scroll(1);
    assertEquals(before + 1, exposure());
  }
}
