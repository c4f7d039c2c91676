/*
 * Single entry point for wallpaper data. Paged local wallpapers and favorites are read straight
 * from DBHelper on the caller's thread. Remote loads come from API and pass through the store
 * functions, so what the network returns is written to the database before subscribers see it. One
 * manager is created lazily by Companion.getInstance and then shared.
 */
package com.brilelia.cuto.android.manager;

import kotlin.jvm.internal.Intrinsics;

import com.brilelia.cuto.android.api.API;
import com.brilelia.cuto.android.api.WallpaperListResult;
import com.brilelia.cuto.android.db.DBHelper;
import com.brilelia.cuto.android.model.Wallpaper;

import io.reactivex.Single;

import java.util.Date;
import java.util.List;

public final class WallpaperManager {
	
	/**
	 * Written only through setSInstance, and only getInstance calls that.
	 */
	private static WallpaperManager sInstance = null;
	
	private WallpaperManager() {
	}
	
	public static final class Companion {
		
		private Companion() {
		}
		
		private final WallpaperManager getSInstance() {
			return WallpaperManager.sInstance;
		}
		
		private final void setSInstance(WallpaperManager manager) {
			WallpaperManager.sInstance = manager;
		}
		
		/**
		 * Synchronized on the single Companion object, so concurrent first calls still create just
		 * one manager.
		 */
		public final synchronized WallpaperManager getInstance() {
			if (Companion.getSInstance() == null) {
				Companion.setSInstance(new WallpaperManager());
			}
			
			WallpaperManager instance = Companion.getSInstance();
			if (instance == null) {
				Intrinsics.throwNpe();
			}
			
			return instance;
		}
	}
	
	public static final WallpaperManager.Companion Companion = new WallpaperManager.Companion();
	
	public final List<Wallpaper> loadFavoriteWallpapers(int page) {
		return DBHelper.Companion.getInstance().getFavoriteWallpapers(page);
	}
	
	public final List<Wallpaper> loadLocalWallpapers(int page) {
		return DBHelper.Companion.getInstance().getWallpapers(page);
	}
	
	public final Single<Wallpaper> loadRandomWallpaper() {
		// the fetched wallpaper is stored locally before it is emitted
		return API.INSTANCE.getRandomWallpaper().map(StoreRandomWallpaper.INSTANCE);
	}
	
	/**
	 * The map step runs once for each subscriber, so two subscriptions mean two inserts; if the
	 * insert throws, the Single ends with that error instead of a result.
	 */
	public final Single<WallpaperListResult> loadRemoteWallpapers(Date before) {
		// non-empty result pages are stored locally before they are emitted
		return API.INSTANCE.getWallpaperList(before).map(StoreRemoteWallpapers.INSTANCE);
	}
}
