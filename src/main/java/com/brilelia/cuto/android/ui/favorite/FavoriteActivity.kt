/*
 * Shows the favourite wallpapers in a list screen with an up button. FavoriteWallpaperListFragment
 * supplies the list with a data source that reads only locally stored favourites. Pull to refresh
 * and load more are turned off and swipe to unfavourite is on, so the refresh and load-more calls
 * are never expected to run.
 */
package com.brilelia.cuto.android.ui.favorite

import android.os.Bundle
import com.brilelia.cuto.android.R
import com.brilelia.cuto.android.api.WallpaperListResult
import com.brilelia.cuto.android.manager.WallpaperManager
import com.brilelia.cuto.android.model.Wallpaper
import com.brilelia.cuto.android.ui.common.BaseActivity
import com.brilelia.cuto.android.ui.common.wallpaperlist.WallpaperListDataSource
import com.brilelia.cuto.android.ui.common.wallpaperlist.WallpaperListFragment
import io.reactivex.Single

/**
 * The favourites, newest favourited first; swiping one away unfavourites it.
 */
class FavoriteActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favorite)

        setupAppBar()

        // Only on a fresh start: after recreation the fragment manager has already restored the
        // fragment, and replacing it would throw that restored list away.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, FavoriteWallpaperListFragment())
                    .commitNow()
        }
    }

    override fun setupAppBar() {
        super.setupAppBar()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    class FavoriteWallpaperListFragment : WallpaperListFragment() {

        override fun createWallpaperListDataSource(): WallpaperListDataSource = object : WallpaperListDataSource {
            override fun getEnablePullToRefresh() = false

            override fun getEnablePullToLoadMore() = false

            override fun getEnableSwipeFavorite() = true

            // Favourites are only local: the list never refreshes or loads more.
            override fun refreshWallpapers(): Single<WallpaperListResult> = throw UnsupportedOperationException()

            override fun loadMoreWallpapers(lastWallpaper: Wallpaper): Single<WallpaperListResult> = throw UnsupportedOperationException()

            // Int.MAX_VALUE as the limit sets no cap, so every favourite is read at once, since
            // this list never loads another page.
            override fun loadLocalWallpapers(): List<Wallpaper> =
                    (WallpaperManager.Companion).getInstance().loadFavoriteWallpapers(Int.MAX_VALUE)
        }
    }
}
