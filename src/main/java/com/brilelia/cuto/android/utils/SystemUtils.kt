/*
 * Reads system properties through reflection to detect Flyme builds and pull their version text,
 * and starts system screens with intents. getFlymeVersion takes the build display id after the
 * word "Flyme" and trims it. isAvailableSDK compares the running API level with a given one.
 */
package com.brilelia.cuto.android.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

object SystemUtils {



    /**
     * 通过系统属性判断是不是Flyme系统
     */
    val isFlymeSystem: Boolean
        get() = getSystemProperties("ro.build.user").contains("flyme") ||
                getSystemProperties("ro.build.display.id").contains("Flyme", false)


    fun getFlymeVersion(): String {
        val buildVersion = getSystemProperties("ro.build.display.id")
        val flyme = "Flyme"
        // The search is case-sensitive; if "Flyme" is missing, the whole display id is used.
        var indexStart = buildVersion.indexOf(flyme, 0, false)
        if (indexStart == -1) {
            indexStart = 0
        } else {
            indexStart += flyme.length
        }
        val version = buildVersion.substring(indexStart)
        var characterStart = 0
        var characterEnd = version.length - 1
        var stage = 0
        while (characterStart <= characterEnd) {
            val value = if (stage == 0) version[characterStart].toInt() else version[characterEnd].toInt()

            if (stage == 0) {
                if (value > 32) {
                    stage = 1
                } else {
                    characterStart++
                }
            } else {
                if (value > 32) {
                    break
                } else {
                    characterEnd--
                }
            }
        }
        // An empty or all-blank string yields an empty result.
        return version.substring(characterStart, characterEnd + 1)
    }

    fun getSystemProperties(key: String): String {
        var ret = ""
        try {
            // Calls the platform's hidden SystemProperties.get through reflection; any failure
            // leaves the empty string.
            val SystemProperties = Class.forName("android.os.SystemProperties")
            val get = SystemProperties.getDeclaredMethod("get", String::class.java)
            get.isAccessible = true
            ret = get.invoke(null, key) as String
        } catch (e: Throwable) {
            // ignore
        }
        return ret
    }

    /**
     * 判断系统版本
     * @param sdk 正式版本号
     * @return true 满足当前版本
     */
    fun isAvailableSDK(sdk: Int): Boolean = Build.VERSION.SDK_INT >= sdk

    fun openLauncher(context: Context) {
        // Home intent: opens the launcher.
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        context.startActivity(intent)
    }

    fun openAppSettings(context: Context, packageName: String) {
        // Opens the system settings page for the given package.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName"))
        context.startActivity(intent)
    }
}
