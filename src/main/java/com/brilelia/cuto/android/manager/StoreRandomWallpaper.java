/*
 * Inserts each wallpaper the API returns into the database through DBHelper's insertWallpapers,
 * then passes that same object on, so it fits an RxJava map step; a null argument throws before
 * anything is inserted.
 */
package com.brilelia.cuto.android.manager;

import kotlin.jvm.internal.Intrinsics;

import com.brilelia.cuto.android.db.DBHelper;
import com.brilelia.cuto.android.model.Wallpaper;

import io.reactivex.functions.Function;

import java.util.Collections;

final class StoreRandomWallpaper implements Function {
	
	public static final StoreRandomWallpaper INSTANCE = new StoreRandomWallpaper();
	
	public final Wallpaper apply(Wallpaper wallpaper) {
		Intrinsics.checkParameterIsNotNull(wallpaper, "it");
		DBHelper.Companion.getInstance().insertWallpapers(Collections.singletonList(wallpaper));
		return wallpaper;
	}
	
	@Override
	public Object apply(Object o) {
		// Untyped form that RxJava calls; an argument that is not a Wallpaper fails here with
		// ClassCastException.
		return apply((Wallpaper) o);
	}
}
