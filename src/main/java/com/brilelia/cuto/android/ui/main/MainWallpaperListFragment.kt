package com.brilelia.cuto.android.ui.main

import com.brilelia.cuto.android.api.WallpaperListResult
import com.brilelia.cuto.android.manager.WallpaperManager
import com.brilelia.cuto.android.model.Wallpaper
import com.brilelia.cuto.android.ui.common.wallpaperlist.WallpaperListDataSource
import com.brilelia.cuto.android.ui.common.wallpaperlist.WallpaperListFragment
import io.reactivex.Single

/**
 * The main list: local wallpapers first, then the remote ones, with pull to refresh and more on
 * reaching the end.
 */
class MainWallpaperListFragment : WallpaperListFragment() {

    override fun createWallpaperListDataSource(): WallpaperListDataSource = object : WallpaperListDataSource {
        override fun getEnablePullToRefresh() = true

        override fun getEnablePullToLoadMore() = true

        override fun getEnableSwipeFavorite() = false

        override fun refreshWallpapers(): Single<WallpaperListResult> =
                (WallpaperManager.Companion).getInstance().loadRemoteWallpapers(null)

        // The next page holds the wallpapers made before the last one shown.
        override fun loadMoreWallpapers(lastWallpaper: Wallpaper): Single<WallpaperListResult> =
                (WallpaperManager.Companion).getInstance().loadRemoteWallpapers(lastWallpaper.createdAt)

        override fun loadLocalWallpapers(): List<Wallpaper> =
                (WallpaperManager.Companion).getInstance().loadLocalWallpapers(LOCAL_WALLPAPER_COUNT)
    }

    companion object {
        private const val LOCAL_WALLPAPER_COUNT = 20

        fun newInstance() = MainWallpaperListFragment()
    }
}
