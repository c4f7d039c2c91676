/*
 * Checks the favourites screen end to end. Two wallpapers from the first remote page are marked
 * favourite a second apart, the main screen's menu must start FavoriteActivity, and its list must
 * put the later mark first. A left swipe is then delivered straight to the ItemTouchHelper
 * callback, reached by reflection, and must remove the row from both the database and the adapter,
 * while the snackbar's undo must put both back.
 */
package com.brilelia.cuto.android;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.brilelia.cuto.android.db.DBHelper;
import com.brilelia.cuto.android.manager.WallpaperManager;
import com.brilelia.cuto.android.model.Wallpaper;
import com.brilelia.cuto.android.ui.common.wallpaperlist.WallpaperListAdapter;
import com.brilelia.cuto.android.ui.favorite.FavoriteActivity;
import com.brilelia.cuto.android.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FavoriteActivityTest extends AppTestBase {

    @Test
    public void listsFavouritesNewestFavouritedFirstAndSwipesThemAwayWithUndo() throws Exception {
        List<Wallpaper> page = WallpaperManager.Companion.getInstance().loadRemoteWallpapers(null).blockingGet().getResults();
        DBHelper db = DBHelper.Companion.getInstance();
        db.markFavorite(page.get(0), true);
        // Advancing Robolectric's clock by a second gives the second mark a later time, which the
        // newest-first order checked below relies on.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        db.markFavorite(page.get(5), true);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_favourites);
        assertEquals(FavoriteActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The started Intent is not launched by Robolectric, so the favourites screen is built
        // directly.
        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        WallpaperListAdapter adapter = (WallpaperListAdapter) list.getAdapter();
        waitFor("the favourites", () -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(2, adapter.getItemCount());
        assertEquals(page.get(5).getWallpaperID(), adapter.getWallpaper(0).getWallpaperID());
        assertEquals(page.get(0).getWallpaperID(), adapter.getWallpaper(1).getWallpaperID());

        // The list's first item decoration is taken to be its ItemTouchHelper; the callback field
        // is not public, so reflection lets the test call onSwiped as a finished left swipe would.
        ItemTouchHelper touchHelper = (ItemTouchHelper) list.getItemDecorationAt(0);
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(touchHelper)).onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        assertFalse(db.isFavorite(page.get(5)));
        assertEquals(1, adapter.getItemCount());

        View decor = activity.getWindow().getDecorView();
        waitFor("the snackbar", () -> find(decor, string(R.string.favorites_toast_remove)) != null);
        find(decor, string(R.string.favorites_action_undo)).performClick();
        assertTrue(db.isFavorite(page.get(5)));
        assertEquals(2, adapter.getItemCount());
    }
}
