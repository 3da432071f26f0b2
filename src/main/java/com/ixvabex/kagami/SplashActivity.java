/*
 * Decides at launch which screen to show. On the first boot it checks for a front camera and shows
 * the introduction layout. After enough later boots it shows the review layout; otherwise it hands
 * straight over to KagamiActivity. All of its state lives in this activity's private preferences:
 * a date after which the review prompt may appear (or the REVIEW_DONE marker) and a boot count.
 * The button handlers route to TutorialActivity, the store page or KagamiActivity and finish this
 * screen, while reviewClicked lets onResume move on to the mirror after a return from the store.
 */
package com.ixvabex.kagami;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.Calendar;

/**
 * Splashと最初のダイアログを出すためのクラス。
 * 
 */
public class SplashActivity extends Activity {

    private static final String PREF_REVIEWABLE_DATE = "reviewableDate";
    private static final String PREF_BOOT_COUNT = "bootCount";

    private static final String PREF_FIRST_RUN = "firstrun";

    /**
     * Stored in place of a date once the user reviews; onCreate checks for it explicitly because
     * -9999 lies in the past and would otherwise pass the time test.
     */
    private static final long REVIEW_DONE = -9999;

    private static final int DAY_REVIEWABLE = 3;
    private static final int DAY_RE_REVIEWABLE = 3;
    private static final int COUNT_ON_REVIEW = 5;

    private static final int BOOT_DEFAULT = 0;
    private static final int BOOT_FIRST = 1;
    private static final int BOOT_UPDATED = 2;

    /**
     * Kept only in memory: onClickReviewNow sets it and onResume reads it.
     */
    private boolean reviewClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window requests come before any setContentView, which Android requires for
        // requestWindowFeature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        SharedPreferences pref = getPreferences(MODE_PRIVATE);

        switch (checkBootType(pref)) {
        case BOOT_DEFAULT:
            // 評価ダイアログ表示する必要があるかどうかチェック。
            final long reviewableDate = pref.getLong(PREF_REVIEWABLE_DATE, -1);
            // The count only grows on launches after the date has passed. Example: the first boot
            // stores count 1 and a date three days on; the next four launches after that date
            // raise it to 2, 3, 4 and 5, and the one reaching 5 shows the review layout.
            if (reviewableDate != REVIEW_DONE
                    && System.currentTimeMillis() > reviewableDate) {
                final int bootCount = incrementBootCount(pref);
                if (bootCount >= COUNT_ON_REVIEW) {
                    // ダイアログが表示されたら、この関数の実行は終了する
                    setContentView(R.layout.activity_splash_review);
                    return;
                }
            }
            // 評価ダイアログ不要だと分かったので起動し続ける。
            break;
        // Both branches return, so this case never falls through into BOOT_UPDATED.
        case BOOT_FIRST:
            if (hasFrontCamera() == false) {
                // ない場合にはそもそも動かないということなのでトーストを表示し
                // 終了する。
                Toast.makeText(this, R.string.toast_no_front_camera,
                        Toast.LENGTH_SHORT).show();
                finish();
                return;
            } else {
                // ある場合には3日後に評価ダイアログ表示する。
                setReviewableDate(pref, DAY_REVIEWABLE);
                incrementBootCount(pref);
                // 紹介ページを表示する。
                setContentView(R.layout.activity_splash);
                return;
            }
        case BOOT_UPDATED:
            // すぐに評価ダイアログを表示可能にしてから起動。
            setReviewableDate(pref, 0);
            incrementBootCount(pref);
            break;
        }

        // 上記で判定処理しきったが問題無かったのでいつも通りKagamiActivityへ。
        Intent intent = new Intent(this, KagamiActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, when the flag is still false, so only a return
        // from the store page reaches this branch.
        if (reviewClicked) {
            // trueであれば評価ボタンをタップしたためあとは処理するだけ。
            Intent intent = new Intent(this, KagamiActivity.class);
            startActivity(intent);
            finish();
        }
    }

    public void onClickSeeNow(View view) {

        Intent intent = new Intent(this, TutorialActivity.class);
        // TutorialActivity reads this extra, so its close button opens KagamiActivity instead of
        // only finishing.
        intent.putExtra("first_run", true);
        startActivity(intent);
        finish();

    }

    public void onClickSeeLater(View v) {
        Intent intent = new Intent(this, KagamiActivity.class);
        startActivity(intent);
        finish();
    }

    public void onClickReviewNow(View v) {

        // Prepare a flag signifying to run KagamiActivity on onResume()
        this.reviewClicked = true;
        // Marking the review done before leaving means later launches skip the prompt even if the
        // user never rates.
        onReviewDone();

        // For showing page that user must go to for review action.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + getPackageName()));
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // No store to return from, so the mirror opens now.
            startActivity(new Intent(this, KagamiActivity.class));
            finish();
        }
    }

    public void onClickReviewLater(View v) {
        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        // Only the date moves and the boot count stays at five or more, so the first launch after
        // the new date shows the prompt again.
        setReviewableDate(pref, DAY_REVIEWABLE);
        Intent intent = new Intent(this, KagamiActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Only key presence matters: a stored review date means a normal boot, the firstrun key alone
     * means BOOT_UPDATED, and neither means a first boot.
     */
    private int checkBootType(SharedPreferences pref) {
        if (pref.contains(PREF_REVIEWABLE_DATE)) {
            return BOOT_DEFAULT;
        } else if (pref.contains(PREF_FIRST_RUN)) {
            return BOOT_UPDATED;
        } else {
            return BOOT_FIRST;
        }
    }

    /**
     * フロントカメラがあるかどうかをチェックする。
     * 
     * @return フロントカメラがある場合にはtrue, そうでなければfalseを返す。
     */
    private boolean hasFrontCamera() {
        // One CameraInfo is reused for every index; with zero cameras the loop never runs and the
        // result is false.
        final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        final int cameraCount = Camera.getNumberOfCameras();
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return true;
            }
        }
        return false;
    }

    /**
     * ユーザーが評価を行ったことを記録する。
     */
    private void onReviewDone() {
        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        Editor edit = pref.edit();
        edit.putLong(PREF_REVIEWABLE_DATE, REVIEW_DONE).commit();
    }

    /**
     * 評価ダイアログ表示可能になる期間を指定する。
     * 
     * @param pref 保存先のプリファレンス
     * @param days 現在から表示可能になるまでの日数
     */
    private void setReviewableDate(SharedPreferences pref, int days) {
        final Calendar calendar = Calendar.getInstance();
        // Adds calendar days to the current local time, so a days value of 0 yields the present
        // moment.
        calendar.add(Calendar.DATE, days);
        pref.edit()
                .putLong(PREF_REVIEWABLE_DATE, calendar.getTimeInMillis())
                .commit();
    }

    /**
     * 起動回数をインクリメントして、かつその回数を取得する
     * 
     * @param pref 保存先のプリファレンス
     * @return 現在までの起動回数
     */
    private int incrementBootCount(SharedPreferences pref) {
        // A missing count reads as 0, so the first call stores and returns 1; commit writes before
        // returning, so the next read sees the new value.
        int bootCount = pref.getInt(PREF_BOOT_COUNT, 0) + 1;
        pref.edit().putInt(PREF_BOOT_COUNT, bootCount).commit();
        return bootCount;
    }

}
