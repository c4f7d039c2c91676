/*
 * Saves a page of wallpaper results through DBHelper, then returns the same page unchanged, for
 * use as an RxJava map step after a list request.
 */
package com.brilelia.cuto.android.manager;

import kotlin.jvm.internal.Intrinsics;

import com.brilelia.cuto.android.api.WallpaperListResult;
import com.brilelia.cuto.android.db.DBHelper;

import io.reactivex.functions.Function;

final class StoreRemoteWallpapers implements Function {
	
	public static final StoreRemoteWallpapers INSTANCE = new StoreRemoteWallpapers();
	
	public final WallpaperListResult apply(WallpaperListResult result) {
		Intrinsics.checkParameterIsNotNull(result, "it");
		// An empty page skips the database call but is still passed downstream.
		if (!result.getResults().isEmpty()) {
			DBHelper.Companion.getInstance().insertWallpapers(result.getResults());
		}
		
		return result;
	}
	
	@Override
	public Object apply(Object o) {
		return apply((WallpaperListResult) o);
	}
}
