/*
 * Crops a bitmap to the region framed by a view's transform matrix and saves bitmaps as
 * quality-100 JPEGs under a Cuto folder, either in the app's external cache, returning a Uri, or
 * in the shared Pictures directory, returning a boolean after asking the media scanner to index
 * the file. Both saves return null or false instead of throwing when creating or writing the file
 * fails.
 */
package com.brilelia.cuto.android.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.orhanobut.logger.Logger;
import com.brilelia.cuto.android.CutoApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public final class FileUtils {

	public static final Companion Companion = new Companion();

	public static final class Companion {

		private Companion() {
		}

		/**
		 * Maps the visible view region back to bitmap coordinates by undoing the matrix scale,
		 * then clamps the size so the crop never runs past the bitmap's right or bottom edge.
		 */
		public final Bitmap generateCroppedWallpaper(Bitmap bitmap, CropContext context) {
			float[] values = new float[9];
			context.getMatrix().getValues(values);
			// A left or upward pan stores a negative translation in view pixels, so the absolute
			// value divided by the scale gives the crop's top-left corner in bitmap pixels.
			int translationX = (int) (Math.abs(values[Matrix.MTRANS_X]) / context.getScale());
			int translationY = (int) (Math.abs(values[Matrix.MTRANS_Y]) / context.getScale());
			// Example: scale 2, MTRANS_X -200, view width 1080 and bitmap width 600 give x 100 and
			// width min(540, 500) = 500.
			int width = (int) (context.getWidth() / context.getScale());
			int height = (int) (context.getHeight() / context.getScale());
			return Bitmap.createBitmap(
				bitmap,
				translationX,
				translationY,
				Math.min(width, bitmap.getWidth() - translationX),
				Math.min(height, bitmap.getHeight() - translationY)
			);
		}

		/**
		 * The folder is created on demand; reusing a name overwrites the earlier file because the
		 * output stream truncates it.
		 */
		public final Uri saveBitmapToCache(Context context, String name, Bitmap bitmap) {
			File dir = new File(context.getExternalCacheDir(), "Cuto");
			if (!dir.isDirectory()) {
				dir.mkdirs();
			}
			File file = new File(context.getExternalCacheDir(), "Cuto/" + name + ".JPG");
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
				fileOutputStream.flush();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			// From Android 7.0 a content Uri from the FileProvider is returned in place of a plain
			// file Uri.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				return FileProvider.getUriForFile(
					CutoApplication.Companion.getContext(),
					"com.brilelia.cuto.android.fileprovider",
					file
				);
			} else {
				return Uri.fromFile(file);
			}
		}

		public final boolean saveBitmapToGallery(Bitmap bitmap) {
			File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Cuto");
			if (!dir.isDirectory()) {
				dir.mkdirs();
			}
			// A random UUID name means each call writes a new file rather than replacing an
			// earlier one.
			UUID fileName = UUID.randomUUID();
			File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Cuto/" + fileName + ".JPG");
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
				fileOutputStream.flush();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			// 由于 Android 7.0 需要对 File 进行封装后才能使用, 分别进行广播
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				Logger.d("Sending file provider broadcast");
				Uri uri = FileProvider.getUriForFile(
					CutoApplication.Companion.getContext(),
					"com.brilelia.cuto.android.fileprovider",
					file
				);
				// 发送广播通知系统图库更新
				CutoApplication.Companion.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
			}
			// This broadcast is sent on every version, so on 7.0 and later the scan is requested
			// twice, once for each Uri form.
			Logger.d("Sending normal file broadcast");
			CutoApplication.Companion.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
			return true;
		}

	}

}
