/*
 * Shows one wallpaper full screen and lets the user save it, set it as the device wallpaper, send
 * a square crop of it to a paired watch, dim it and mark it as a favorite. The wallpaper arrives
 * as a JSON extra written by show() in the companion object; onCreate parses it, wires the buttons
 * and then loads the image with Glide. The bottom bar and progress button appear only once that
 * load succeeds, and taps on the image hide or show them. Saving and setting run in AsyncTasks
 * that reload the image off the main thread, crop it using the view's current matrix and darken it
 * by maskAlpha. The watch path leaves through the UCrop screen and returns through
 * onActivityResult.
 */
package com.brilelia.cuto.android.ui.detail

import android.Manifest
import android.animation.Animator
import android.annotation.TargetApi
import android.app.Activity
import android.app.WallpaperManager
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.annotation.StringRes
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.support.v4.view.animation.FastOutSlowInInterpolator
import android.support.v7.app.AlertDialog
import android.support.v7.widget.PopupMenu
import android.util.DisplayMetrics
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.github.chrisbanes.photoview.OnSingleFlingListener
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.wearable.Asset
import com.google.android.gms.wearable.PutDataRequest
import com.google.android.gms.wearable.Wearable
import com.orhanobut.logger.Logger
import com.brilelia.cuto.android.CutoApplication
import com.brilelia.cuto.android.R
import com.brilelia.cuto.android.db.DBHelper
import com.brilelia.cuto.android.model.Wallpaper
import com.brilelia.cuto.android.ui.common.BaseActivity
import com.brilelia.cuto.android.utils.Analytics
import com.brilelia.cuto.android.utils.AnimationUtils
import com.brilelia.cuto.android.utils.CheatSheet
import com.brilelia.cuto.android.utils.CropContext
import com.brilelia.cuto.android.utils.FileUtils
import com.brilelia.cuto.android.utils.FullScreenHelper
import com.brilelia.cuto.android.utils.ScreenUtils
import com.brilelia.cuto.android.utils.SnackbarUtils
import com.brilelia.cuto.android.utils.SystemUtils
import com.brilelia.cuto.android.utils.WallpaperUtils
import com.yalantis.ucrop.UCrop

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_detail.*

import java.io.ByteArrayOutputStream
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

import kotlin.math.abs

class DetailActivity : BaseActivity() {

	/**
	 * Parsed from the intent by initData; stays null only when parsing fails, and onCreate then
	 * stops before any setup. SetWallpaperTask reads it back to log the wallpaper ID.
	 */
	var wallpaper: Wallpaper? = null

	/**
	 * Created in setupLayout and switched to full screen whenever the bottom bar is hidden.
	 */
	private var fullScreenHelper: FullScreenHelper? = null

	/**
	 * Used when the bottom bar slides in; outInterpolator is used when it slides out. On Lollipop
	 * and later both fields hold the same FastOutSlowInInterpolator instance.
	 */
	private val inInterpolator: Interpolator
	private val outInterpolator: Interpolator

	/**
	 * Read from resources in setupLayout. Hiding the bottom bar and the progress button moves them
	 * down by this many pixels, and showing them moves them back to 0.
	 */
	private var bottomBarHeight = 0
	/**
	 * Dimming strength between 0 and 0.5, set by the darkness seek bar and applied to the
	 * on-screen mask. The background tasks read it when they darken the bitmap they save or set.
	 */
	private var maskAlpha = 0f
	/**
	 * Rebuilt on the io thread each time a cropped watch face comes back, then disconnected once
	 * that send ends.
	 */
	private var mGoogleApiClient: GoogleApiClient? = null

	/**
	 * Flipped on every toggleAdjustBar call, including calls made by toggleBottomBar.
	 * toggleBottomBar checks it before it opens the adjust bar again.
	 */
	private var shouldOpenAdjustBar = false

	/**
	 * Chooses the interpolators by platform level. Both vals must be assigned in each branch
	 * because they are final.
	 */
	init {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			inInterpolator = FastOutSlowInInterpolator()
			outInterpolator = inInterpolator
		} else {
			outInterpolator = AccelerateInterpolator()
			inInterpolator = DecelerateInterpolator()
		}
	}

	/**
	 * Returns true only when write access to external storage is already granted. If not, it
	 * either shows a rationale dialog, whose positive button opens the app settings and whose
	 * negative button shows a toast, or asks the system for the permission. Either way it returns
	 * false, so the caller stops. The system's answer comes back through
	 * onRequestPermissionsResult.
	 */
	private fun checkStoragePermission(): Boolean {
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				AlertDialog.Builder(this)
					.setTitle(R.string.detail_dialog_need_permission_title)
					.setMessage(getString(R.string.detail_dialog_need_permission_message_format,
						getString(R.string.detail_permission_desc_download)))
					.setPositiveButton(R.string.detail_dialog_need_permission_settings,
						DialogInterface.OnClickListener { di, i ->
							SystemUtils.
								openAppSettings(this, application.packageName)
						})
					.setNegativeButton(android.R.string.cancel,
						DialogInterface.OnClickListener { di, i ->
							Toast.makeText(applicationContext,
								R.string.detail_toast_permission_denied,
								Toast.LENGTH_SHORT).show()
						}).show()
			} else {
				ActivityCompat.requestPermissions(this,
					arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
					REQUEST_DOWNLOAD_PERMISSION)
			}
			return false
		}
		return true
	}

	/**
	 * Captures how the image is placed on screen right now, so a cropped save or set matches what
	 * the user sees. It must run on the main thread before the task starts. The display density is
	 * truncated to a whole number before it scales the pixel sizes, so with 1080 pixels and a
	 * density of 2.75 the target width is 1080 × 2 = 2160.
	 */
	private fun generateCropContext(): CropContext {
		val dm = DisplayMetrics()
		windowManager.defaultDisplay.getMetrics(dm)

		val matrix: Matrix = wallpaperImageView.imageMatrix
		val targetWidth = dm.widthPixels * dm.density.toInt()
		val targetHeight = dm.heightPixels * dm.density.toInt()
		val scale = wallpaperImageView.scale
		return CropContext(matrix, targetWidth, targetHeight, scale)
	}

	/**
	 * Sends the square image that UCrop produced to the Wearable data layer as a WEBP compressed
	 * at quality 80, stored under the asset key "photo" at the data path "/cuto". A null intent,
	 * for example when the crop screen returned nothing, ends the method silently.
	 */
	private fun handleSetWatchFaceResult(resultData: Intent?) {
		if (resultData == null) {
			return
		}
		try {
			val resultUri = UCrop.getOutput(resultData)

			// blockingConnect and Glide's get() both block, so this runs on the io scheduler and
			// only the toast is posted back to the main thread. The result is false when the
			// connection does not succeed within 10 seconds, or when the image can't be read.
			Observable.create<Boolean> { emitter ->
				mGoogleApiClient = GoogleApiClient.Builder(this@DetailActivity)
					.addApi(Wearable.API).build()
				// Stays false unless the connection succeeds and the data item has been handed to
				// the data layer.
				var result = false
				if (mGoogleApiClient != null) {
					mGoogleApiClient!!.connect()
					val connectionResult = mGoogleApiClient!!.
						blockingConnect(10, TimeUnit.SECONDS)
					if (connectionResult.isSuccess) {
						// Loads the cropped file at full size and turns its compressed bytes into
						// an Asset the data request can carry.
						val asset = Glide.with((CutoApplication.Companion).context).asBitmap().load(resultUri)
							.submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
							.get().let { bitmap ->
							Asset.createFromBytes(ByteArrayOutputStream().also { baos ->
								bitmap.compress(Bitmap.CompressFormat.WEBP, 80, baos)
							}.toByteArray())
						}

						val dataMapRequest = PutDataRequest.create("/cuto")
						dataMapRequest.putAsset("photo", asset)
						Wearable.DataApi.putDataItem(mGoogleApiClient, dataMapRequest)
						mGoogleApiClient!!.disconnect()
						result = true
					} else {
						Logger.e("Failed to connect to GoogleApiClient.")
						mGoogleApiClient!!.disconnect()
					}
				}
				emitter.onNext(result)
				emitter.onComplete()
			}.onErrorReturn { mGoogleApiClient?.disconnect(); false }
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe { value ->
					Toast.makeText((CutoApplication.Companion).context,
						if (value) R.string.toast_watch_face_succeed
						else R.string.toast_watch_face_failed, Toast.LENGTH_LONG).show()
				}

		} catch (e: Exception) {
			// Catches failures from reading the UCrop output or building the stream. Failures
			// inside the stream are handled by onErrorReturn instead, which disconnects the client
			// and emits false.
			e.printStackTrace()
		}

	}

	/**
	 * Returns false when the JSON extra can't be parsed into a Wallpaper. The dialog it shows has
	 * only one button, and that button finishes the activity.
	 */
	private fun initData(): Boolean {
		val jsonString = intent.getStringExtra(WALLPAPER_JSON)
		wallpaper = Wallpaper.createFromJsonString(jsonString)
		if (wallpaper == null) {
			val builder = AlertDialog.Builder(this)
			builder.setMessage(R.string.detail_miss_wallpaper_dialog_title)
				.setTitle(R.string.detail_miss_wallpaper_dialog_message)
				.setNeutralButton(android.R.string.ok,
					DialogInterface.OnClickListener { dialogInterface, i -> finish() })
			val dialog = builder.create()
			dialog.show()
			return false
		}
		return true
	}

	/**
	 * Starts the spinner and asks Glide to load the wallpaper URL into the image view. The
	 * listener only reports success or failure back to this class.
	 */
	private fun loadWallpaperImage() {
		wheelProgressView.visibility = View.VISIBLE
		wheelProgressView.spin()
		Glide.with((CutoApplication.Companion).context).asBitmap().load(wallpaper?.url ?: "")
			.listener(object : RequestListener<Bitmap> {
				// Returning false lets Glide go on with its normal handling after the error
				// callback.
				override fun onLoadFailed(e: GlideException?, model: Any?,
										  target: Target<Bitmap>?,
										  isFirstResource: Boolean): Boolean {
					onWallpaperImageLoadError(e)
					return false
				}

				override fun onResourceReady(resource: Bitmap?, model: Any?,
											 target: Target<Bitmap>?,
											 dataSource: DataSource?,
											 isFirstResource: Boolean): Boolean {
					onWallpaperImageLoaded()
					return false
				}
			}).into(wallpaperImageView)
	}

	/**
	 * Logs the load error and offers the user either to close the screen or to retry. Retry calls
	 * loadWallpaperImage again from the start.
	 */
	private fun onWallpaperImageLoadError(e: GlideException?) {
		Logger.e(e?.cause, "Wallpaper image load error")
		// A load can fail after the user has left the screen, and building a dialog for a
		// destroyed activity would fail.
		if (isDestroyed) {
			return
		}
		Analytics.getInstance().logWallpaperLoadFailed(wallpaper?.wallpaperID ?: -1)
		val builder = AlertDialog.Builder(this)
		builder.setMessage(R.string.detail_unable_to_load_wallpaper_dialog_title)
			.setTitle(R.string.detail_unable_to_load_wallpaper_dialog_message)
			.setNeutralButton(android.R.string.ok, DialogInterface.OnClickListener { dialogInterface, i -> finish() })
			.setPositiveButton(R.string.detail_unable_to_load_wallpaper_dialog_retry, DialogInterface.
				OnClickListener { di, i -> loadWallpaperImage() })
		val dialog = builder.create()
		dialog.show()
	}

	/**
	 * Runs only after a successful load. The bottom bar and the progress button become visible
	 * here and not before, and the image gets its tap and fling handling.
	 */
	private fun onWallpaperImageLoaded() {
		wheelProgressView.stopSpinning()
		wheelProgressView.visibility = View.GONE
		bottomBar.visibility = View.VISIBLE
		fabProgressCircle.visibility = View.VISIBLE
		wallpaperImageView.isDrawingCacheEnabled = true
		wallpaperImageView.drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH
		// A double tap is logged and consumed. A confirmed single tap hides or shows the bottom
		// bar.
		wallpaperImageView.setOnDoubleTapListener(object : GestureDetector.OnDoubleTapListener {
			override fun onDoubleTap(e: MotionEvent?): Boolean {
				Logger.d("User double-tapped wallpaper image view")
				return true
			}

			override fun onDoubleTapEvent(e: MotionEvent?): Boolean {
				return false
			}

			override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
				Logger.d("User tapped wallpaper image view")
				toggleBottomBar()
				return false
			}

		})
		wallpaperImageView.scaleType = ImageView.ScaleType.CENTER_CROP
		// Returning true consumes every fling, so flings on the image have no effect.
		wallpaperImageView.setOnSingleFlingListener(object : OnSingleFlingListener {
			override fun onFling(e1: MotionEvent?, e2: MotionEvent?,
					velocityX: Float, velocityY: Float): Boolean {
				return true
			}
		})
	}

	/**
	 * Handles two request codes. REQUEST_DOWNLOAD_PERMISSION also arrives from
	 * onRequestPermissionsResult with a null intent. UCrop.REQUEST_CROP comes from the crop screen
	 * that CropWatchFaceTask opens. A granted permission goes back through saveWallpaper, which
	 * checks it again before it shows the save menu.
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		if (requestCode == REQUEST_DOWNLOAD_PERMISSION) {
			if (resultCode == Activity.RESULT_OK) {
				saveWallpaper()
			} else {
				Toast.makeText(applicationContext, R.string.detail_toast_permission_denied,
					Toast.LENGTH_SHORT).show()
			}
		} else if (requestCode == UCrop.REQUEST_CROP) {
			if (resultCode == Activity.RESULT_OK) {
				handleSetWatchFaceResult(data)
			} else {
				// A cancelled crop can return no intent, and then there is no error to log.
				if (data != null) {
					Logger.e(UCrop.getError(data), "Crop watch face failed")
				}
			}
		}
	}

	/**
	 * An empty grant array, which happens when the request is interrupted, gives a null first
	 * element and is treated as a denial.
	 */
	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		// The answer to checkStoragePermission's request; onActivityResult acts on it.
		onActivityResult(requestCode, if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED)
			Activity.RESULT_OK else Activity.RESULT_CANCELED, null)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_detail)

		// Stops setup when the intent carries no usable wallpaper, so later code can expect a
		// non-null wallpaper. The dialog that initData shows finishes the screen.
		if (!initData()) {
			return
		}

		// Must run before the image loads, because onWallpaperImageLoaded uses the views and
		// listeners that are set up here.
		setupLayout()

		loadWallpaperImage()
	}

	/**
	 * The crop context is taken now, on the main thread, from the view's current matrix. The task
	 * then does the loading and cropping in the background. Analytics marks this case as not full.
	 */
	private fun saveCroppedWallpaper() {
		if (wallpaper == null || wallpaper?.url == null) return
		SaveTask(WeakReference(this), wallpaper?.url!!, generateCropContext()).execute()
		Analytics.getInstance().logWallpaperDownload(wallpaper?.wallpaperID ?: -1, false)
	}

	private fun saveFullWallpaper() {
		if (wallpaper == null || wallpaper?.url == null) return
		SaveTask(WeakReference(this), wallpaper?.url!!, null).execute()
		Analytics.getInstance().logWallpaperDownload(wallpaper?.wallpaperID ?: -1, true)
	}

	/**
	 * Shows the save menu only when storage permission is already held. Otherwise the permission
	 * flow resumes the save later through onActivityResult.
	 */
	private fun saveWallpaper() {
		if (!checkStoragePermission()) {
			return
		}
		showSaveMenu()
	}

	/**
	 * The second analytics argument is false for a cropped set and true for a full set, the same
	 * as for downloads.
	 */
	private fun setCroppedWallpaper() {
		showSetWallpaperDestinationMenuIfNeed(true)
		Analytics.getInstance().logWallpaperSet(wallpaper?.wallpaperID ?: -1, false)
	}

	/**
	 * Flips the favorite flag in the database and offers an undo. The undo writes back the earlier
	 * state instead of flipping again, so repeated taps on undo give the same result.
	 */
	private fun setFavorites() {
		val wallpaper = this.wallpaper
		wallpaper ?: return
		// Read before the write, so the toast text and the undo both refer to the state the user
		// started from.
		val hasFavorite = (DBHelper.Companion).getInstance().isFavorite(wallpaper)
		(DBHelper.Companion).getInstance().markFavorite(wallpaper, !hasFavorite)
		updateFavoritesButton()
		@StringRes val resId =
			if (hasFavorite) R.string.favorites_toast_remove
			else R.string.favorites_toast_add
		// The bottom padding keeps the snackbar above the navigation bar.
		SnackbarUtils.INSTANCE.parent(wallpaperImageView).text(resId)
			.paddingBottom(ScreenUtils.getNavigationBarHeight(this)).build()
			.setAction(R.string.favorites_action_undo) {
				(DBHelper.Companion).getInstance().markFavorite(wallpaper, hasFavorite)
				updateFavoritesButton()
			}.show()
	}

	private fun setFullWallpaper() {
		showSetWallpaperDestinationMenuIfNeed(false)
		Analytics.getInstance().logWallpaperSet(wallpaper?.wallpaperID ?: -1, true)
	}

	private fun setWallpaper() {
		showSetWallpaperTypeMenu()
	}

	/**
	 * Watch faces need at least API 18 (JELLY_BEAN_MR2); older devices see a dialog and nothing
	 * else happens. Otherwise CropWatchFaceTask downloads the file and opens the square crop
	 * screen.
	 */
	private fun setWatchFace() {
		if (!SystemUtils.isAvailableSDK(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
			AlertDialog.Builder(this).setTitle(R.string.dialog_watch_not_supported)
				.setMessage(R.string.dialog_watch_not_supported_message)
				.setPositiveButton(android.R.string.ok) { _, _ -> }.show()
			return
		}
		if (wallpaper == null || wallpaper?.url == null) return
		CropWatchFaceTask(WeakReference(this), wallpaper?.url!!).execute()
		Analytics.getInstance().logWallpaperSetWatchFace(wallpaper?.wallpaperID ?: -1)
	}

	private fun setupLayout() {
		bottomBarHeight = resources.getDimensionPixelSize(R.dimen.bottom_bar_height)
		fullScreenHelper = FullScreenHelper(this)
		fullScreenHelper?.setFullScreen(false)

		// Lifts the progress button by the height of the navigation bar so it stays clear of it.
		fabProgressCircle.layoutParams = (fabProgressCircle.layoutParams as
			RelativeLayout.LayoutParams).apply {
			bottomMargin += ScreenUtils.getNavigationBarHeight(this@DetailActivity)
		}

		CheatSheet.setup(findViewById<View>(R.id.downloadButton))
		CheatSheet.setup(findViewById<View>(R.id.watchButton))
		CheatSheet.setup(findViewById<View>(R.id.adjustButton))
		CheatSheet.setup(findViewById<View>(R.id.setWallpaperButton))
		CheatSheet.setup(findViewById<View>(R.id.favoriteButton))

		// Lets the adjust bar lay out once and then hides it. The listener removes itself so later
		// layouts do not hide the bar again.
		adjustBar.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver
		.OnGlobalLayoutListener {
			override fun onGlobalLayout() {
				adjustBar.visibility = View.GONE
				adjustBar.viewTreeObserver.removeOnGlobalLayoutListener(this)
			}
		})
		darknessSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
			override fun onStartTrackingTouch(seekBar: SeekBar?) {}

			override fun onStopTrackingTouch(seekBar: SeekBar?) {}

			override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
				// Maps progress to alpha as |50 − progress| / 100. Progress 50 gives no dimming,
				// and both ends give 0.5; for example, progress 20 gives 0.3.
				maskAlpha = abs((50 - progress).toFloat() / 100)
				imageMask.alpha = maskAlpha
			}

		})

		updateFavoritesButton()

		// Each button goes through a helper instead of starting work itself. Saving checks
		// permission first, and setting asks for crop type and then for the destination.
		downloadButton.setOnClickListener {
			Logger.d("Tapped download button")
			saveWallpaper()
		}
		watchButton.setOnClickListener {
			Logger.d("Tapped watch button")
			setWatchFace()
		}
		adjustButton.setOnClickListener {
			Logger.d("Tapped adjust button")
			toggleAdjustBar()
		}
		setWallpaperButton.setOnClickListener {
			Logger.d("Tapped set wallpaper button")
			setWallpaper()
		}
		favoriteButton.setOnClickListener {
			Logger.d("Tapped add to favorites button")
			setFavorites()
		}
	}

	/**
	 * Lets the user choose between saving what is shown on screen (cropped) and saving the whole
	 * image. Any other item is reported as not handled.
	 */
	private fun showSaveMenu() {
		val popup = PopupMenu(this, findViewById<View>(R.id.downloadButton), Gravity.CENTER)
		popup.inflate(R.menu.popup_menu_save)
		popup.setOnMenuItemClickListener { item ->
			when (item?.itemId) {
				R.id.save_cropped -> {
					saveCroppedWallpaper()
					true
				}
				R.id.save_full -> {
					saveFullWallpaper()
					true
				}
				else -> false
			}
		}
		popup.show()
	}

	/**
	 * Only called on Android N and later, where WallpaperManager accepts home, lock or both flags.
	 * An item it doesn't know returns false without starting a task.
	 */
	@TargetApi(Build.VERSION_CODES.N)
	private fun showSetWallpaperDestinationMenu(crop: Boolean) {
		if (wallpaper == null || wallpaper?.url == null) return
		val popup = PopupMenu(this, findViewById<View>(R.id.setWallpaperButton))
		popup.inflate(R.menu.popup_menu_set_destination)
		popup.setOnMenuItemClickListener { item ->
			val whichScreen = when (item?.itemId) {
				R.id.item_set_home -> WallpaperManager.FLAG_SYSTEM
				R.id.item_set_lockscreen -> WallpaperManager.FLAG_LOCK
				R.id.item_set_both -> WallpaperManager.FLAG_LOCK or WallpaperManager.FLAG_SYSTEM
				else -> return@setOnMenuItemClickListener false
			}
			SetWallpaperTask(WeakReference(this), wallpaper?.url!!,
				if (crop) generateCropContext() else null, whichScreen).execute()
			true
		}
		popup.show()
	}

	/**
	 * Before Android N there is no destination choice: the task starts at once with flag 0, and
	 * SetWallpaperTask then calls the overload without a flag.
	 */
	private fun showSetWallpaperDestinationMenuIfNeed(crop: Boolean) {
		if (wallpaper == null || wallpaper?.url == null) return
		if (!SystemUtils.isAvailableSDK(Build.VERSION_CODES.N)) {
			SetWallpaperTask(WeakReference(this), wallpaper?.url!!,
				if (crop) generateCropContext() else null, 0)
				.execute()
			return
		}
		showSetWallpaperDestinationMenu(crop)
	}

	/**
	 * Asks for cropped or full. Both choices continue to the destination step.
	 */
	private fun showSetWallpaperTypeMenu() {
		val popup = PopupMenu(this, findViewById<View>(R.id.setWallpaperButton), Gravity.CENTER)
		popup.inflate(R.menu.popup_menu_set)
		popup.setOnMenuItemClickListener { item ->
			when (item?.itemId) {
				R.id.set_cropped -> {
					setCroppedWallpaper()
					true
				}
				R.id.set_full -> {
					setFullWallpaper()
					true
				}
				else -> false
			}
		}
		popup.show()
	}

	/**
	 * Opens the adjust card with a circular animation when the bar is hidden, and closes it
	 * otherwise. On open the bar is made visible before the animation and turned opaque when it
	 * starts. On close it is hidden and made transparent when the animation ends or is cancelled,
	 * so an interrupted close still leaves the bar gone. Both directions run for 300 ms.
	 */
	private fun toggleAdjustBar() {
		shouldOpenAdjustBar = !shouldOpenAdjustBar
		var animator = if (adjustBar.visibility == View.GONE) {
			adjustBar.visibility = View.VISIBLE
			AnimationUtils.createCircularAnimator(adjustCard, false).apply {
				addListener(object : Animator.AnimatorListener {
					override fun onAnimationRepeat(animation: Animator?) {
					}

					override fun onAnimationEnd(animation: Animator?) {
					}

					override fun onAnimationCancel(animation: Animator?) {
					}

					override fun onAnimationStart(animation: Animator?) {
						adjustBar.alpha = 1f
					}
				})
				// Analytics is logged only when the bar opens.
				Analytics.getInstance().logWallpaperAdjustDim(wallpaper?.wallpaperID ?: -1)
			}
		} else {
			AnimationUtils.createCircularAnimator(adjustCard, true).apply {
				addListener(object : Animator.AnimatorListener {
					override fun onAnimationRepeat(animation: Animator?) {
					}

					override fun onAnimationEnd(animation: Animator?) {
						adjustBar.visibility = View.GONE
						adjustBar.alpha = 0f
					}

					override fun onAnimationCancel(animation: Animator?) {
						adjustBar.visibility = View.GONE
						adjustBar.alpha = 0f
					}

					override fun onAnimationStart(animation: Animator?) {

					}
				})
			}
		}
		animator.duration = 300
		animator.start()
	}

	/**
	 * Any nonzero alpha counts as shown, so a tap during a fade-in hides the bar again. Hiding
	 * also switches to full screen and makes the bar and the buttons not clickable. If the adjust
	 * bar is open, the method goes on to toggleAdjustBar and closes it.
	 */
	private fun toggleBottomBar() {
		if (bottomBar.alpha != 0f) {
			ViewCompat.animate(bottomBar).alpha(0f)
				.translationY(bottomBarHeight.toFloat()).setInterpolator(outInterpolator)
				.start()
			ViewCompat.animate(fabProgressCircle).scaleX(0f).scaleY(0f)
				.translationY(bottomBarHeight.toFloat())
				.setInterpolator(outInterpolator).start()
			bottomBar.isClickable = false
			fabProgressCircle.isClickable = false
			setWallpaperButton.isClickable = false
			fullScreenHelper?.setFullScreen(true)
			if (adjustBar.visibility == View.GONE) {
				return
			}
		} else if (bottomBar.alpha == 1f) {
			return
		} else {
			// Showing reverses the hide: the bar and the button move back to 0, become clickable
			// again, and full screen is turned off.
			ViewCompat.animate(bottomBar).alpha(1f).translationY(0f)
				.setInterpolator(inInterpolator).start()
			ViewCompat.animate(fabProgressCircle).scaleX(1f).scaleY(1f)
				.translationY(0f).setInterpolator(inInterpolator).start()
			bottomBar.isClickable = true
			fabProgressCircle.isClickable = true
			setWallpaperButton.isClickable = true
			fullScreenHelper?.setFullScreen(false)
			// The adjust bar is opened again only when it is closed and shouldOpenAdjustBar is
			// still set.
			if (adjustBar.visibility != View.GONE || !shouldOpenAdjustBar) {
				return
			}
		}
		toggleAdjustBar()
	}

	/**
	 * Keeps the icon and the accessibility text in line with the database. It is called after
	 * every favorite change and after an undo.
	 */
	private fun updateFavoritesButton() {
		wallpaper?.let {
			val active = (DBHelper.Companion).getInstance().isFavorite(it)
			favoriteButton.contentDescription = resources.getString(
				if (active) R.string.detail_btn_remove_favorites
				else R.string.detail_btn_add_favorites)
			favoriteButton.setImageResource(
				if (active) R.mipmap.favorite_active_24
				else R.mipmap.favorite_24)
		}
	}

	/**
	 * Reloads the wallpaper at its original size, crops it when a crop context is given, darkens
	 * it by the activity's current maskAlpha and writes it to the gallery. The result only chooses
	 * which toast to show.
	 */
	class SaveTask(private val activity: WeakReference<DetailActivity>, private val url: String,
				   private val cropContext: CropContext?) : AsyncTask<Void, Void, Boolean>() {
		override fun doInBackground(vararg params: Void?): Boolean {
			// The weak reference means a finished activity is not kept alive. If it has already
			// been collected, or the image can't be loaded, nothing is saved and the failure toast
			// is shown.
			val activity = activity.get() ?: return false
			val sourceBitmap = try {
				Glide.with((CutoApplication.Companion).context).asBitmap().load(url)
					.submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
					.get()
			} catch (ex: Exception) {
				Logger.e(ex, "Couldn't load wallpaper to save")
				return false
			}
			val bitmapToSave: Bitmap
			if (cropContext != null) {
				val croppedBitmap = (FileUtils.Companion).generateCroppedWallpaper(sourceBitmap, cropContext)
				bitmapToSave = WallpaperUtils.darkenBitMap(croppedBitmap, activity.maskAlpha)
				// The cropped bitmap is recycled only when it is not the one about to be saved;
				// darkenBitMap returns a new copy, so that holds.
				if (croppedBitmap !== bitmapToSave) croppedBitmap.recycle()
			} else {
				bitmapToSave = WallpaperUtils.darkenBitMap(sourceBitmap, activity.maskAlpha)
			}

			val result = (FileUtils.Companion).saveBitmapToGallery(bitmapToSave)
			// Recycled after saving so its memory is released without waiting for garbage
			// collection.
			bitmapToSave.recycle()
			return result
		}

		/**
		 * Uses the application context, so the toast can still show after the activity has been
		 * closed.
		 */
		override fun onPostExecute(result: Boolean) {
			Toast.makeText((CutoApplication.Companion).context,
				if (result) R.string.detail_download_toast_success
				else R.string.detail_download_toast_fail, Toast.LENGTH_SHORT).show()
		}


	}

	/**
	 * Downloads the wallpaper file through Glide in the background, then opens UCrop on it. The
	 * cropped image returns to onActivityResult with UCrop.REQUEST_CROP and goes on to
	 * handleSetWatchFaceResult.
	 */
	class CropWatchFaceTask(private val activity: WeakReference<Activity>, private val url: String) :
		AsyncTask<Void, Void, File>() {

		override fun doInBackground(vararg params: Void?): File {
			return Glide.with((CutoApplication.Companion).context).downloadOnly().load(url).submit().get()
		}

		/**
		 * Stops when the activity is gone, since UCrop needs a live activity to return its result
		 * to.
		 */
		override fun onPostExecute(result: File) {
			val activity = activity.get() ?: return
			if (activity.isDestroyed) return
			// Creates the cuto folder in the external cache, where the crop result is written.
			var tempDir = File((CutoApplication.Companion).context.externalCacheDir, "cuto")
			if (!tempDir.isDirectory) {
				tempDir.mkdirs()
			}
			val uri = Uri.parse("file://" + (CutoApplication.Companion).context.externalCacheDir +
				"/cuto/wearable.tmp")
			// Forces a square crop of at most 500 by 500 pixels.
			UCrop.of(Uri.fromFile(result), uri)
				.withAspectRatio(1f, 1f)
				.withMaxResultSize(500, 500)
				.start(activity, UCrop.REQUEST_CROP)
		}


	}

	/**
	 * Runs the same load, crop and darken steps as SaveTask, then sets the bitmap as the
	 * wallpaper. On Android N and later the flag from the destination menu is passed on. Any
	 * exception makes the result false.
	 */
	class SetWallpaperTask(private val activity: WeakReference<DetailActivity>, private val url: String,
						   private val cropContext: CropContext?, private val flag: Int) :
		AsyncTask<Void?, Void?, Boolean> () {
		override fun doInBackground(vararg params: Void?): Boolean {
			var wallpaperSetResult: Boolean
			val activity = this.activity.get() ?: return false
			try {
				val sourceBitmap = Glide.with((CutoApplication.Companion).context).asBitmap().load(url)
					.submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get()
				val bitmapToSave: Bitmap
				if (cropContext != null) {
					val croppedBitmap = (FileUtils.Companion).generateCroppedWallpaper(sourceBitmap, cropContext)
					bitmapToSave = WallpaperUtils.darkenBitMap(croppedBitmap, activity.maskAlpha)
					if (croppedBitmap !== bitmapToSave) croppedBitmap.recycle()
				} else {
					bitmapToSave = WallpaperUtils.darkenBitMap(sourceBitmap, activity.maskAlpha)
				}
				if (SystemUtils.isAvailableSDK(Build.VERSION_CODES.N)) {
					wallpaperSetResult = WallpaperUtils.setCroppedBitmap(activity, bitmapToSave, flag)
				} else {
					wallpaperSetResult = WallpaperUtils.setCroppedBitmap(activity, bitmapToSave)
				}
				bitmapToSave.recycle()
			} catch (ex: Exception) {
				ex.printStackTrace()
				Logger.e("Couldn't set wallpaper: " + Unit)
				wallpaperSetResult = false
			}
			return wallpaperSetResult
		}

		/**
		 * Starts the progress ring on the button before the background work begins.
		 */
		override fun onPreExecute() {
			activity.get()?.let {
				it.fabProgressCircle.show()
			}
		}

		/**
		 * Finishes the progress animation, then reports the result. Success shows a dialog that
		 * can open the launcher; failure shows a toast.
		 */
		override fun onPostExecute(result: Boolean?) {
			val activity = this.activity.get() ?: return
			if (activity.isDestroyed) return
			activity.fabProgressCircle.beginFinalAnimation()
			if (result == true) {
				// Waits 1000 ms before showing the dialog. Because the activity may be destroyed
				// during that time, the check is made again inside.
				Handler().postDelayed({
					if (activity.isDestroyed) return@postDelayed
					AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog)
						.setTitle(R.string.detail_dialog_succeed_to_set_title)
						.setMessage(R.string.detail_dialog_succeed_to_set_message)
						.setPositiveButton(R.string.detail_dialog_succeed_to_set_goto_launcher,
							DialogInterface.OnClickListener { di, i ->
								SystemUtils.openLauncher(activity)
								Analytics.getInstance()
									.logWallpaperCheckWallpaperAfterSet(
										activity.wallpaper?.wallpaperID ?: -1)
							})
						.setNegativeButton(android.R.string.ok) {
							_, _ ->
						}.show()
				}, 1000)
			} else {
				Toast.makeText(activity, R.string.detail_toast_failed_to_set_wallpaper,
					Toast.LENGTH_SHORT).show()
			}
		}

	}

	companion object {
		/**
		 * Request code that checkStoragePermission uses, so onActivityResult can tell the
		 * permission answer apart from the crop result.
		 */
		const val REQUEST_DOWNLOAD_PERMISSION = 1002
		const val WALLPAPER_JSON = "wallpaper"

		/**
		 * Serializes the wallpaper to JSON under WALLPAPER_JSON, the key that initData reads.
		 */
		fun show(wallpaper: Wallpaper, from: Activity) {
			val intent = Intent(from, DetailActivity::class.java)
			intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
			intent.putExtra(WALLPAPER_JSON, wallpaper.toJsonString())
			from.startActivity(intent)
		}
	}
}
