/*
 * Shows a bottom-sheet dialog that previews one random wallpaper and lets the user fetch another
 * or open the current one in detail. onCreate builds the dialog content, starts a background
 * thread that turns the logo a quarter turn every 400 ms, shows the dialog and makes the first
 * request. Each request runs WallpaperManager.loadRandomWallpaper on the io scheduler and delivers
 * the result on the main thread, where the thumbnail goes into the preview or a snackbar reports
 * the failure. mDisposable guards against overlapping requests, and dismissing the dialog finishes
 * the activity.
 */
package com.brilelia.cuto.android.ui.random

import android.content.DialogInterface
import android.os.Bundle
import android.support.design.widget.BottomSheetDialog
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.orhanobut.logger.Logger
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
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
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * @see R.layout.activity_random
 */
class RandomActivity : BaseActivity() {

    /**
     * Hosts the inflated content; its dismiss listener finishes this activity, so closing the
     * sheet closes the screen.
     */
    private var mDialog: BottomSheetDialog? = null

    private var mContentView: View? = null
    private var mPreviewView: ImageView? = null
    private var mCutoLogoView: ImageView? = null

    /**
     * The current request; random() starts a new one only when this is null or disposed, and both
     * result paths dispose it.
     */
    private var mDisposable: Disposable? = null

    private var mRotateThread: Thread? = null

    /**
     * The last loaded wallpaper, null until the first success; the "more" item does nothing while
     * it is null.
     */
    private var wallpaper: Wallpaper? = null

    /**
     * Also called with null when the request returns no wallpaper; the snackbar is padded by the
     * navigation bar height.
     */
    private fun onGetRandomWallpaperError(t: Throwable?) {
        Logger.e(t, "Could not get random wallpapers")
        Analytics.getInstance().logRandomFailed()

        // Disposing marks the request finished so the next shuffle tap may start another.
        mDisposable?.dispose()
        SnackbarUtils.INSTANCE.parent(findViewById<FrameLayout>(R.id.randomRootLayout)).text(R.string.random_toast_unable_to_load_random)
                .paddingBottom(ScreenUtils.getNavigationBarHeight(this)).show()
    }

    private fun onGetRandomWallpaperSuccess(wallpaper: Wallpaper) {
        Logger.d("Successfully got random wallpapers")

        mDisposable?.dispose()
        // Stored before the view check so the "more" item can open it even without a preview.
        this.wallpaper = wallpaper
        val imageView = mPreviewView ?: return

        val requestOptions = RequestOptions()

        requestOptions.centerCrop()

        // Loads the thumbnail center-cropped, with a cross-fade, into the preview.
        Glide
                .with((CutoApplication.Companion).context)
                .load(wallpaper.thumbnail)
                .apply(requestOptions)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView)
    }

    private fun prepareContentView() {
        // Changes the existing layout params in place and does nothing when the view has none.
        fun View.setSize(width: Int, height: Int) {
            val params = layoutParams
            if (params != null) {
                params.width = width
                params.height = height
            }
        }

        mContentView = View.inflate(this, R.layout.dialog_random, null)
        mPreviewView = mContentView?.findViewById<View>(R.id.image) as ImageView
        mCutoLogoView = mContentView?.findViewById<View>(R.id.cuto_logo) as ImageView
        val screenHeight = ScreenUtils.getScreenHeight((CutoApplication.Companion).context)
        // Keeps about 36% of the screen height, e.g. 1920 - 1920 / π * 2 ≈ 697.7, which becomes
        // 697 px.
        val previewHeight = screenHeight - screenHeight / Math.PI * 2
        mPreviewView?.setSize(ScreenUtils.getScreenWidth((CutoApplication.Companion).context), previewHeight.toInt())
        val cutoDrawable = CutoDrawable(this, true)
        cutoDrawable.setCircleRadius(ScreenUtils.dip2px(this, 3f).toFloat())
        cutoDrawable.setStrokeWidth(ScreenUtils.dip2px(this, 2f).toFloat())
        cutoDrawable.setPaintColor(resources.getColor(R.color.colorPrimary))
        mCutoLogoView?.setImageDrawable(cutoDrawable)
        // Rotate the logo every 400 ms, until onDestroy interrupts the thread
        mRotateThread = object : Thread() {
            override fun run() {
                while (true) {
                    try {
                        // An interrupt during the sleep is the only way out of the loop, so
                        // onDestroy must interrupt this thread.
                        Thread.sleep(400)
                    } catch (e: InterruptedException) {
                        return
                    }
                    // The rotation is posted to the UI thread because the view may only be changed
                    // there.
                    runOnUiThread(rotateLogoRunnable)
                }
            }
        }.apply { start() }

        (mContentView?.findViewById<View>(R.id.item_more) as? LinearLayout)?.run {
            // Logs the selection and opens the detail screen for the wallpaper currently shown.
            setOnClickListener {
                wallpaper?.let {
                    Analytics.getInstance().logSelectWallpaper(it.wallpaperID, "Random")
                    DetailActivity.show(it, this@RandomActivity)
                }
            }
        }

        (mContentView?.findViewById<View>(R.id.item_shuffle) as? LinearLayout)?.run {
            // random() ignores this tap while an earlier request is still running.
            setOnClickListener { view ->
                Analytics.getInstance().logRandomButton()
                random()
            }
        }
    }

    /**
     * Steps 0, 90, 180, 270, then back to 0, so the rotation never grows past 270.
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
        Logger.d("Fetching random wallpaper...")

        // A new request starts only when there is none yet or it is disposed. Otherwise the
        // tap is ignored so that requests do not overlap.
        if (mDisposable != null && mDisposable?.isDisposed == false) {
            Logger.d("Already started fetching, skip for now")
        } else {
            // A null wallpaper from the manager takes the same path as a thrown error.
            mDisposable = (WallpaperManager.Companion).getInstance()
                    .loadRandomWallpaper()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer { wallpaper ->
                        if (wallpaper == null) {
                            onGetRandomWallpaperError(null)
                        } else {
                            onGetRandomWallpaperSuccess(wallpaper)
                        }
                    }, Consumer { onGetRandomWallpaperError(it) })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_random)
        setupAppBar()

        prepareContentView()

        // The dismiss listener is set after show; cancelling by a touch outside also finishes the
        // activity.
        mDialog = BottomSheetDialog(this)
        mDialog?.setContentView(mContentView)
        mDialog?.setCanceledOnTouchOutside(true)
        mDialog?.show()
        mDialog?.setOnDismissListener(object : DialogInterface.OnDismissListener {

            override fun onDismiss(dialog: DialogInterface?) {
                finish()
            }
        })

        //Make the first request.
        random()
    }

    override fun onDestroy() {
        // Ends the rotate thread at its next sleep so it no longer posts to this destroyed screen.
        mRotateThread?.interrupt()
        // Dismissed without its listener, which would finish this screen once more
        mDialog?.setOnDismissListener(null)
        mDialog?.dismiss()
        super.onDestroy()
    }

    override fun setupAppBar() {
        super.setupAppBar()

        // Shows the up arrow in the app bar.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }
}
