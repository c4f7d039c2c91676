/*
 * Shows the app's about screen, with a logo and four actions: donate, send feedback, rate or share
 * the app, and open the privacy page. ButterKnife connects the three buttons to their @OnClick
 * handlers, and the options menu carries the store, share and up actions. Feedback builds an email
 * with device details and attaches the newest file from a "logger" folder on external storage.
 * Each action records an analytics event after it starts its dialog or intent.
 */
package com.brilelia.cuto.android.ui.about

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.support.customtabs.CustomTabsIntent
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import android.widget.Toast

import butterknife.ButterKnife
import butterknife.OnClick

import com.brilelia.cuto.android.R
import com.brilelia.cuto.android.ui.common.BaseActivity
import com.brilelia.cuto.android.ui.common.drawable.CutoDrawable
import com.brilelia.cuto.android.utils.AlipayUtils
import com.brilelia.cuto.android.utils.Analytics
import com.brilelia.cuto.android.utils.ScreenUtils

import java.io.File
import java.util.Locale

class AboutActivity : BaseActivity() {

    /**
     * Picks the entry with the greatest lastModified time, or null when the directory is missing
     * or unreadable (listFiles gives null) or is empty. The strict comparison keeps the earlier
     * entry on ties, so times 5, 9, 9 yield the first 9. Subdirectories are candidates too.
     */
    private fun getLatestFilefromDir(dirPath: String): Uri? {
        val dir = File(dirPath)
        val files = dir.listFiles() ?: return null
        if (files.isEmpty()) {
            return null
        }
        var lastModifiedFile = files[0]
        for (i in 1 until files.size) {
            if (lastModifiedFile.lastModified() < files[i].lastModified()) {
                lastModifiedFile = files[i]
            }
        }
        return Uri.fromFile(lastModifiedFile)
    }

    /**
     * Sizes the logo drawable from the big circle radius and stroke width dimens before putting it
     * on the cutoLogo view.
     */
    private fun setupCutoLogo() {
        val logoDrawable = CutoDrawable(this, true)
        logoDrawable.setCircleRadius(resources.getDimension(R.dimen.big_circle_radius))
        logoDrawable.setStrokeWidth(resources.getDimension(R.dimen.big_stroke_width))
        findViewById<ImageView>(R.id.cutoLogo).setImageDrawable(logoDrawable)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        setupAppBar()

        // Binding must come after setContentView, so that the @OnClick ids resolve to views in the
        // inflated layout.
        ButterKnife.bind(this)

        setupCutoLogo()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_about, menu)
        return super.onCreateOptionsMenu(menu)
    }

    @OnClick(R.id.btn_donate)
    fun onDonateBtnClick() {

        // The positive button opens the Alipay client when it is installed, and otherwise copies a
        // plain-text address to the clipboard and shows a toast. Cancel just dismisses the dialog.
        android.support.v7.app.AlertDialog.Builder(this)
                .setTitle(R.string.about_dialog_donate_title)
                .setMessage(getString(R.string.about_dialog_donate_message))
                .setPositiveButton(R.string.about_dialog_donate_copy_btn,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface?, i: Int) {
                                // Alipay Integration
                                if (AlipayUtils.hasInstalledAlipayClient(this@AboutActivity)) {
                                    AlipayUtils.startAlipayClient(this@AboutActivity, "YOUR_ALIPAY_QR_CODE")
                                } else {
                                    val clipboard = applicationContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                    val clip = ClipData.newPlainText("text", "donate@cuto.example")
                                    clipboard.primaryClip = clip
                                    Toast.makeText(applicationContext, R.string.about_donate_toast_copy_succeed, Toast.LENGTH_SHORT).show()
                                }
                            }
                        })
                .setNegativeButton(android.R.string.cancel, null)
                .show()

        // This is logged as soon as the dialog is shown, whatever the user then picks.
        Analytics.getInstance().logTapDonate()
    }

    @OnClick(R.id.btn_feedback)
    fun onFeedbackBtnClick() {
        // Stays null if the package lookup fails, and the format strings below then print it as
        // "null".
        var versionName: String? = null
        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            versionName = pInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        val model = Build.MANUFACTURER + " " + Build.MODEL
        val systemVersion = Build.VERSION.RELEASE
        val apiLevel = Build.VERSION.SDK_INT
        // Formatted as height*width, using the true screen height and the plain screen width.
        val resolution = "${ScreenUtils.getTrueScreenHeight(applicationContext)}*${ScreenUtils.getScreenWidth(applicationContext)}"
        val systemLanguage = "${Locale.getDefault().language} (${Locale.getDefault().country})"

        val sendtoIntent = Intent(Intent.ACTION_SENDTO)

        // A mailto URI on ACTION_SENDTO narrows the matching handlers to email apps.
        sendtoIntent.data = Uri.parse("mailto:feedback@cuto.example")

        sendtoIntent.putExtra(Intent.EXTRA_EMAIL, "feedback@cuto.example")
        sendtoIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.about_feedback_email_subject_format, versionName, model))

        val text = getString(R.string.about_feedback_email_content_format) + "\n" +
                getString(R.string.about_feedback_email_information_format, model, systemVersion, apiLevel, resolution, systemLanguage, versionName)
        sendtoIntent.putExtra(Intent.EXTRA_TEXT, text)

        // Only the most recently modified file in this folder is attached. With no folder or no
        // files, the email goes out without an attachment.
        val path = Environment.getExternalStorageDirectory().absolutePath + File.separatorChar + "logger"
        val logUri = getLatestFilefromDir(path)
        if (logUri != null) {
            sendtoIntent.putExtra(Intent.EXTRA_STREAM, logUri)
        }

        // Checking for a handler first means a device with no email app gets a toast instead of an
        // ActivityNotFoundException.
        if (sendtoIntent.resolveActivity(packageManager) != null) {
            val chooserIntent = Intent.createChooser(sendtoIntent, getString(R.string.about_feedback))
            startActivity(chooserIntent)
        } else {
            Toast.makeText(applicationContext, R.string.about_feedback_toast_need_email_app, Toast.LENGTH_LONG).show()
        }

        Analytics.getInstance().logTapFeedback()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        item?.let {
            when (it.itemId) {
                R.id.action_comment_on_play_store -> {
                    // Tries the market: scheme first. If no store app handles it, the catch opens
                    // the same listing as a web page.
                    val marketIntent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$packageName"))
                    try {
                        startActivity(marketIntent)
                    } catch (anfe: ActivityNotFoundException) {
                        startActivity(Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
                    }
                    Analytics.getInstance().logTapStore()
                    return true
                }
                R.id.action_share -> {
                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.about_share_app_text))
                    shareIntent.type = "text/plain"
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.about_action_share)))
                    Analytics.getInstance().logShare()
                    return true
                }
                // The up arrow enabled in setupAppBar behaves like the back button.
                android.R.id.home -> {
                    onBackPressed()
                    return true
                }
            }

            // Unrecognised ids and a null item both fall through to the superclass.
            return super.onOptionsItemSelected(item)
        }
        return super.onOptionsItemSelected(item)
    }

    @OnClick(R.id.btn_privacy)
    fun onPrivacyBtnClick() {
        // Opens the privacy URL in a Custom Tab with default styling.
        val customTabsIntent = CustomTabsIntent.Builder()
                .build()
        customTabsIntent.launchUrl(this, Uri.parse("http://privacy.cuto.example"))
        Analytics.getInstance().logTapPrivacy()
    }

    override fun setupAppBar() {
        super.setupAppBar()
        // Shows the up arrow that onOptionsItemSelected handles as android.R.id.home.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }
}
