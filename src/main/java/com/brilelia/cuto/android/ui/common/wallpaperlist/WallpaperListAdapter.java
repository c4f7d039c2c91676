/*
 * Shows a list of wallpapers in a RecyclerView, one card per entry, with the thumbnail and, once
 * that thumbnail has loaded, the author's name and round avatar. The adapter holds the list and
 * two optional callbacks. onCreateViewHolder inflates a card sized to a fixed share of screen
 * height. onBindViewHolder passes the entry and the current callbacks to ViewHolder.bindWallpaper,
 * which starts the Glide loads and routes taps on the thumbnail to those callbacks. Item ids come
 * from each wallpaper's id, since stable ids are switched on in the constructor.
 */
package com.brilelia.cuto.android.ui.common.wallpaperlist;

import kotlin.jvm.internal.Intrinsics;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.brilelia.cuto.android.CutoApplication;
import com.brilelia.cuto.android.R;
import com.brilelia.cuto.android.model.Wallpaper;
import com.brilelia.cuto.android.utils.ScreenUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public final class WallpaperListAdapter extends RecyclerView.Adapter<WallpaperListAdapter.ViewHolder> {

    /**
     * 壁纸点击回调
     */
    public interface ClickListener {
        void onWallpaperClicked(Wallpaper wallpaper);
    }

    /**
     * 壁纸长按回调
     */
    public interface LongClickListener {
        void onWallpaperLongClicked(Wallpaper wallpaper);
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * The inflated card; every child view is looked up by id through it on each bind.
         */
        private final View containerView;

        public ViewHolder(View containerView) {
            super(containerView);
            Intrinsics.checkParameterIsNotNull(containerView, "containerView");
            this.containerView = containerView;
        }

        public final void bindWallpaper(final Wallpaper wallpaper, final LongClickListener longClickListener, final ClickListener clickListener) {
            Intrinsics.checkParameterIsNotNull(wallpaper, "wallpaper");

            containerView.findViewById(R.id.authorTextView).setVisibility(View.GONE);// 首先设置图片作者描述不可见，加载图片后根据图片有无描述设置可见性
            containerView.findViewById(R.id.avatarImageView).setVisibility(View.GONE);

            // With no author, the text keeps whatever an earlier binding set, but it stays hidden
            // because the ready callback below sets it to GONE.
            if (wallpaper.getAuthor() != null) {
                ((TextView) containerView.findViewById(R.id.authorTextView)).setText(wallpaper.getAuthor().getName());
            }

            RequestOptions circleOptions = new RequestOptions();
            // The radius is half the avatar size dimension, so a square avatar is clipped to a
            // circle; for example, 48 px gives a 24 px radius.
            circleOptions.centerCrop().transform(new RoundedCorners(containerView.getContext().getResources().getDimensionPixelOffset(R.dimen.avatarImageViewSize) / 2));
            circleOptions.placeholder(R.mipmap.ic_launcher);

            /*
            * 想图片加载和缓存与View的生命周期保持一致，需要使用fragment或者activity的作为参数，但是他们在onDetached后所有图片的请求会被取消
            * 使用application时，所有图片将会在后台持续加载
            * */
            Glide.with(CutoApplication.Companion.getContext()).load(wallpaper.getAuthor() == null || wallpaper.getAuthor().getAvatar() == null ? "" : wallpaper.getAuthor().getAvatar()).apply(circleOptions).into((CircleImageView) containerView.findViewById(R.id.avatarImageView));

            RequestOptions fullscreenOptions = new RequestOptions();
            fullscreenOptions.centerCrop();
            // Both callbacks return false, so Glide still shows the image or handles the failure
            // itself; on failure the author views stay hidden.
            Glide.with(CutoApplication.Companion.getContext()).load(wallpaper.getThumbnail()).apply(fullscreenOptions).transition(DrawableTransitionOptions.withCrossFade()).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Author views are revealed only here, so the name and avatar appear together
                    // with the loaded thumbnail.
                    containerView.findViewById(R.id.authorTextView).setVisibility(wallpaper.getAuthor() != null ? View.VISIBLE : View.GONE);
                    containerView.findViewById(R.id.avatarImageView).setVisibility(wallpaper.getAuthor() != null ? View.VISIBLE : View.GONE);
                    return false;
                }
            }).into((ImageView) containerView.findViewById(R.id.wallpaperImageView));

            // The handlers capture the wallpaper and callbacks passed to this bind, so a callback
            // set on the adapter later reaches this card only after it is bound again.
            containerView.findViewById(R.id.wallpaperImageView).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickListener != null) {
                        longClickListener.onWallpaperLongClicked(wallpaper);
                    }
                    // Returning true consumes the long press even when no listener is set, so the
                    // click handler does not also fire.
                    return true;
                }
            });

            containerView.findViewById(R.id.wallpaperImageView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onWallpaperClicked(wallpaper);
                    }
                }
            });
        }
    }

    /**
     * Replaced as a whole by setData; its size bounds every position check below.
     */
    private List<Wallpaper> data;
    private ClickListener clickListener;
    private LongClickListener longClickListener;

    public WallpaperListAdapter(List<Wallpaper> data) {
        Intrinsics.checkParameterIsNotNull(data, "data");

        this.data = data;

        setHasStableIds(true);
    }

    /**
     * This swaps the list reference without notifying the RecyclerView, so the new entries show
     * only after a separate notify call.
     */
    public final void setData(List<Wallpaper> data) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        this.data = data;
    }

    public final void setOnClickListener(ClickListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");

        this.clickListener = listener;
    }

    public final void setOnLongClickListener(LongClickListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");

        this.longClickListener = listener;
    }

    public final Wallpaper getWallpaper(int position) {
        // Positions at or past the end yield null instead of reading the list.
        return (position >= data.size()) ? null : data.get(position);
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");

        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallpaper, parent, false);

        // Card height is screenHeight − 2·screenHeight/π, about 36% of the screen; for 1920 px
        // that is 1920 − 1222.3 = 697.7, truncated to 697 px.
        double imgViewHeight = (ScreenUtils.INSTANCE.getScreenHeight(CutoApplication.Companion.getContext()) - (ScreenUtils.INSTANCE.getScreenHeight(CutoApplication.Companion.getContext()) / Math.PI) * 2);
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        layoutParams.height = (int) imgViewHeight;
        v.setLayoutParams(layoutParams);

        return new ViewHolder(v);
    }

    public void onBindViewHolder(ViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");

        // Positions past the end leave the holder as it was last bound.
        if (position >= data.size()) {
            return;
        }

        holder.bindWallpaper(data.get(position), longClickListener, clickListener);
    }

    public int getItemCount() {
        return data.size();
    }

    public long getItemId(int position) {
        // Stable ids come from the wallpaper id; positions past the end map to 0.
        return (position >= data.size()) ? 0 : data.get(position).getWallpaperID();
    }

    public int getItemViewType(int position) {
        // There is one constant type, so any recycled holder can be bound at any position.
        return 1;
    }
}
