/*
 * Runs the main screen: the wallpaper list fragment, a floating random button and a toolbar that
 * shows a logo instead of a title. onCreate adds the fragment only on a fresh start. Once the
 * fragment's view exists, it calls wallpaperListFragmentOnActivityCreated, which attaches a scroll
 * listener that fades the random button in and out. The menu opens the About or Favorites screen,
 * and the button opens RandomActivity.
 */
package com.brilelia.cuto.android.ui.main

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.ActionBar
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.orhanobut.logger.Logger
import com.melnykov.fab.FloatingActionButton
import com.brilelia.cuto.android.R
import com.brilelia.cuto.android.ui.about.AboutActivity
import com.brilelia.cuto.android.ui.common.BaseActivity
import com.brilelia.cuto.android.ui.common.view.AnimatedRecyclerView
import com.brilelia.cuto.android.ui.common.wallpaperlist.WallpaperListFragment
import com.brilelia.cuto.android.ui.favorite.FavoriteActivity
import com.brilelia.cuto.android.ui.random.RandomActivity
import com.brilelia.cuto.android.utils.Analytics
import com.brilelia.cuto.android.utils.ScreenUtils

class MainActivity : BaseActivity(), WallpaperListFragment.LifeCycleChangeListener {

    /**
     * Raises the button above the navigation bar. Because the margin is added with +=, running
     * this a second time would shift it again; onCreate runs it once.
     */
    private fun setupRandomButton() {
        val randomButton = findViewById<FloatingActionButton>(R.id.randomButton)
        val lp = randomButton.layoutParams as FrameLayout.LayoutParams
        lp.bottomMargin += ScreenUtils.getNavigationBarHeight(this)

        findViewById<FloatingActionButton>(R.id.randomButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startRandom()
            }
        })
    }

    /**
     * Reads fragment.view with !!, so it must run after the fragment has created its view, which
     * the lifecycle callback ensures.
     */
    private fun setupRecyclerView(fragment: WallpaperListFragment) {
        val hideAppBarDistance = resources.getDimension(R.dimen.hide_app_bar_scroll_distance)

        // Also used as the full scale factor when the button reappears.
        val visibleAlpha = 1.0f;
        val invisibleScale = 0.5f

        fragment.view!!.findViewById<AnimatedRecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Compares each scroll step's dy with the hide distance. A step above that
                // distance fades the button to alpha 0 and scale 0.5 over 300 ms. A step below -2
                // px restores alpha and scale 1, and steps in between leave the button as it is.
                if (dy > hideAppBarDistance) {
                    findViewById<FloatingActionButton>(R.id.randomButton).animate().alpha(0.0f).scaleX(invisibleScale).scaleY(invisibleScale).setDuration(300L).start()
                } else if (dy < -2) {
                    findViewById<FloatingActionButton>(R.id.randomButton).animate().alpha(visibleAlpha).scaleX(visibleAlpha).scaleY(visibleAlpha).setDuration(300L).start()
                }
            }
        })
    }

    private fun startRandom() {
        Logger.d("Tapped random button")
        Analytics.getInstance().logMainRandomButton()

        val intent = Intent(this, RandomActivity::class.java)

        // SINGLE_TOP reuses RandomActivity if it is already on top, rather than stacking a second
        // copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)

        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        setupAppBar()

        setupRandomButton()

        // After recreation the fragment manager restores the existing fragment, so a fragment is
        // added only on a fresh start. commitNow applies it synchronously, within onCreate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, MainWallpaperListFragment.newInstance())
                    .commitNow()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        item?.let {
            // Each matched branch assigns klass, and the else branch returns early, so launch is
            // reached only for About and Favorites.
            val klass: Class<*>
            when (it.itemId) {
                R.id.action_about -> {
                    Logger.d("Tapped menu item: About")
                    Analytics.getInstance().logOpenAbout()

                    klass = AboutActivity::class.java
                }
                R.id.action_favourites -> {
                    Logger.d("Tapped menu item: Favorites")
                    Analytics.getInstance().logOpenFavorites()

                    klass = FavoriteActivity::class.java
                }
                else -> {
                    return super.onOptionsItemSelected(item)
                }
            }

            launch(klass)

            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun setupAppBar() {
        super.setupAppBar()

        supportActionBar?.let {
            // The logo wraps its width, matches the bar's height and is inset by the toolbar logo
            // margin at top and bottom.
            val lp = ActionBar.LayoutParams(
                    ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.MATCH_PARENT)
            val margin = resources.getDimensionPixelSize(R.dimen.toolbar_logo_margin)
            lp.setMargins(0, margin, 0, margin)

            val logoImageView = ImageView(this)
            logoImageView.setImageResource(R.mipmap.ic_cuto_24dp)
            logoImageView.layoutParams = lp

            it.setCustomView(logoImageView, lp)
            // Passing only DISPLAY_SHOW_CUSTOM clears the other display flags, so the toolbar
            // shows the logo instead of the title.
            it.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        }
    }

    override fun wallpaperListFragmentOnActivityCreated(fragment: WallpaperListFragment) {
        setupRecyclerView(fragment)
    }
}
