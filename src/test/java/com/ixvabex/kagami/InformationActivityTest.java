/*
 * Robolectric tests of the information screen. They cover reaching it from the mirror's info
 * button, its three list rows and where each leads (tutorial, mail, terms), and the tutorial
 * pager. Each test builds fresh activities and follows each started intent with the
 * SplashActivityTest helpers, which take the next started activity from the shadow.
 */
package com.ixvabex.kagami;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class InformationActivityTest {

  /** Shows the list and taps the row at the given position. */
  private static InformationActivity clickEntry(int position) {
    // setup() lays the list out, so getChildAt(position) is that row's view; the position also
    // serves as the row id.
    InformationActivity activity = Robolectric.buildActivity(InformationActivity.class).setup().get();
    ListView list = (ListView) activity.findViewById(R.id.listView);
    list.performItemClick(list.getChildAt(position), position, position);
    return activity;
  }

  @Test
  public void infoButtonOpensListOfThreeEntriesWithFooterAndCloseFinishes() {
    // The mirror needs a front camera registered before it is built.
    SplashActivityTest.addFrontCamera();
    KagamiActivity mirror = Robolectric.buildActivity(KagamiActivity.class).setup().get();
    mirror.findViewById(R.id.info_btn).performClick();
    Intent next = SplashActivityTest.assertStarted(mirror, InformationActivity.class);

    InformationActivity activity =
        Robolectric.buildActivity(InformationActivity.class, next).setup().get();
    ListView list = (ListView) activity.findViewById(R.id.listView);
    String[] entries = activity.getResources().getStringArray(R.array.information_lists);
    assertEquals(3, entries.length);
    assertEquals(1, list.getFooterViewsCount());
    // The footer counts as a list item, so three entries give a count of 4.
    assertEquals(entries.length + 1, list.getCount());
    for (int i = 0; i < entries.length; i++) {
      TextView row = (TextView) list.getChildAt(i).findViewById(R.id.textView1);
      assertEquals(entries[i], row.getText().toString());
    }
    SplashActivityTest.clickButton(activity, "Close");
    assertTrue(activity.isFinishing());
  }

  @Test
  public void entryZeroOpensTutorialWhoseCloseOnlyFinishes() {
    Intent next = SplashActivityTest.assertStarted(clickEntry(0), TutorialActivity.class);
    // Opened from the information list, the tutorial gets no first_run extra, which is why its
    // Close must not start anything.
    assertFalse(next.hasExtra("first_run"));

    TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, next).setup().get();
    SplashActivityTest.clickButton(tutorial, "Close");
    assertTrue(tutorial.isFinishing());
    assertNull(shadowOf(tutorial).getNextStartedActivity());
  }

  @Test
  public void entryOneMailsDeviceOsAndAppVersion() {
    // The maker is lower case here but expected as "Acme X1", so the device name capitalises the
    // maker and joins the model.
    ShadowBuild.setManufacturer("acme");
    ShadowBuild.setModel("X1");
    InformationActivity activity = clickEntry(1);
    Intent mail = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, mail.getAction());
    assertEquals("mailto", mail.getData().getScheme());
    assertEquals(activity.getString(R.string.mail_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    assertEquals(activity.getString(R.string.mail_message, "Acme X1", Build.VERSION.RELEASE, "1.0"),
        mail.getStringExtra(Intent.EXTRA_TEXT));

    // A model that already starts with the maker's name does not repeat it.
    ShadowBuild.setModel("acme X1");
    // getDeviceName reads the model at call time, so changing it after the mail was sent still
    // changes the result.
    assertEquals("Acme X1", activity.getDeviceName());
  }

  @Test
  public void entryTwoOpensTermsFromTheDefaultAssetAndCloseFinishes() {
    Intent next = SplashActivityTest.assertStarted(clickEntry(2), TermsActivity.class);
    TermsActivity terms = Robolectric.buildActivity(TermsActivity.class, next).setup().get();
    WebView webView = (WebView) terms.findViewById(R.id.webView);
    // Only tos.txt ships, so an English locale falls back to it.
    assertEquals("file:///android_asset/tos.txt", shadowOf(webView).getLastLoadedUrl());
    SplashActivityTest.clickButton(terms, "Close");
    assertTrue(terms.isFinishing());
  }

  @Test
  public void tutorialHasFivePagesWithOneSelectedIndicatorAndFirstRunCloseOpensMirror() {
    // first_run makes the tutorial's Close go on to the mirror, as asserted at the end.
    Intent intent = new Intent().putExtra("first_run", true);
    TutorialActivity tutorial =
        Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
    ViewPager pager = (ViewPager) tutorial.findViewById(R.id.pagerView);
    LinearLayout indicators = (LinearLayout) tutorial.findViewById(R.id.indicatorLayout);
    assertEquals(5, pager.getAdapter().getCount());
    assertEquals(5, indicators.getChildCount());
    View shown = null;
    // The page shown is the child whose left edge equals the pager's scroll offset; if none
    // matches, shown stays null and the next lookup throws.
    for (int i = 0; i < pager.getChildCount(); i++) {
      if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
        shown = pager.getChildAt(i);
      }
    }
    TextView text = (TextView) shown.findViewById(R.id.tutorial_page_text);
    assertEquals(tutorial.getString(R.string.tutorial_default), text.getText().toString());

    // Exactly one indicator, the one at index 3, must be selected after the move.
    pager.setCurrentItem(3);
    for (int i = 0; i < 5; i++) {
      View indicator = indicators.getChildAt(i);
      assertEquals("indicator " + i, i == 3, indicator.isSelected());
    }

    SplashActivityTest.clickButton(tutorial, "Close");
    SplashActivityTest.assertStarted(tutorial, KagamiActivity.class);
    assertTrue(tutorial.isFinishing());
  }
}
