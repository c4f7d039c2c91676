/*
 * Lets a screen check for the payment app and open it on a QR code's transfer page.
 */
package com.brilelia.cuto.android.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

object AlipayUtils {

    private const val ALIPAY_PACKAGE = "com.eg.android.AlipayGphone"

    fun hasInstalledAlipayClient(context: Context): Boolean = try {
        // getPackageInfo throws NameNotFoundException when no package has that name, so reaching
        // the next line means the app is installed; flags 0 asks for no extra details.
        context.packageManager.getPackageInfo(ALIPAY_PACKAGE, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /**
     * Opens the payment app on the transfer page of the given QR code.
     */
    fun startAlipayClient(activity: Activity, code: String) {
        // setPackage limits the intent to that one app, so without it startActivity throws
        // ActivityNotFoundException.
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://qr.alipay.com/$code")).setPackage(ALIPAY_PACKAGE))
    }
}
