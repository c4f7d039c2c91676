/*
 * Sets up an activity whose content is laid out edge to edge, applying the window flags before
 * creation. It also offers helpers to start another activity and to install a toolbar as the
 * action bar. Subclasses call setupAppBar after setting their layout, and the toolbar stays
 * available to them through mToolBar.
 */
package com.brilelia.cuto.android.ui.common;

import kotlin.jvm.internal.Intrinsics;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.brilelia.cuto.android.R;
import com.brilelia.cuto.android.utils.SystemUtils;

public abstract class BaseActivity extends AppCompatActivity {
	
    private Toolbar mToolBar;

    public final void launch(Class<?> cls) {
        Intrinsics.checkParameterIsNotNull(cls, "cls");
        Intent intent = new Intent(this, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        this.startActivity(intent);
    }

    protected void onCreate(Bundle savedInstanceState) {
        // The window flags are applied before super.onCreate, and so before any subclass inflates
        // its layout.
        this.setupWindow();
        super.onCreate(savedInstanceState);
    }

    private void setupWindow() {
        if (SystemUtils.INSTANCE.isAvailableSDK(Build.VERSION_CODES.KITKAT)) {
            View view = this.getWindow().getDecorView();
            // These are layout-only flags. Content extends under the status and navigation bars
            // while both bars stay visible, and STABLE keeps the insets reported to views fixed as
            // the bars show or hide.
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            if (SystemUtils.INSTANCE.isAvailableSDK(Build.VERSION_CODES.LOLLIPOP)) {
                // Transparent bars let the content drawn under them show through; these setters
                // exist only from API 21.
                this.getWindow().setStatusBarColor(Color.TRANSPARENT);
                this.getWindow().setNavigationBarColor(Color.TRANSPARENT);
            }
        }

    }

    public final Toolbar getMToolBar() {
        return this.mToolBar;
    }

    public final void setMToolBar(Toolbar mToolBar) {
        this.mToolBar = mToolBar;
    }

    public void setupAppBar() {
        // Both lookups need the content view to be set already; if there is no R.id.toolbar view,
        // both get null.
        this.mToolBar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(this.findViewById(R.id.toolbar));
    }
	
}
