/*
 * A RecyclerView that accepts only a LinearLayoutManager and gives each child a layout-animation
 * index and count, so that a LayoutAnimationController can run on its items. When an adapter and a
 * linear manager are present, the override fills in the child's parameters; otherwise it defers to
 * the superclass. setLayoutManager enforces the manager type.
 */
package com.brilelia.cuto.android.ui.common.view;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;

public final class AnimatedRecyclerView extends RecyclerView {
    public AnimatedRecyclerView(Context context) {
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    public AnimatedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    public AnimatedRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    @Override
    protected void attachLayoutAnimationParameters(View child, ViewGroup.LayoutParams params, int index, int count) {
        Intrinsics.checkParameterIsNotNull(child, "child");
        Intrinsics.checkParameterIsNotNull(params, "params");
        // With no adapter, or no linear manager (including no manager yet), the call goes to the
        // superclass.
        if (getAdapter() != null && getLayoutManager() instanceof LinearLayoutManager) {
            LayoutAnimationController.AnimationParameters animationParams = params.layoutAnimationParameters;
            // Parameters already on the child are reused; they are created and attached only when
            // missing.
            if (animationParams == null) {
                animationParams = new LayoutAnimationController.AnimationParameters();
                params.layoutAnimationParameters = animationParams;
            }
            animationParams.index = index;
            animationParams.count = count;
        } else {
            super.attachLayoutAnimationParameters(child, params, index, count);
        }
    }

    @Override
    public void setLayoutManager(LayoutManager layoutManager) {
        Intrinsics.checkParameterIsNotNull(layoutManager, "layoutManager");
        // Subclasses of LinearLayoutManager are accepted. Any other manager throws before super is
        // called, so the previous manager is kept.
        if (layoutManager instanceof LinearLayoutManager) {
            super.setLayoutManager(layoutManager);
        } else {
            throw new ClassCastException("You should only use a LinearLayoutManager with this RecyclerView.");
        }
    }
}
