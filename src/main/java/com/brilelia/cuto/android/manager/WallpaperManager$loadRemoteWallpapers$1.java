package com.brilelia.cuto.android.manager;

import kotlin.jvm.internal.Intrinsics;

import com.brilelia.cuto.android.api.WallpaperListResult;
import com.brilelia.cuto.android.db.DBHelper;

import io.reactivex.functions.Function;

import java.util.Collection;

final class WallpaperManager$loadRemoteWallpapers$1<T, R> implements Function {
	
	public static final WallpaperManager$loadRemoteWallpapers$1 INSTANCE = new WallpaperManager$loadRemoteWallpapers$1();
	
	public final WallpaperListResult apply(WallpaperListResult result) {
		Intrinsics.checkParameterIsNotNull(result, "it");
		// An empty page skips the database call but is still emitted unchanged.
		if (!((Collection) result.getResults()).isEmpty()) {
			DBHelper.Companion.getInstance().insertWallpapers(result.getResults());
		}
		
		return result;
	}
	
	/**
	 * RxJava calls this untyped bridge; any other type fails with ClassCastException.
	 */
	@Override
	public Object apply(Object o) {
		return apply((WallpaperListResult) o);
	}
}
