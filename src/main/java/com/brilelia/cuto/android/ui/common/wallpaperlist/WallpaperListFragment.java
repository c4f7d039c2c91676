/*
 * Shows a vertical list of wallpapers whose content and enabled features come from a data source
 * that each subclass creates in onCreate. On activity creation the list is built, filled from the
 * source's local store, and then, if pull-to-refresh is on, replaced by a remote refresh;
 * scrolling near the end appends the next page, fetched after the last item. One isRefreshing
 * flag, guarded by the fragment's monitor, lets only one remote request run at a time, whether
 * refresh or load-more, and every result or error callback clears it. Every change to the list
 * ends in reloadRecycleView, which rebinds the adapter and tells the optional data-change
 * listener. Long-press toggles a favorite, and swipe (when enabled) unfavorites, both with an undo
 * action.
 */
package com.brilelia.cuto.android.ui.common.wallpaperlist;

import kotlin.collections.CollectionsKt;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orhanobut.logger.Logger;
import com.baoyz.widget.PullRefreshLayout;
import com.brilelia.cuto.android.R;
import com.brilelia.cuto.android.api.WallpaperListResult;
import com.brilelia.cuto.android.db.DBHelper;
import com.brilelia.cuto.android.model.Wallpaper;
import com.brilelia.cuto.android.ui.common.drawable.CutoProgressDrawable;
import com.brilelia.cuto.android.ui.common.view.AnimatedRecyclerView;
import com.brilelia.cuto.android.ui.detail.DetailActivity;
import com.brilelia.cuto.android.utils.Analytics;
import com.brilelia.cuto.android.utils.ScreenUtils;
import com.brilelia.cuto.android.utils.SnackbarUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public abstract class WallpaperListFragment extends Fragment {
    /**
     * True while a refresh or load-more request is in flight; it is read and written only inside
     * synchronized(this) and is shared by both request kinds, so either one blocks the other.
     */
    private boolean isRefreshing;
    private LinearLayoutManager layoutManager;
    private DataChangeListener dataChangeListener;
    /**
     * Set in onAttach to the host context when it implements the interface, otherwise null.
     */
    private LifeCycleChangeListener lifeCycleChangeListener;

    private WallpaperListAdapter viewAdapter;

    /**
     * Held by the adapter as its data: a refresh replaces the contents in place, load-more
     * appends, and the last element is the paging anchor for load-more.
     */
    private ArrayList<Wallpaper> wallpapers = new ArrayList<>();

    private WallpaperListDataSource dataSource;

    /**
     * Holds only the latest subscription; refresh and load-more both overwrite it, and it is what
     * onDestroyView disposes.
     */
    private Disposable request;

    public final WallpaperListAdapter getViewAdapter() {
        return viewAdapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupRecyclerView();
        loadLocalWallpapers();

        if (lifeCycleChangeListener != null) lifeCycleChangeListener.wallpaperListFragmentOnActivityCreated(this);
    }

    /** A request still running is dropped with the view, so its callbacks never find the view gone. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (request != null) request.dispose();
        synchronized (this) {
            isRefreshing = false;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        lifeCycleChangeListener = context instanceof LifeCycleChangeListener ? (LifeCycleChangeListener) context : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before onCreateView, which reads the source's flags; every later method
        // dereferences dataSource.
        dataSource = createWallpaperListDataSource();
    }

    public abstract WallpaperListDataSource createWallpaperListDataSource();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the refresh layout is expected to contain the PullRefreshLayout, and
        // setupRecyclerView looks it up only when this same flag is on.
        return inflater.inflate(dataSource.getEnablePullToRefresh() ? R.layout.fragment_wallpaperlist : R.layout.fragment_wallpaperlist_norefresh, container, false);
    }

    /**
     * Also called by the swipe and undo handlers to rebuild the list from the local store after a
     * favorite changes, which starts a remote refresh again when that is enabled.
     */
    final void loadLocalWallpapers() {
        List<Wallpaper> wallpaperList = dataSource.loadLocalWallpapers();
        Logger.d("Load local wallpapers, count: " + wallpaperList.size());
        refreshRecyclerView(wallpaperList);
        if (dataSource.getEnablePullToRefresh()) refreshWallpapers();
        else Logger.d("Current view does not support pull to refresh");
    }

    /**
     * Example: with 10 items the threshold is 10 - 2 = 8, so a last visible position of 8 or 9
     * starts a load and 7 does not.
     */
    private void loadMoreIfNeed() {
        if (!dataSource.getEnablePullToLoadMore()) return;
        synchronized (this) {
            // An early exit only; loadMoreWallpapers re-checks and sets the flag in one block.
            if (isRefreshing) return;
        }
        if (layoutManager.findLastVisibleItemPosition() >= viewAdapter.getItemCount() - 2) { // The last visible item is one of the final two
            Logger.d("Load more since user has scrolled to the bottom");
            loadMoreWallpapers();
        }
    }

    private void loadMoreWallpapers() {
        if (!dataSource.getEnablePullToLoadMore()) {
            Logger.d("Current view does not support pull to load more");
            return;
        }

        // Test and set happen under one lock, so two quick scroll events cannot both start a
        // request.
        synchronized (this) {
            if (isRefreshing) return;
            isRefreshing = true;
        }

        Logger.d("Loading more wallpapers...");
        Analytics.Companion.getInstance().logLoadMoreWallpapers();

        // The current last wallpaper is passed as the anchor, and Kotlin's last() needs a
        // non-empty list; work runs on the IO scheduler and the callbacks run on the main thread,
        // where they touch views.
        request = dataSource.loadMoreWallpapers(CollectionsKt.last(wallpapers))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onMoreWallpapersSuccess, this::onMoreWallpapersLoadFailed);
    }

    /**
     * Clearing the flag lets the next scroll retry; the snackbar is skipped when the view or
     * context is already gone.
     */
    private void onMoreWallpapersLoadFailed(Throwable t) {
        Logger.e(t, "Could not load more wallpapers");
        Analytics.Companion.getInstance().logLoadWallpapersFailed();
        synchronized (this) {
            isRefreshing = false;
        }
        Context context;
        View view;
        if ((view = getView()) != null && (context = getContext()) != null)
            SnackbarUtils.INSTANCE.parent(view).text(R.string.wallpaper_list_toast_unable_to_load).paddingBottom(ScreenUtils.INSTANCE.getNavigationBarHeight(context)).show();
    }

    private void onMoreWallpapersSuccess(WallpaperListResult listResult) {
        Logger.d("Successfully loaded more wallpapers, count: " + listResult.getResults().size());
        synchronized (this) {
            isRefreshing = false;
        }
        // Results are appended after the existing items, not merged or deduplicated.
        updateRecyclerViewWithMore(listResult.getResults());
    }

    /**
     * The list keeps whatever it showed before, usually the local items, and the spinner is
     * stopped.
     */
    private void onRefreshWallpapersFailed(Throwable t) {
        Logger.e(t, "Could not refresh remote wallpaper");
        Analytics.Companion.getInstance().logLoadWallpapersFailed();
        synchronized (this) {
            isRefreshing = false;
            if (getView().findViewById(R.id.refreshLayout) != null) ((PullRefreshLayout) getView().findViewById(R.id.refreshLayout)).setRefreshing(false);
        }
        Context context;
        View view;
        if ((view = getView()) != null && (context = getContext()) != null)
            SnackbarUtils.INSTANCE.parent(view).text(R.string.wallpaper_list_toast_unable_to_load).paddingBottom(ScreenUtils.INSTANCE.getNavigationBarHeight(context)).show();
    }

    private void onRefreshWallpapersSuccess(WallpaperListResult listResult) {
        Logger.d("Successfully refreshed remote wallpapers, count: " + listResult.getResults().size());
        synchronized (this) {
            isRefreshing = false;
            if (getView().findViewById(R.id.refreshLayout) != null) ((PullRefreshLayout) getView().findViewById(R.id.refreshLayout)).setRefreshing(false);
        }
        // Remote results replace the whole list, local items included.
        refreshRecyclerView(listResult.getResults());
    }

    /**
     * The field list is refilled in place rather than reassigned, so the adapter, which was given
     * this same list, stays in step.
     */
    private void refreshRecyclerView(List<Wallpaper> wallpapers) {
        this.wallpapers.clear();
        this.wallpapers.addAll(wallpapers);
        reloadRecycleView();
    }

    /**
     * Returns early while any load is running, so a pull during load-more does not start a second
     * request; the indicator that the pull started is put away.
     */
    private void refreshWallpapers() {
        Logger.d("Refreshing remote wallpapers...");
        synchronized (this) {
            if (isRefreshing) {
                if (getView().findViewById(R.id.refreshLayout) != null) ((PullRefreshLayout) getView().findViewById(R.id.refreshLayout)).setRefreshing(false);
                return;
            }
            // The spinner is turned on here for refreshes started from loadLocalWallpapers; a user
            // pull has already shown it.
            isRefreshing = true;
            if (getView().findViewById(R.id.refreshLayout) != null) ((PullRefreshLayout) getView().findViewById(R.id.refreshLayout)).setRefreshing(true);
        }


        request = dataSource.refreshWallpapers()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRefreshWallpapersSuccess, this::onRefreshWallpapersFailed);
    }

    /**
     * Makes and attaches an adapter only if the RecyclerView has none, otherwise reuses
     * viewAdapter; notifyDataSetChanged rebinds every row, and the listener receives the live
     * list, not a copy.
     */
    private void reloadRecycleView() {
        if (((AnimatedRecyclerView) getView().findViewById(R.id.recyclerView)).getAdapter() == null) {
            viewAdapter = new WallpaperListAdapter(wallpapers);
            ((AnimatedRecyclerView) getView().findViewById(R.id.recyclerView)).setAdapter(viewAdapter);
        }


        viewAdapter.setData(wallpapers);
        viewAdapter.notifyDataSetChanged();
        if (dataChangeListener != null) dataChangeListener.onWallpaperListDataChanged(wallpapers);
    }

    /**
     * Wires the layout manager, adapter, padding, scroll-driven paging, click, long-click,
     * optional swipe and optional pull-to-refresh; it runs before any data is loaded.
     */
    private void setupRecyclerView() {
        Context context = getContext();
        layoutManager = new LinearLayoutManager(context);
        AnimatedRecyclerView recyclerView = getView().findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);

        viewAdapter = new WallpaperListAdapter(wallpapers);
        recyclerView.setAdapter(viewAdapter);

        {
            // The top padding clears the toolbar plus status bar and the bottom clears the
            // navigation bar; for example, a 168 px toolbar and a 72 px status bar give 240 px at
            // the top.
            int recyclerViewPadding = recyclerView.getResources().getDimensionPixelSize(R.dimen.toolbar_height);
            recyclerViewPadding += ScreenUtils.INSTANCE.getStatusBarHeight(recyclerView.getContext());
            recyclerView.setPadding(0, recyclerViewPadding, 0, ScreenUtils.INSTANCE.getNavigationBarHeight(recyclerView.getContext()));
        }
        recyclerView.setHasFixedSize(true);
        // Caches up to 20 off-screen rows and keeps up to 20 recycled holders of view type 1.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(1, 20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // The paging check runs on every scroll-state change and on downward scrolls (dy > 0);
        // upward scrolling never asks for more.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                loadMoreIfNeed();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) loadMoreIfNeed();
            }
        });
        viewAdapter.setOnLongClickListener(new WallpaperListAdapter.LongClickListener() {
            @Override
            public void onWallpaperLongClicked(@NonNull Wallpaper wallpaper) {
                // The old state is captured first, so the snackbar text and the undo both use it:
                // undo writes back isFavorite, reversing the toggle.
                final boolean isFavorite = DBHelper.Companion.getInstance().isFavorite(wallpaper);
                DBHelper.Companion.getInstance().markFavorite(wallpaper, !isFavorite);
                Context context;
                View view;
                if ((view = getView()) != null && (context = getContext()) != null)
                    SnackbarUtils.INSTANCE.parent(view).text(isFavorite ? R.string.favorites_toast_remove : R.string.favorites_toast_add).paddingBottom(ScreenUtils.INSTANCE.getNavigationBarHeight(context)).build().setAction(R.string.favorites_action_undo, v -> DBHelper.Companion.getInstance().markFavorite(wallpaper, isFavorite)).show();
            }
        });
        viewAdapter.setOnClickListener(new WallpaperListAdapter.ClickListener() {
            @Override
            public void onWallpaperClicked(@NonNull Wallpaper wallpaper) {
                final FragmentActivity activity = getActivity();
                if (activity != null) {
                    // The wallpaper ID is logged with the activity's string form as the second
                    // argument.
                    Analytics.Companion.getInstance().logSelectWallpaper(wallpaper.getWallpaperID(), String.valueOf(getActivity()));
                    DetailActivity.Companion.show(wallpaper, activity);
                }
            }
        });
        if (dataSource.getEnableSwipeFavorite()) {
            // Drag directions are 0 and swipes go left or right, so rows can only be swiped away,
            // never reordered.
            final ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
                @Override
                public boolean onMove(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder vh, @NonNull RecyclerView.ViewHolder target) {
                    return false;
                }

                @Override
                public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                    Logger.d("Swipe item in favorite list at position: " + viewHolder.getAdapterPosition());
                    // The adapter position is used to look up the wallpaper; when no wallpaper
                    // comes back, nothing changes.
                    Wallpaper wallpaper = getViewAdapter().getWallpaper(viewHolder.getAdapterPosition());
                    if (wallpaper != null) {
                        DBHelper.Companion.getInstance().markFavorite(wallpaper, false);
                        // The list is rebuilt from the local store so it reflects the unfavorite
                        // before the row is removed.
                        loadLocalWallpapers();
                        getViewAdapter().notifyItemRemoved(viewHolder.getAdapterPosition());
                        Context context;
                        View view;
                        if ((view = getView()) != null && (context = getContext()) != null)
                            SnackbarUtils.INSTANCE.parent(view).text(R.string.favorites_toast_remove).paddingBottom(ScreenUtils.INSTANCE.getNavigationBarHeight(context)).build().setAction(R.string.favorites_action_undo, v -> {
                                // Undo marks the wallpaper as a favorite again and rebuilds the
                                // list from the local store, then rebinds every row.
                                DBHelper.Companion.getInstance().markFavorite(wallpaper, true);
                                loadLocalWallpapers();
                                getViewAdapter().notifyDataSetChanged();
                            }).show();
                    }
                }
            });
            touchHelper.attachToRecyclerView(getView().findViewById(R.id.recyclerView));
        }

        if (dataSource.getEnablePullToRefresh()) {
            PullRefreshLayout refreshLayout = getView().findViewById(R.id.refreshLayout);
            // A pull calls refreshWallpapers, which returns early while any request is running.
            refreshLayout.setOnRefreshListener(WallpaperListFragment.this::refreshWallpapers);
            refreshLayout.setRefreshDrawable(new CutoProgressDrawable(refreshLayout.getContext(), refreshLayout));
        }
    }

    /**
     * Adds the new page to the shared list and rebinds, reusing the existing adapter.
     */
    private void updateRecyclerViewWithMore(List<Wallpaper> srcWallpapers) {
        wallpapers.addAll(srcWallpapers);
        reloadRecycleView();
    }

    /**
     * Replaces any earlier listener; pass null to stop the notifications.
     */
    public final void setDataChangeListener(DataChangeListener dataChangeListener) {
        this.dataChangeListener = dataChangeListener;
    }

    /**
     * Put on the host activity so it is told once the fragment has set up and filled its list.
     */
    public interface LifeCycleChangeListener {
        void wallpaperListFragmentOnActivityCreated(WallpaperListFragment fragment);
    }

    /**
     * Called after every list change with the fragment's own list, which later refreshes and loads
     * keep changing.
     */
    public interface DataChangeListener {
        void onWallpaperListDataChanged(List<Wallpaper> srcWallpapers);
    }
}
