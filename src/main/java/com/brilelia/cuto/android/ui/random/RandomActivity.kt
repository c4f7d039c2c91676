package com.brilelia.cuto.android.ui.random

import android.content.DialogInterface
import android.os.Bundle
import android.support.design.widget.BottomSheetDialog
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.a.a.i
import com.bumptech.glide.e_2
import com.bumptech.glide.f.g
import com.bumptech.glide.load.d.c.c_2
import com.brilelia.cuto.android.CutoApplication
import com.brilelia.cuto.android.R
import com.brilelia.cuto.android.manager.WallpaperManager
import com.brilelia.cuto.android.model.Wallpaper
import com.brilelia.cuto.android.ui.common.BaseActivity
import com.brilelia.cuto.android.ui.common.drawable.CutoDrawable
import com.brilelia.cuto.android.ui.detail.DetailActivity
import com.brilelia.cuto.android.utils.Analytics
import com.brilelia.cuto.android.utils.ScreenUtils
import com.brilelia.cuto.android.utils.SnackbarUtils
import io.b.a.b.a_2
import io.b.b.b_2
import io.b.d.d

/**
 * @see R.layout.activity_random
 */
class RandomActivity : BaseActivity() {

    private var mDialog: BottomSheetDialog? = null

    private var mContentView: View? = null
    private var mPreviewView: ImageView? = null
    private var mCutoLogoView: ImageView? = null

    private var mDisposable: b_2? = null

    private var wallpaper: Wallpaper? = null

    private fun onGetRandomWallpaperError(t: Throwable?) {
        i.a(t, "Could not get random wallpapers")
        Analytics.getInstance().logRandomFailed()

        mDisposable?.a()
        // Padding by the navigation bar height keeps the message above that bar.
        SnackbarUtils.parent(findViewById<FrameLayout>(R.id.randomRootLayout)).text(R.string.random_toast_unable_to_load_random)
                .paddingBottom(ScreenUtils.getNavigationBarHeight(this)).show()
    }

    private fun onGetRandomWallpaperSuccess(wallpaper: Wallpaper) {
        i.b("Successfully got random wallpapers")

        mDisposable?.a()
        // Stored before the preview check, so "more" can open the wallpaper even when no preview
        // view is present.
        this.wallpaper = wallpaper
        val imageView = mPreviewView ?: return

        val requestOptions = g()

        requestOptions.centerCrop()

        e_2
                .c(CutoApplication.context)
                .load(wallpaper.thumbnail)
                .apply(requestOptions)
                .transition(c_2.c())
                .into(imageView)
    }

    private fun prepareContentView() {
        // Only a view that already has layout params is resized; one without params is left as it
        // is.
        fun View.setSize(width: Int, height: Int) {
            val params = layoutParams
            if (params != null) {
                params.width = width
                params.height = height
            }
        }

        mContentView = View.inflate(this, R.layout.dialog_random, null)
        // Unchecked cast: a missing id or a view that is not an ImageView throws here.
        mPreviewView = mContentView?.findViewById<View>(R.id.image) as ImageView
        mCutoLogoView = mContentView?.findViewById<View>(R.id.cuto_logo) as ImageView
        val screenHeight = ScreenUtils.getScreenHeight(CutoApplication.context)
        // Preview takes about 36% of the screen height (1 - 2/π). Example: 1920 px gives 1920 -
        // 1222.3 = 697.7, truncated to 697 px.
        val previewHeight = screenHeight - screenHeight / Math.PI * 2
        mPreviewView?.setSize(ScreenUtils.getScreenWidth(CutoApplication.context), previewHeight.toInt())
        val cutoDrawable = CutoDrawable(this, true)
        cutoDrawable.setCircleRadius(ScreenUtils.dip2px(this, 3f))
        cutoDrawable.setStrokeWidth(ScreenUtils.dip2px(this, 2f))
        cutoDrawable.setPaintColor(resources.getColor(R.color.colorPrimary))
        mCutoLogoView?.setImageDrawable(cutoDrawable)
        // Rotate the logo every 400 ms
        object : Thread() {
            override fun run() {
                while (true) {
                    try {
                        Thread.sleep(400)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                    runOnUiThread(rotateLogoRunnable)
                }
            }
        }.start()

        (mContentView?.findViewById<View>(R.id.item_more) as? LinearLayout)?.run {
            setOnClickListener {
                // Taps before the first wallpaper has arrived do nothing.
                wallpaper?.let {
                    Analytics.getInstance().logSelectWallpaper(it.wallpaperID, "Random")
                    DetailActivity.show(it, this@RandomActivity)
                }
            }
        }

        (mContentView?.findViewById<View>(R.id.item_shuffle) as? LinearLayout)?.run {
            setOnClickListener { view ->
                Analytics.getInstance().logRandomButton()
                random()
            }
        }
    }

    /**
     * Turns the logo a quarter turn per tick: 0, 90, 180, 270, then back to 0, so the stored
     * rotation never grows past 270.
     */
    private val rotateLogoRunnable = Runnable {
        val cutoLogoView = mCutoLogoView ?: return@Runnable
        val rotation = cutoLogoView.rotation
        var newRotation = rotation + 90
        if (rotation >= 270) {
            newRotation = 0f
        }
        cutoLogoView.rotation = newRotation
    }

    private fun random() {
        i.b("Fetching random wallpaper...")

        // A new request starts only when there is none yet or its b() returns true. Otherwise the
        // tap is ignored so that requests do not overlap.
        if (mDisposable != null && mDisposable?.b() == false) {
            i.b("Already started fetching, skip for now")
        } else {
            mDisposable = WallpaperManager.getInstance()
                    .loadRandomWallpaper()
                    .b(io.b.g.a_2.b())
                    .a(a_2.a())
                    .a(d { wallpaper ->
                        if (wallpaper == null) {
                            onGetRandomWallpaperError(null)
                        } else {
                            onGetRandomWallpaperSuccess(wallpaper)
                        }
                    }, d { onGetRandomWallpaperError(it) })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_random)
        setupAppBar()

        // Must run before the dialog is built, since it sets mContentView.
        prepareContentView()

        mDialog = BottomSheetDialog(this)
        mDialog?.setContentView(mContentView)
        mDialog?.setCanceledOnTouchOutside(true)
        mDialog?.show()
        // Closing the sheet by back press or outside tap also finishes this screen.
        mDialog?.setOnDismissListener(object : DialogInterface.OnDismissListener {

            override fun onDismiss(dialog: DialogInterface?) {
                finish()
            }
        })

        //Make the first request.
        random()
    }

    override fun setupAppBar() {
        super.setupAppBar()

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }
}
