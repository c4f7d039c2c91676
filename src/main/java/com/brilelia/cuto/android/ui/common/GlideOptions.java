/*
 * Typed form of Glide's RequestOptions. Each instance method calls the RequestOptions version and
 * casts the result back to GlideOptions. The casts hold because those mutators return either this
 * or a clone, and clone keeps the runtime class. Each static factory starts from a new
 * GlideOptions and applies one setting, so callers may change the result freely. Six common
 * options are built once with autoClone and cached; each call returns the same shared instance,
 * and changing it yields a copy instead.
 */
package com.brilelia.cuto.android.ui.common;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

  public final class GlideOptions extends RequestOptions implements Cloneable {
  /**
   * Each of these six is filled on the first call to its factory and is then returned on every
   * later call.
   */
  private static GlideOptions centerCropOptions;
  private static GlideOptions centerInsideOptions;
  private static GlideOptions circleCropOptions;
  private static GlideOptions fitCenterOptions;
  private static GlideOptions noAnimationOptions;
  private static GlideOptions noTransformationOptions;

  /**
   * The only setting is this bitmap transformation, marked as required, so a resource type it
   * cannot transform makes the load fail.
   */
  @NonNull
  @CheckResult
  public static GlideOptions bitmapTransform(@NonNull Transformation<Bitmap> transformation) {
     return (new GlideOptions()).transform(transformation);
  }

  /**
   * Center crop scales until both target sides are filled, then trims the overflow: a 400x200
   * image for a 100x100 view scales to 200x100, and 50 pixels are cut from each side.
   */
  @NonNull
  @CheckResult
  public static GlideOptions centerCropTransform() {
     if (centerCropOptions == null) {
        centerCropOptions = (new GlideOptions()).centerCrop().autoClone();
     }

     return centerCropOptions;
  }

  /**
   * Center inside only shrinks: a 400x200 image in a 100x100 view becomes 100x50, while a 50x50
   * image stays 50x50.
   */
  @NonNull
  @CheckResult
  public static GlideOptions centerInsideTransform() {
     if (centerInsideOptions == null) {
        centerInsideOptions = (new GlideOptions()).centerInside().autoClone();
     }

     return centerInsideOptions;
  }

  /**
   * Crops to a centered circle sized by the smaller target side.
   */
  @NonNull
  @CheckResult
  public static GlideOptions circleCropTransform() {
     if (circleCropOptions == null) {
        circleCropOptions = (new GlideOptions()).circleCrop().autoClone();
     }

     return circleCropOptions;
  }

  /**
   * Sets the resource class the load decodes into, such as Bitmap.
   */
  @NonNull
  @CheckResult
  public static GlideOptions decodeTypeOf(@NonNull Class<?> clazz) {
     return (new GlideOptions()).decode(clazz);
  }

  @NonNull
  @CheckResult
  public static GlideOptions diskCacheStrategyOf(@NonNull DiskCacheStrategy strategy) {
     return (new GlideOptions()).diskCacheStrategy(strategy);
  }

  @NonNull
  @CheckResult
  public static GlideOptions downsampleOf(@NonNull DownsampleStrategy strategy) {
     return (new GlideOptions()).downsample(strategy);
  }

  @NonNull
  @CheckResult
  public static GlideOptions encodeFormatOf(@NonNull Bitmap.CompressFormat format) {
     return (new GlideOptions()).encodeFormat(format);
  }

  /**
   * Quality from 0 to 100 goes to the bitmap compressor when Glide writes transformed bitmaps to
   * the disk cache; it only matters for lossy formats.
   */
  @NonNull
  @CheckResult
  public static GlideOptions encodeQualityOf(@IntRange(from = 0L,to = 100L) int quality) {
     return (new GlideOptions()).encodeQuality(quality);
  }

  /**
   * The error drawable is shown when the load fails; the fallback drawable set by the instance
   * methods is shown when the model is null.
   */
  @NonNull
  @CheckResult
  public static GlideOptions errorOf(@DrawableRes int resourceId) {
     return (new GlideOptions()).error(resourceId);
  }

  @NonNull
  @CheckResult
  public static GlideOptions errorOf(@Nullable Drawable drawable) {
     return (new GlideOptions()).error(drawable);
  }

  /**
   * Fit center scales up or down until the whole image fits: a 400x200 image in a 100x100 view
   * becomes 100x50, and a 50x50 image grows to 100x100.
   */
  @NonNull
  @CheckResult
  public static GlideOptions fitCenterTransform() {
     if (fitCenterOptions == null) {
        fitCenterOptions = (new GlideOptions()).fitCenter().autoClone();
     }

     return fitCenterOptions;
  }

  @NonNull
  @CheckResult
  public static GlideOptions formatOf(@NonNull DecodeFormat format) {
     return (new GlideOptions()).format(format);
  }

  /**
   * Chooses a video frame by its time in microseconds: 2000000 selects the frame at two seconds.
   */
  @NonNull
  @CheckResult
  public static GlideOptions frameOf(@IntRange(from = 0L) long frameTimeMicros) {
     return (new GlideOptions()).frame(frameTimeMicros);
  }

  /**
   * Turns off decoders that produce animated resources, so an animated GIF loads as a still image.
   */
  @NonNull
  @CheckResult
  public static GlideOptions noAnimation() {
     if (noAnimationOptions == null) {
        noAnimationOptions = (new GlideOptions()).dontAnimate().autoClone();
     }

     return noAnimationOptions;
  }

  /**
   * Removes every transformation, including the one Glide would otherwise derive from an
   * ImageView's scale type.
   */
  @NonNull
  @CheckResult
  public static GlideOptions noTransformation() {
     if (noTransformationOptions == null) {
        noTransformationOptions = (new GlideOptions()).dontTransform().autoClone();
     }

     return noTransformationOptions;
  }

  /**
   * Sets any Glide Option; a later value for the same option replaces the earlier one.
   */
  @NonNull
  @CheckResult
  public static <T> GlideOptions option(@NonNull Option<T> option, @NonNull T value) {
     return (new GlideOptions()).set(option, value);
  }

  /**
   * Uses one size for both sides: overrideOf(200) loads at 200x200 whatever the target's own size.
   */
  @NonNull
  @CheckResult
  public static GlideOptions overrideOf(@IntRange(from = 0L) int size) {
     return (new GlideOptions()).override(size);
  }

  @NonNull
  @CheckResult
  public static GlideOptions overrideOf(@IntRange(from = 0L) int width, @IntRange(from = 0L) int height) {
     return (new GlideOptions()).override(width, height);
  }

  /**
   * The placeholder is shown while the request is running.
   */
  @NonNull
  @CheckResult
  public static GlideOptions placeholderOf(@DrawableRes int resourceId) {
     return (new GlideOptions()).placeholder(resourceId);
  }

  @NonNull
  @CheckResult
  public static GlideOptions placeholderOf(@Nullable Drawable drawable) {
     return (new GlideOptions()).placeholder(drawable);
  }

  @NonNull
  @CheckResult
  public static GlideOptions priorityOf(@NonNull Priority priority) {
     return (new GlideOptions()).priority(priority);
  }

  /**
   * The signature is mixed into cache keys, so changing it misses entries cached under the old
   * one.
   */
  @NonNull
  @CheckResult
  public static GlideOptions signatureOf(@NonNull Key signature) {
     return (new GlideOptions()).signature(signature);
  }

  /**
   * Multiplies the target size: with 0.5, a 1000x800 target loads the image at 500x400. Values
   * outside 0 to 1 throw IllegalArgumentException.
   */
  @NonNull
  @CheckResult
  public static GlideOptions sizeMultiplierOf(@FloatRange(from = 0.0D,to = 1.0D) float multiplier) {
     return (new GlideOptions()).sizeMultiplier(multiplier);
  }

  /**
   * With true, this load bypasses the in-memory cache.
   */
  @NonNull
  @CheckResult
  public static GlideOptions skipMemoryCacheOf(boolean skip) {
     return (new GlideOptions()).skipMemoryCache(skip);
  }

  /**
   * Timeout in milliseconds, used by Glide's HTTP loader.
   */
  @NonNull
  @CheckResult
  public static GlideOptions timeoutOf(@IntRange(from = 0L) int timeoutMs) {
     return (new GlideOptions()).timeout(timeoutMs);
  }

  /**
   * Copies every value explicitly set in the given options onto these, and those values win over
   * the ones already here.
   */
  @NonNull
  @CheckResult
  public final GlideOptions apply(@NonNull RequestOptions options) {
     return (GlideOptions)super.apply(options);
  }

  /**
   * Locks these options and makes any later change act on a clone, so a shared instance is never
   * altered in place.
   */
  @NonNull
  public final GlideOptions autoClone() {
     return (GlideOptions)super.autoClone();
  }

  @NonNull
  @CheckResult
  public final GlideOptions centerCrop() {
     return (GlideOptions)super.centerCrop();
  }

  @NonNull
  @CheckResult
  public final GlideOptions centerInside() {
     return (GlideOptions)super.centerInside();
  }

  @NonNull
  @CheckResult
  public final GlideOptions circleCrop() {
     return (GlideOptions)super.circleCrop();
  }

  /**
   * Returns an unlocked copy with its own option and transformation maps, so changes to it do not
   * reach the source.
   */
  @CheckResult
  public final GlideOptions clone() {
     return (GlideOptions)super.clone();
  }

  @NonNull
  @CheckResult
  public final GlideOptions decode(@NonNull Class<?> clazz) {
     return (GlideOptions)super.decode(clazz);
  }

  /**
   * Stops Glide from decoding into hardware bitmaps, whose pixels cannot be read back.
   */
  @NonNull
  @CheckResult
  public final GlideOptions disallowHardwareConfig() {
     return (GlideOptions)super.disallowHardwareConfig();
  }

  /**
   * Chooses which of the source data and the decoded resource are written to the disk cache.
   */
  @NonNull
  @CheckResult
  public final GlideOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
     return (GlideOptions)super.diskCacheStrategy(strategy);
  }

  @NonNull
  @CheckResult
  public final GlideOptions dontAnimate() {
     return (GlideOptions)super.dontAnimate();
  }

  @NonNull
  @CheckResult
  public final GlideOptions dontTransform() {
     return (GlideOptions)super.dontTransform();
  }

  @NonNull
  @CheckResult
  public final GlideOptions downsample(@NonNull DownsampleStrategy strategy) {
     return (GlideOptions)super.downsample(strategy);
  }

  @NonNull
  @CheckResult
  public final GlideOptions encodeFormat(@NonNull Bitmap.CompressFormat format) {
     return (GlideOptions)super.encodeFormat(format);
  }

  @NonNull
  @CheckResult
  public final GlideOptions encodeQuality(@IntRange(from = 0L,to = 100L) int quality) {
     return (GlideOptions)super.encodeQuality(quality);
  }

  @NonNull
  @CheckResult
  public final GlideOptions error(@DrawableRes int resourceId) {
     return (GlideOptions)super.error(resourceId);
  }

  @NonNull
  @CheckResult
  public final GlideOptions error(@Nullable Drawable drawable) {
     return (GlideOptions)super.error(drawable);
  }

  @NonNull
  @CheckResult
  public final GlideOptions fallback(@DrawableRes int resourceId) {
     return (GlideOptions)super.fallback(resourceId);
  }

  @NonNull
  @CheckResult
  public final GlideOptions fallback(@Nullable Drawable drawable) {
     return (GlideOptions)super.fallback(drawable);
  }

  @NonNull
  @CheckResult
  public final GlideOptions fitCenter() {
     return (GlideOptions)super.fitCenter();
  }

  /**
   * Sets the preferred bitmap config: RGB_565 uses two bytes per pixel, against four for
   * ARGB_8888.
   */
  @NonNull
  @CheckResult
  public final GlideOptions format(@NonNull DecodeFormat format) {
     return (GlideOptions)super.format(format);
  }

  @NonNull
  @CheckResult
  public final GlideOptions frame(@IntRange(from = 0L) long frameTimeMicros) {
     return (GlideOptions)super.frame(frameTimeMicros);
  }

  /**
   * After lock, any change to these options throws IllegalStateException unless autoClone is on.
   */
  @NonNull
  public final GlideOptions lock() {
     return (GlideOptions)super.lock();
  }

  /**
   * With true, the load succeeds only from the memory or disk cache, and it fails rather than
   * fetching from the source.
   */
  @NonNull
  @CheckResult
  public final GlideOptions onlyRetrieveFromCache(boolean flag) {
     return (GlideOptions)super.onlyRetrieveFromCache(flag);
  }

  /**
   * Optional variants apply their transformation where the resource type supports it and leave
   * other types unchanged instead of failing.
   */
  @NonNull
  @CheckResult
  public final GlideOptions optionalCenterCrop() {
     return (GlideOptions)super.optionalCenterCrop();
  }

  @NonNull
  @CheckResult
  public final GlideOptions optionalCenterInside() {
     return (GlideOptions)super.optionalCenterInside();
  }

  @NonNull
  @CheckResult
  public final GlideOptions optionalCircleCrop() {
     return (GlideOptions)super.optionalCircleCrop();
  }

  @NonNull
  @CheckResult
  public final GlideOptions optionalFitCenter() {
     return (GlideOptions)super.optionalFitCenter();
  }

  @NonNull
  @CheckResult
  public final GlideOptions optionalTransform(@NonNull Transformation<Bitmap> transformation) {
     return (GlideOptions)super.optionalTransform(transformation);
  }

  @NonNull
  @CheckResult
  public final <T> GlideOptions optionalTransform(@NonNull Class<T> clazz, @NonNull Transformation<T> transformation) {
     return (GlideOptions)super.optionalTransform(clazz, transformation);
  }

  /**
   * Shorthand for override(size, size).
   */
  @NonNull
  @CheckResult
  public final GlideOptions override(int size) {
     return (GlideOptions)super.override(size);
  }

  @NonNull
  @CheckResult
  public final GlideOptions override(int width, int height) {
     return (GlideOptions)super.override(width, height);
  }

  @NonNull
  @CheckResult
  public final GlideOptions placeholder(@DrawableRes int resourceId) {
     return (GlideOptions)super.placeholder(resourceId);
  }

  @NonNull
  @CheckResult
  public final GlideOptions placeholder(@Nullable Drawable drawable) {
     return (GlideOptions)super.placeholder(drawable);
  }

  @NonNull
  @CheckResult
  public final GlideOptions priority(@NonNull Priority priority) {
     return (GlideOptions)super.priority(priority);
  }

  @NonNull
  @CheckResult
  public final <T> GlideOptions set(@NonNull Option<T> option, @NonNull T value) {
     return (GlideOptions)super.set(option, value);
  }

  @NonNull
  @CheckResult
  public final GlideOptions signature(@NonNull Key signature) {
     return (GlideOptions)super.signature(signature);
  }

  @NonNull
  @CheckResult
  public final GlideOptions sizeMultiplier(@FloatRange(from = 0.0D,to = 1.0D) float multiplier) {
     return (GlideOptions)super.sizeMultiplier(multiplier);
  }

  @NonNull
  @CheckResult
  public final GlideOptions skipMemoryCache(boolean skip) {
     return (GlideOptions)super.skipMemoryCache(skip);
  }

  /**
   * This theme is used when resolving drawable resource ids such as the placeholder and error ids.
   */
  @NonNull
  @CheckResult
  public final GlideOptions theme(@Nullable Resources.Theme theme) {
     return (GlideOptions)super.theme(theme);
  }

  @NonNull
  @CheckResult
  public final GlideOptions timeout(@IntRange(from = 0L) int timeoutMs) {
     return (GlideOptions)super.timeout(timeoutMs);
  }

  /**
   * Replaces any earlier bitmap transformation with this one and marks transformation as required.
   */
  @NonNull
  @CheckResult
  public final GlideOptions transform(@NonNull Transformation<Bitmap> transformation) {
     return (GlideOptions)super.transform(transformation);
  }

  @NonNull
  @CheckResult
  public final <T> GlideOptions transform(@NonNull Class<T> clazz, @NonNull Transformation<T> transformation) {
     return (GlideOptions)super.transform(clazz, transformation);
  }

  /**
   * Chains the given transformations in order, each taking the output of the one before.
   */
  @SafeVarargs
  @NonNull
  @CheckResult
  public final GlideOptions transforms(@NonNull Transformation<Bitmap>... transformations) {
     return (GlideOptions)super.transforms(transformations);
  }

  /**
   * With true, animated resources are loaded on Glide's animation executor instead of the default
   * source executor.
   */
  @NonNull
  @CheckResult
  public final GlideOptions useAnimationPool(boolean flag) {
     return (GlideOptions)super.useAnimationPool(flag);
  }

  /**
   * With true, source fetches run on an executor with no limit on its thread count.
   */
  @NonNull
  @CheckResult
  public final GlideOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
     return (GlideOptions)super.useUnlimitedSourceGeneratorsPool(flag);
  }
}
