/*
 * Tests the random wallpaper screen, whose content is a dialog read back through ShadowDialog. One
 * test follows the main screen's random button, waits for the preview and checks that the more
 * item opens DetailActivity on a wallpaper found in the database. Another destroys the activity
 * and expects the logo's rotation to stay put afterwards, and the last stops the server and
 * expects the shuffle item to end in an error snackbar.
 */
package com.brilelia.cuto.android;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.brilelia.cuto.android.db.DBHelper;
import com.brilelia.cuto.android.model.Wallpaper;
import com.brilelia.cuto.android.ui.detail.DetailActivity;
import com.brilelia.cuto.android.ui.main.MainActivity;
import com.brilelia.cuto.android.ui.random.RandomActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RandomActivityTest extends AppTestBase {

    /**
     * The shown wallpaper is looked up among these database rows, not on the server.
     */
    private static List<Wallpaper> stored() {
        return DBHelper.Companion.getInstance().getWallpapers(100);
    }

    @Test
    public void showsAStoredRandomWallpaperThatMoreOpens() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.randomButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RandomActivity.class.getName(), intent.getComponent().getClassName());

        RandomActivity activity = Robolectric.buildActivity(RandomActivity.class, intent).setup().get();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ImageView preview = sheet.findViewById(R.id.image);
        waitFor("the random wallpaper", () -> preview.getDrawable() != null);

        sheet.findViewById(R.id.item_more).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        Wallpaper shown = Wallpaper.Companion.createFromJsonString(detail.getStringExtra(DetailActivity.WALLPAPER_JSON));
        assertTrue(stored().stream().anyMatch(wallpaper -> wallpaper.getWallpaperID() == shown.getWallpaperID()));
    }

    @Test
    public void stopsTurningTheLogoOnceClosed() throws Exception {
        ActivityController<RandomActivity> controller = Robolectric.buildActivity(RandomActivity.class).setup();
        ImageView logo = ShadowDialog.getLatestDialog().findViewById(R.id.cuto_logo);
        // A rotation other than 0 shows the logo's animation has started.
        waitFor("the logo to turn", () -> logo.getRotation() != 0);

        controller.pause().stop().destroy();
        // Between the two reads, real time passes and the main looper runs its due work; the
        // rotation must not change at all, the tolerance being 0.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        float rotation = logo.getRotation();
        Thread.sleep(900);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals(rotation, logo.getRotation(), 0);
    }

    @Test
    public void shuffleShowsAnErrorWhenTheServerFails() throws Exception {
        RandomActivity activity = Robolectric.buildActivity(RandomActivity.class).setup().get();
        Dialog sheet = ShadowDialog.getLatestDialog();
        waitFor("the random wallpaper", () -> ((ImageView) sheet.findViewById(R.id.image)).getDrawable() != null);
        // Exactly one row is stored before the shuffle, the pick shown first.
        assertEquals(1, stored().size());
        stopServer();
        // With the server stopped, the shuffle's request fails and must surface as the error
        // snackbar on the activity's window.
        sheet.findViewById(R.id.item_shuffle).performClick();
        waitFor("the error snackbar", () -> find(activity.getWindow().getDecorView(),
                string(R.string.random_toast_unable_to_load_random)) != null);
    }
}
