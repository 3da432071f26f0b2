/*
 * Tests of the splash screen's decisions and of its review counter, kept in the "SplashActivity"
 * shared preferences. A first run needs a front camera and shows the introduction. Later launches
 * go to the mirror and are counted once reviewableDate has passed; the fifth counted launch shows
 * the review dialog. Yes sets the date to -9999 and Later moves it three days on. The static
 * helpers here are used by the other test classes.
 */
package com.ixvabex.kagami;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
  /**
   * 86,400,000 ms.
   */
  private static final long DAY = 24L * 60 * 60 * 1000;
  private SharedPreferences pref;

  @Before
  public void setUp() {
    // The same preferences file the activity uses, so tests can seed and read its state.
    pref = RuntimeEnvironment.getApplication()
        .getSharedPreferences("SplashActivity", Context.MODE_PRIVATE);
  }

  /**
   * Camera 0, front facing, mounted at 270 degrees; the info is returned so a test can change its
   * orientation afterwards.
   */
  static Camera.CameraInfo addFrontCamera() {
    Camera.CameraInfo front = new Camera.CameraInfo();
    front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    front.orientation = 270;
    ShadowCamera.addCameraInfo(0, front);
    return front;
  }

  private static void assertAbout(long expected, long actual) {
    // Calendar days may differ from 24 h by a daylight saving hour.
    assertTrue("expected about " + expected + " but was " + actual,
        Math.abs(expected - actual) <= 60 * 60 * 1000 + 60 * 1000);
  }

  /** Clicks the button on screen that shows the given text, as a tap would. */
  static void clickButton(Activity activity, String text) {
    assertTrue("no button " + text, clickButton(activity.getWindow().getDecorView(), text));
  }

  private static boolean clickButton(View view, String text) {
    // Depth first, the first button whose text matches is clicked; performClick is true only if a
    // click listener ran, so a button with no listener also fails the assertion.
    if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
      return view.performClick();
    }
    // A view that is not a ViewGroup ends the loop at once and gives false.
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      if (clickButton(((ViewGroup) view).getChildAt(i), text)) {
        return true;
      }
    }
    return false;
  }

  private static void clickButton(Activity activity, int textId) {
    clickButton(activity, activity.getString(textId));
  }

  static Intent assertStarted(Activity activity, Class<?> started) {
    Intent next = shadowOf(activity).getNextStartedActivity();
    assertNotNull("nothing started", next);
    assertEquals(started.getName(), next.getComponent().getClassName());
    return next;
  }

  private void storeLaunches(long reviewableDate, int bootCount) {
    // commit writes at once, so the activity built next reads these values.
    pref.edit().putLong("reviewableDate", reviewableDate).putInt("bootCount", bootCount).commit();
  }

  @Test
  public void firstRunWithFrontCameraShowsIntroductionAndStoresDateAndCount() {
    addFrontCamera();
    SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

    assertNotNull(activity.findViewById(R.id.btn_see_now));
    assertFalse(activity.isFinishing());
    assertNull(shadowOf(activity).getNextStartedActivity());
    assertEquals(1, pref.getInt("bootCount", 0));
    // A first run stores a count of 1 and a review date three days on.
    assertAbout(System.currentTimeMillis() + 3 * DAY, pref.getLong("reviewableDate", 0));
  }

  @Test
  public void firstRunWithoutFrontCameraToastsAndFinishes() {
    Camera.CameraInfo back = new Camera.CameraInfo();
    back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    ShadowCamera.addCameraInfo(0, back);
    SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

    assertEquals(activity.getString(R.string.toast_no_front_camera),
        ShadowToast.getTextOfLatestToast());
    assertTrue(activity.isFinishing());
    assertNull(shadowOf(activity).getNextStartedActivity());
    // Without a front camera nothing is stored.
    assertFalse(pref.contains("reviewableDate"));
  }

  @Test
  public void introductionButtonsOpenTutorialOrMirror() {
    addFrontCamera();
    SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
    clickButton(activity, R.string.dialog_introduction_btn_see_now);
    Intent next = shadowOf(activity).getNextStartedActivity();
    assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(next.getBooleanExtra("first_run", false));
    assertTrue(activity.isFinishing());

    // Cleared preferences make the next launch a first run again.
    pref.edit().clear().commit();
    activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
    clickButton(activity, R.string.dialog_introduction_btn_see_later);
    assertStarted(activity, KagamiActivity.class);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void launchesAfterReviewDateAreCountedAndTheFifthShowsReview() {
    // Before the date nothing is counted.
    storeLaunches(System.currentTimeMillis() + DAY, 4);
    SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
    assertStarted(activity, KagamiActivity.class);
    assertEquals(4, pref.getInt("bootCount", 0));

    // The date has passed, so this launch counts 3 to 4, still short of the dialog.
    storeLaunches(System.currentTimeMillis() - 1000, 3);
    activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
    assertStarted(activity, KagamiActivity.class);
    assertTrue(activity.isFinishing());
    assertEquals(4, pref.getInt("bootCount", 0));

    // The fifth counted launch shows the review dialog instead of the mirror.
    activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
    assertEquals(5, pref.getInt("bootCount", 0));
    assertNull(shadowOf(activity).getNextStartedActivity());
    assertFalse(activity.isFinishing());
    clickButton(activity, R.string.dialog_review_btn_yes); // the review dialog is on screen
  }

  @Test
  public void reviewYesOpensStoreThenMirrorAndLaterMovesTheDate() {
    // Count 4 with a past date, so this launch reaches 5 and shows the dialog.
    storeLaunches(System.currentTimeMillis() - 1000, 4);
    ActivityController<SplashActivity> controller =
        Robolectric.buildActivity(SplashActivity.class).setup();
    SplashActivity activity = controller.get();
    clickButton(activity, R.string.dialog_review_btn_yes);
    Intent store = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    assertEquals("market://details?id=com.ixvabex.kagami", store.getDataString());
    assertEquals(-9999, pref.getLong("reviewableDate", 0));
    // The mirror starts only when the activity resumes after the store.
    controller.pause().resume();
    assertStarted(activity, KagamiActivity.class);
    assertTrue(activity.isFinishing());

    // Once reviewed, launches go straight to the mirror without counting.
    activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
    assertStarted(activity, KagamiActivity.class);
    // The count stays at 5.
    assertEquals(5, pref.getInt("bootCount", 0));

    storeLaunches(System.currentTimeMillis() - 1000, 4);
    activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
    clickButton(activity, R.string.dialog_review_btn_later);
    assertAbout(System.currentTimeMillis() + 3 * DAY, pref.getLong("reviewableDate", 0));
    assertStarted(activity, KagamiActivity.class);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void upgradeFromOlderVersionSetsDateNowCountsAndOpensMirror() {
    // Only an old firstrun flag is present: the date is set to now and this launch counts as 1.
    pref.edit().putBoolean("firstrun", false).commit();
    SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

    assertAbout(System.currentTimeMillis(), pref.getLong("reviewableDate", 0));
    assertEquals(1, pref.getInt("bootCount", 0));
    assertStarted(activity, KagamiActivity.class);
    assertTrue(activity.isFinishing());
  }
}
