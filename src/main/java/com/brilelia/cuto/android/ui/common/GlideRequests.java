/*
 * Gives the app its own RequestManager type; it adds no behaviour and hands Glide, the lifecycle
 * that pauses and resumes its loads, the request tree node and the context straight to
 * RequestManager.
 */
package com.brilelia.cuto.android.ui.common;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * The app's RequestManager, which GlideApp.with hands out; Glide builds it through
 * GeneratedAppGlideModuleImpl.
 */
public class GlideRequests extends RequestManager {
    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
            @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }
}
