/*
 * Drives the about screen under Robolectric, reached as a user would reach it, from the main
 * screen's menu. Each test opens it through open, presses buttons with tap, and calls canHandle to
 * make an intent resolvable before the step that needs an app for it. The tests check three
 * things: donating without the payment app copies an address and confirms with a toast. Feedback
 * without an email app shows a hint, and with one it mails the newest log file. Share and rate
 * start the expected intents.
 */
package com.brilelia.cuto.android;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.brilelia.cuto.android.ui.about.AboutActivity;
import com.brilelia.cuto.android.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AboutActivityTest extends AppTestBase {

    private static AboutActivity open() throws InterruptedException {
        // The main screen is built first so that the about screen starts from the intent its menu
        // item actually fires.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_about);
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Returns only once the donate button is attached, meaning the screen's layout is on a
        // window.
        waitFor("the screen", () -> activity.findViewById(R.id.btn_donate).isAttachedToWindow());
        return activity;
    }

    /** Taps a button of the screen; its click guard lifts once the main looper has run a frame. */
    private static void tap(AboutActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void canHandle(Intent intent) {
        // Robolectric's package manager resolves no intent by default; registering a ResolveInfo
        // for this intent makes it look as if an app can handle it.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "some.app";
        info.activityInfo.name = "Handler";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void donateCopiesTheAddressWithoutThePaymentApp() throws Exception {
        AboutActivity activity = open();
        // No payment app is registered here, so donate offers the dialog for copying the address
        // instead.
        tap(activity, R.id.btn_donate);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button copies the address; the toast confirms that the copy succeeded.
        waitFor("the toast", () -> string(R.string.about_donate_toast_copy_succeed).equals(ShadowToast.getTextOfLatestToast()));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("donate@cuto.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void feedbackMailsTheNewestLogOrAsksForAnEmailApp() throws Exception {
        AboutActivity activity = open();
        tap(activity, R.id.btn_feedback);
        // No app handles mailto yet, so feedback only shows the toast asking for an email app.
        assertEquals(string(R.string.about_feedback_toast_need_email_app), ShadowToast.getTextOfLatestToast());

        File logs = new File(Environment.getExternalStorageDirectory(), "logger");
        logs.mkdirs();
        File older = new File(logs, "older.txt");
        File newest = new File(logs, "newest.txt");
        assertTrue(older.createNewFile() && newest.createNewFile());
        // Both times lie in the future, with newest the later, so the assertion below holds only
        // if the file with the latest modification time is picked.
        older.setLastModified(System.currentTimeMillis() + 60_000);
        newest.setLastModified(System.currentTimeMillis() + 120_000);
        canHandle(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@cuto.example")));

        tap(activity, R.id.btn_feedback);
        // The started intent carries the mail intent under EXTRA_INTENT, as a chooser does.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.fromFile(newest), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        // The mail text carries the device's API level, 35 on the runtime these tests use.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("API 35"));
    }

    @Test
    public void sharesTheAppAndRatesOnTheWebWithoutAStore() throws Exception {
        AboutActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(string(R.string.about_share_app_text), share.getStringExtra(Intent.EXTRA_TEXT));

        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        canHandle(new Intent(Intent.ACTION_VIEW, web));
        // checkActivities(true) makes startActivity fail for intents that nothing resolves, so
        // only the registered web address can start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.action_comment_on_play_store);
        // With no store app registered, rating falls back to the web page for this package.
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
    }
}
