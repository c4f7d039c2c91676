/*
 * Supplies the wallpaper list with its content and tells it which gestures to enable. Remote loads
 * return an RxJava Single, with paging keyed by the last wallpaper shown; local wallpapers are
 * returned synchronously as a list.
 */
package com.brilelia.cuto.android.ui.common.wallpaperlist;

import com.brilelia.cuto.android.api.WallpaperListResult;
import com.brilelia.cuto.android.model.Wallpaper;

import io.reactivex.Single;

import java.util.List;

public interface WallpaperListDataSource {

    /**
     * 是否启用下拉刷新
     */
    boolean getEnablePullToRefresh();

    /**
     * 是否启用上拉加载更多
     */
    boolean getEnablePullToLoadMore();

    /**
     * 是否启用滑动收藏壁纸
     */
    boolean getEnableSwipeFavorite();

    /**
     * 刷新壁纸
     */
    Single<WallpaperListResult> refreshWallpapers();

    /**
     * 加载更多壁纸
     *
     * @param lastWallpaper 列表上一条壁纸
     */
    Single<WallpaperListResult> loadMoreWallpapers(Wallpaper lastWallpaper);

    /**
     * 加载本地壁纸
     */
    List<Wallpaper> loadLocalWallpapers();
}
