/*
 * Drives the wallpaper detail screen under Robolectric, from the list tap through favourites,
 * saving, setting the wallpaper, the watch crop and the error dialogs. Each test builds
 * DetailActivity from an Intent carrying a wallpaper as JSON under WALLPAPER_JSON, mostly through
 * open, which returns only once the bottom bar is visible and the progress circle has a width.
 * Popup menus are answered with choose, and saved files are read back from the app's folder under
 * the public Pictures directory with saved. The database of favourites, the latest toast and the
 * latest dialog are shared state, so several checks reset or wait for a new value before
 * asserting.
 */
package com.brilelia.cuto.android;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.brilelia.cuto.android.api.API;
import com.brilelia.cuto.android.db.DBHelper;
import com.brilelia.cuto.android.model.Wallpaper;
import com.brilelia.cuto.android.ui.detail.DetailActivity;
import com.brilelia.cuto.android.ui.main.MainActivity;
import com.brilelia.cuto.android.utils.CropContext;
import com.brilelia.cuto.android.utils.FileUtils;
import com.google.android.gms.wearable.Wearable;
import com.yalantis.ucrop.UCrop;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Inherits waitFor, find, string and stopServer from AppTestBase; they are called unqualified
 * throughout, even from the static helpers.
 */
public class DetailActivityTest extends AppTestBase {

    /** As on a device, the public Pictures folder lies in external storage, where FileProvider looks. */
    @Before
    public void usePicturesInExternalStorage() {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    /**
     * blockingGet makes the test thread wait for the request, so the wallpaper is in hand before
     * any activity is built; the first result of that page is what the other tests use as the
     * newest wallpaper.
     */
    private static Wallpaper newest() {
        return API.INSTANCE.getWallpaperList(null).blockingGet().getResults().get(0);
    }

    /**
     * setup() takes the activity through create, start and resume, so the image load has already
     * started when the wait below begins.
     */
    private static DetailActivity open(Wallpaper wallpaper) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra(DetailActivity.WALLPAPER_JSON, wallpaper.toJsonString());
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // Both conditions matter: the tests click bar buttons and read the shown image right
        // after, and the progress circle has a width only after it has been laid out.
        waitFor("the wallpaper image and the bars", () -> activity.findViewById(R.id.bottomBar).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.fabProgressCircle).getWidth() > 0);
        return activity;
    }

    /** Taps the item of the popup menu shown last. */
    private static void choose(int itemId) {
        // Robolectric records each PopupWindow shown; its content view is cast to a ListView whose
        // adapter items are MenuItems, so a popup of another shape fails here with a
        // ClassCastException.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((android.view.MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                // performItemClick with a null view still reaches the list's item listener as a
                // tap on that row would; the first row with the id wins.
                items.performItemClick(null, i, 0);
                return;
            }
        }
        // Failing loudly catches the case where the latest popup is not the menu expected, for
        // example a second menu that never opened.
        throw new AssertionError("No such item in the popup menu");
    }

    /**
     * listFiles gives null when the folder does not exist yet, for example before the first save,
     * so an empty array keeps the length checks starting at 0.
     */
    private static File[] saved() {
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Cuto").listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void opensFromTheListHidesTheBarsOnATapAndTogglesTheFavouriteWithUndo() throws Exception {
        // The list must have laid out its first row before the click, hence the wait on the view
        // holder at position 0.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        waitFor("the first page", () -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.wallpaperImageView).performClick();
        // getNextStartedActivity pops the Intent the click asked for; Robolectric does not launch
        // it, so the detail screen is built by hand from that Intent's JSON.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());

        // Reading the extra back with createFromJsonString checks that the JSON written by the
        // list screen round-trips.
        DetailActivity activity = open(Wallpaper.Companion.createFromJsonString(intent.getStringExtra(DetailActivity.WALLPAPER_JSON)));
        View bottomBar = activity.findViewById(R.id.bottomBar);
        View image = activity.findViewById(R.id.wallpaperImageView);
        // A down and an up 50 ms apart at the same point make one tap; the bars count as hidden
        // only once the bottom bar's alpha is exactly 0.
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        waitFor("a tap to hide the bars", () -> bottomBar.getAlpha() == 0f);

        View favorite = activity.findViewById(R.id.favoriteButton);
        // The database write happens within the click, as the assertion right after it shows, and
        // the button's description flips to the remove label.
        favorite.performClick();
        assertTrue(DBHelper.Companion.getInstance().isFavorite(activity.getWallpaper()));
        assertEquals(string(R.string.detail_btn_remove_favorites), favorite.getContentDescription());
        waitFor("the snackbar", () -> find(activity.getWindow().getDecorView(), string(R.string.favorites_action_undo)) != null);
        // Undo must reverse both the database row and the button's description.
        find(activity.getWindow().getDecorView(), string(R.string.favorites_action_undo)).performClick();
        assertFalse(DBHelper.Companion.getInstance().isFavorite(activity.getWallpaper()));
        assertEquals(string(R.string.detail_btn_add_favorites), favorite.getContentDescription());
    }

    @Test
    public void savesFullAndCroppedJpegsAfterThePermissionDarkenedByTheDim() throws Exception {
        // The first download click only asks for WRITE_EXTERNAL_STORAGE; since Robolectric shows
        // no permission dialog, the test grants it in the shadow and calls
        // onRequestPermissionsResult itself with the same request code the activity used.
        DetailActivity activity = open(newest());
        activity.findViewById(R.id.downloadButton).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(DetailActivity.REQUEST_DOWNLOAD_PERMISSION,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});

        // After the grant the save menu is the latest popup, so choose can pick the full-size
        // item.
        choose(R.id.save_full);
        waitFor("the full JPEG", () -> saved().length == 1);
        waitFor("the toast", () -> string(R.string.detail_download_toast_success).equals(ShadowToast.getTextOfLatestToast()));
        Bitmap full = BitmapFactory.decodeFile(saved()[0].getPath());
        // The assertions fix the full file at 540 pixels wide with a name ending in upper-case
        // .JPG.
        assertEquals(540, full.getWidth());
        assertTrue(saved()[0].getName().endsWith(".JPG"));

        // listFiles gives no order, so the full file is kept to tell the cropped one apart below.
        File fullFile = saved()[0];
        ((SeekBar) activity.findViewById(R.id.darknessSeekBar)).setProgress(0);
        // Clearing the toast from the first save makes the wait below pass only on a new success
        // toast from the cropped save.
        ShadowToast.reset();
        activity.findViewById(R.id.downloadButton).performClick();
        choose(R.id.save_cropped);
        waitFor("the toast", () -> string(R.string.detail_download_toast_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, saved().length);
        Bitmap cropped = BitmapFactory.decodeFile((saved()[0].equals(fullFile) ? saved()[1] : saved()[0]).getPath());
        // The crop holds only the part shown on screen, so it must be narrower than the full
        // image.
        assertTrue("cropped", cropped.getWidth() < full.getWidth());
        // With the darkness seek bar at 0 the cropped file is expected at half brightness: a
        // centre green of 200 in the full image must come out between 96 and 104, the tolerance of
        // 4 allowing for JPEG loss.
        int source = full.getPixel(full.getWidth() / 2, full.getHeight() / 2);
        int darkened = cropped.getPixel(cropped.getWidth() / 2, cropped.getHeight() / 2);
        assertEquals(Color.green(source) / 2.0, Color.green(darkened), 4);
    }

    @Test
    public void setsTheWallpaperOnTheChosenScreenThenOffersTheLauncher() throws Exception {
        DetailActivity activity = open(newest());
        activity.findViewById(R.id.setWallpaperButton).performClick();
        // set_full opens a second menu for the screen; picking the lock screen must set only the
        // FLAG_LOCK bitmap, leaving FLAG_SYSTEM null.
        choose(R.id.set_full);
        choose(R.id.item_set_lockscreen);
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity);
        waitFor("the lock screen wallpaper", () -> shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_LOCK) != null);
        assertEquals(null, shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM));

        // The success dialog's positive button must start an Intent with the HOME category, which
        // on a device opens the launcher.
        waitFor("the success dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // peekNextStartedActivity does not consume the Intent, so getNextStartedActivity below
        // still returns it.
        waitFor("the launcher", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void sendsTheSquareCropToTheWatch() throws Exception {
        DetailActivity activity = open(newest());
        activity.findViewById(R.id.watchButton).performClick();
        // The watch button starts the crop screen for a result; the request code is checked
        // because receiveResult later hands the answer back under that code.
        waitFor("the crop screen", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, started.requestCode);
        Intent crop = started.intent;

        // the crop screen writes its square result where it was asked to, and answers
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // Robolectric never runs the crop screen, so the test writes a blank 50 by 50 PNG itself
        // at the path of the output URI.
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // receiveResult matches the answer to the request started with this Intent and delivers
        // RESULT_OK with the output URI in the extra the crop library uses.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        // The activity is expected to put a data item at /cuto with the image as an asset named
        // photo; decoding it to a width of 50 shows the crop's pixels were sent without rescaling.
        waitFor("the watch's data item", () -> Wearable.DataApi.getDataItem("/cuto") != null);
        byte[] photo = Wearable.DataApi.getDataItem("/cuto").getAsset("photo").getData();
        assertEquals(50, BitmapFactory.decodeByteArray(photo, 0, photo.length).getWidth());
        waitFor("the toast", () -> string(R.string.toast_watch_face_succeed).equals(ShadowToast.getTextOfLatestToast()));

        // a crop whose file can't be read fails with a toast
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(new File(output.getPath() + ".gone"))));
        waitFor("the failure toast", () -> string(R.string.toast_watch_face_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cropsThePartShownOfAZoomedImage() {
        // Scaling by 2 and then translating by (-40, -60) maps source pixel (20, 30) to (0, 0), so
        // the red pixel must be the crop's top-left; the expected width of 50 is 100 divided by
        // the scale of 2.
        Bitmap source = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        source.setPixel(20, 30, Color.RED);
        Matrix matrix = new Matrix();
        matrix.setScale(2, 2);
        matrix.postTranslate(-40, -60);
        Bitmap cropped = FileUtils.Companion.generateCroppedWallpaper(source, new CropContext(matrix, 100, 100, 2));
        assertEquals(50, cropped.getWidth());
        assertEquals(Color.RED, cropped.getPixel(0, 0));
    }

    @Test
    public void showsTheMissingWallpaperDialogAndFinishesOnAnEmptyWallpaper() throws Exception {
        // An empty JSON string gives no wallpaper; the dialog is read right after setup without a
        // wait, so it has to be shown during start-up.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra(DetailActivity.WALLPAPER_JSON, "");
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(find(dialog.getWindow().getDecorView(), string(R.string.detail_miss_wallpaper_dialog_title)));
        // The screen stays open while the dialog is up and finishes only once its neutral button
        // is pressed.
        assertFalse(activity.isFinishing());
        dialog.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor("the screen to finish", activity::isFinishing);
    }

    @Test
    public void offersARetryAndFailsToSaveWhenTheImageDoesNotLoad() throws Exception {
        // Adding 0 before .png gives a URL expected not to load, while the id, thumbnail and date
        // stay those of a real wallpaper.
        Wallpaper wallpaper = newest();
        Wallpaper missing = new Wallpaper(wallpaper.getWallpaperID(), wallpaper.getUrl().replace(".png", "0.png"),
                wallpaper.getThumbnail(), wallpaper.getCreatedAt(), null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra(DetailActivity.WALLPAPER_JSON, missing.toJsonString());
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        waitFor("the error dialog", () -> ShadowDialog.getLatestDialog() != null);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(find(dialog.getWindow().getDecorView(), string(R.string.detail_unable_to_load_wallpaper_dialog_message)));
        // The bottom bar stays GONE while the image has not loaded; performClick below still works
        // on hidden buttons, since it does not check visibility.
        assertEquals(View.GONE, activity.findViewById(R.id.bottomBar).getVisibility());

        // The positive button retries, and a new dialog object appearing shows the retry failed
        // again.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("a second error dialog", () -> ShadowDialog.getLatestDialog() != dialog);

        // With the permission granted up front, the download click needs no
        // onRequestPermissionsResult call before the menu.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.downloadButton).performClick();
        choose(R.id.save_full);
        waitFor("the failure toast", () -> string(R.string.detail_download_toast_fail).equals(ShadowToast.getTextOfLatestToast()));
        // Nothing may be written to the folder when the image never loaded.
        assertEquals(0, saved().length);
    }
}
