package com.brilelia.cuto.android;

import android.support.v7.widget.RecyclerView;

import com.brilelia.cuto.android.model.Wallpaper;
import com.brilelia.cuto.android.ui.common.wallpaperlist.WallpaperListAdapter;
import com.brilelia.cuto.android.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class MainListTest extends AppTestBase {

    private static WallpaperListAdapter adapter(MainActivity activity) {
        return (WallpaperListAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter();
    }

    @Test
    public void showsTheFirstRemotePageNewestFirst() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the first page", () -> adapter(activity).getItemCount() == 10);
        Wallpaper first = adapter(activity).getWallpaper(0);
        assertEquals(20, first.getWallpaperID());
        assertEquals(11, adapter(activity).getWallpaper(9).getWallpaperID());
    }
}
