/*
 * Stand-in for the phone: starts WallpaperServer, points the app's API at it, and launches the app
 * under Robolectric as Android would (the Application, then the manifest's launcher activity). Once
 * the main screen has loaded, it prints each row that the list shows: the wallpaper's id and author.
 * It is no test: the README's start command runs it, the test command doesn't.
 */
package com.brilelia.cuto.stubs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.brilelia.cuto.android.R;
import com.brilelia.cuto.android.model.Wallpaper;
import com.brilelia.cuto.android.ui.common.wallpaperlist.WallpaperListAdapter;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

public final class AppLauncher {

    public static void main(String[] args) throws Exception {
        WallpaperServer server = WallpaperServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.setProperty(WallpaperServer.ENDPOINT_PROPERTY, server.endpoint());
        System.out.println("Wallpaper server: " + server.endpoint());
        Result result = new JUnitCore().run(Phone.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Phone {
        @Test
        @SuppressWarnings("unchecked")
        public void launch() throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
            RecyclerView list = activity.findViewById(R.id.recyclerView);
            // the remote refresh runs on a background thread and hands its page to the main looper
            for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            WallpaperListAdapter adapter = (WallpaperListAdapter) list.getAdapter();
            System.out.println(activity.getClass().getSimpleName() + " shows " + adapter.getItemCount() + " wallpapers:");
            for (int i = 0; i < adapter.getItemCount(); i++) {
                Wallpaper wallpaper = adapter.getWallpaper(i);
                System.out.println("  wallpaper " + wallpaper.getWallpaperID() + ", author: "
                        + (wallpaper.getAuthor() == null ? "none" : wallpaper.getAuthor().getName()));
            }
        }
    }
}
