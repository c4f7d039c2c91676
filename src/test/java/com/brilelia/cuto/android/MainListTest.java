/*
 * Tests the main wallpaper list: local rows before the server answers, paging by scrolling, pull
 * to refresh, long-press favourites, and when the list fragment starts or drops requests. The
 * helpers find the RecyclerView and its WallpaperListAdapter by view id, and launchWithFirstPage
 * returns once ten items are loaded and some rows are laid out. ControlledListFragment swaps in a
 * data source whose refresh is a SingleSubject the test completes by hand and whose load-more
 * calls are counted; both live in static fields that the tests set before adding the fragment.
 */
package com.brilelia.cuto.android;

import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.brilelia.cuto.android.api.WallpaperListResult;
import com.brilelia.cuto.android.db.DBHelper;
import com.brilelia.cuto.android.model.Wallpaper;
import com.brilelia.cuto.android.ui.common.wallpaperlist.WallpaperListAdapter;
import com.brilelia.cuto.android.ui.common.wallpaperlist.WallpaperListDataSource;
import com.brilelia.cuto.android.ui.common.wallpaperlist.WallpaperListFragment;
import com.brilelia.cuto.android.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.subjects.SingleSubject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class MainListTest extends AppTestBase {

    private static RecyclerView list(FragmentActivity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    private static WallpaperListAdapter adapter(FragmentActivity activity) {
        return (WallpaperListAdapter) list(activity).getAdapter();
    }

    private static List<Integer> ids(FragmentActivity activity) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < adapter(activity).getItemCount(); i++) {
            ids.add(adapter(activity).getWallpaper(i).getWallpaperID());
        }
        return ids;
    }

    private static MainActivity launchWithFirstPage() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both conditions are needed: the count can reach 10 before any row is laid out, and the
        // later scrolls need children.
        waitFor("the first page", () -> adapter(activity).getItemCount() == 10 && list(activity).getChildCount() > 0);
        return activity;
    }

    @Test
    public void showsLocalWallpapersFirstThenAnErrorWhenTheServerFails() throws Exception {
        // Two rows dated 1000 and 2000 are stored before launch; the list must show them newest
        // first, 102 then 101.
        DBHelper.Companion.getInstance().insertWallpapers(Arrays.asList(
                new Wallpaper(101, "u1", "t1", new Date(1000), null),
                new Wallpaper(102, "u2", "t2", new Date(2000), null)));
        // With the server stopped the refresh fails, so the rows shown can only come from the
        // database.
        stopServer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Read without waiting, so the local rows must be in the adapter by the end of setup, and
        // the same order must survive the failed refresh.
        assertEquals(Arrays.asList(102, 101), ids(activity));
        waitFor("the error snackbar", () -> find(activity.getWindow().getDecorView(), string(R.string.wallpaper_list_toast_unable_to_load)) != null);
        assertEquals(Arrays.asList(102, 101), ids(activity));
    }

    @Test
    public void scrollingDownLoadsTheOlderPageAndHidesTheRandomButton() throws Exception {
        MainActivity activity = launchWithFirstPage();
        // The first page holds ids 20 down to 11, so reaching the end must append 10 down to 1.
        assertEquals(Arrays.asList(20, 19, 18, 17, 16, 15, 14, 13, 12, 11), ids(activity));
        View randomButton = activity.findViewById(R.id.randomButton);

        // Scrolling far more than the content height reaches the bottom; the random button must
        // fade to alpha 0 on the way down and back to 1 after an upward scroll of 100 pixels.
        list(activity).scrollBy(0, 100000);
        waitFor("the second page", () -> adapter(activity).getItemCount() == 20);
        assertEquals(Arrays.asList(10, 9, 8, 7, 6, 5, 4, 3, 2, 1), ids(activity).subList(10, 20));
        waitFor("the random button to hide", () -> randomButton.getAlpha() == 0f);

        list(activity).scrollBy(0, -100);
        waitFor("the random button to show", () -> randomButton.getAlpha() == 1f);
    }

    /**
     * Sends one gesture at x 100: down at y 100, moves to 150 and 500, up at 500. The first move
     * is past the touch slop, so the layout starts dragging; the second gives (500 - 100) * 0.5 =
     * 200 pixels, capped at twice getFinalOffset(), which is still above getFinalOffset(), so
     * letting go starts a refresh.
     */
    private static void pull(View refreshLayout) {
        long now = SystemClock.uptimeMillis();
        for (float[] event : new float[][] {{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 150},
                {MotionEvent.ACTION_MOVE, 500}, {MotionEvent.ACTION_UP, 500}}) {
            refreshLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, (int) event[0], 100, event[1], 0));
        }
    }

    @Test
    public void pullingDownRefreshesTheList() throws Exception {
        MainActivity activity = launchWithFirstPage();
        list(activity).scrollBy(0, 100000);
        waitFor("the second page", () -> adapter(activity).getItemCount() == 20);
        // Going back to the top is required, as the layout takes a pull only while the list cannot
        // scroll up.
        list(activity).scrollBy(0, -100000);
        waitFor("the top of the list", () -> !list(activity).canScrollVertically(-1));

        pull(activity.findViewById(R.id.refreshLayout));
        // A refresh replaces both pages with a new first page, so the count drops from 20 to 10
        // and id 20 leads again.
        waitFor("the refreshed first page", () -> adapter(activity).getItemCount() == 10);
        assertEquals(20, ids(activity).get(0).intValue());
    }

    @Test
    public void longPressTogglesTheFavouriteWithUndo() throws Exception {
        MainActivity activity = launchWithFirstPage();
        Wallpaper first = adapter(activity).getWallpaper(0);
        // The long press marks the favourite within the click; the snackbar's add text is awaited
        // before its undo is pressed.
        list(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.wallpaperImageView).performLongClick();
        assertTrue(DBHelper.Companion.getInstance().isFavorite(first));

        View decor = activity.getWindow().getDecorView();
        waitFor("the snackbar", () -> find(decor, string(R.string.favorites_toast_add)) != null);
        find(decor, string(R.string.favorites_action_undo)).performClick();
        assertFalse(DBHelper.Companion.getInstance().isFavorite(first));
    }

    /** A list whose remote requests finish only when the test says so. */
    public static class ControlledListFragment extends WallpaperListFragment {
        /**
         * Static so the data source the fragment creates hands out the subject the test set; it
         * must be assigned before the fragment is added.
         */
        static SingleSubject<WallpaperListResult> refresh;
        /**
         * Counts loadMoreWallpapers calls; it survives between tests, so a test reads it only
         * after resetting it.
         */
        static int loadMoreCalls;

        @Override
        public WallpaperListDataSource createWallpaperListDataSource() {
            return new WallpaperListDataSource() {
                public boolean getEnablePullToRefresh() { return true; }
                public boolean getEnablePullToLoadMore() { return true; }
                public boolean getEnableSwipeFavorite() { return false; }
                public Single<WallpaperListResult> refreshWallpapers() { return refresh; }
                // Each call returns a new subject nothing completes, so a load-more stays in
                // flight for the rest of the test.
                public Single<WallpaperListResult> loadMoreWallpapers(Wallpaper lastWallpaper) {
                    loadMoreCalls++;
                    return SingleSubject.create();
                }
                // One local wallpaper with id 1 gives the list a row before the refresh answers;
                // the refresh result with id 2 then takes position 0.
                public List<Wallpaper> loadLocalWallpapers() {
                    return Collections.singletonList(new Wallpaper(1, "u", "t", new Date(), null));
                }
            };
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void runsOneRequestAtATime() throws Exception {
        ControlledListFragment.refresh = SingleSubject.create();
        ControlledListFragment.loadMoreCalls = 0;
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ControlledListFragment()).commitNow();
        // The scroll listeners are held in a field that is not public, so reflection takes the
        // first one registered and the test drives it directly.
        Field listeners = RecyclerView.class.getDeclaredField("mScrollListeners");
        listeners.setAccessible(true);
        RecyclerView.OnScrollListener scroll = ((List<RecyclerView.OnScrollListener>) listeners.get(list(activity))).get(0);
        assertNotNull(scroll);

        // An idle scroll state while the refresh is still pending must not ask for more.
        scroll.onScrollStateChanged(list(activity), RecyclerView.SCROLL_STATE_IDLE);
        assertEquals("no more while refreshing", 0, ControlledListFragment.loadMoreCalls);

        ControlledListFragment.refresh.onSuccess(new WallpaperListResult(null, null,
                Collections.singletonList(new Wallpaper(2, "u", "t", new Date(), null))));
        waitFor("the refresh to end", () -> adapter(activity).getWallpaper(0).getWallpaperID() == 2);
        // The first idle event starts a load-more that never finishes, so the second must be
        // refused, leaving the count at 1.
        scroll.onScrollStateChanged(list(activity), RecyclerView.SCROLL_STATE_IDLE);
        scroll.onScrollStateChanged(list(activity), RecyclerView.SCROLL_STATE_IDLE);
        assertEquals("one more at a time", 1, ControlledListFragment.loadMoreCalls);

        // a pull while more are loading starts nothing, and lets go of the list
        pull(activity.findViewById(R.id.refreshLayout));
        // The layout moves its child with offsetTopAndBottom, so a top other than 0 would mean the
        // list was left pulled down.
        assertEquals(0, list(activity).getTop());
    }

    @Test
    public void dropsTheRequestWhenTheListGoes() throws Exception {
        ControlledListFragment.refresh = SingleSubject.create();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ControlledListFragment fragment = new ControlledListFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // hasObservers turns true once the fragment has subscribed to the refresh.
        waitFor("the refresh request", () -> ControlledListFragment.refresh.hasObservers());

        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        // commitNow removes the fragment synchronously, so its subscription must already be
        // disposed when this is checked.
        assertFalse(ControlledListFragment.refresh.hasObservers());
    }
}
