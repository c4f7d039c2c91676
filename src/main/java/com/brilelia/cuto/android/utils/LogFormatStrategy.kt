package com.brilelia.cuto.android.utils

import android.os.Environment
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import com.orhanobut.logger.FormatStrategy
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Formats each message with its time, level and tag, prints it to logcat and hands the line to a
 * LogWriteHandler, which writes it into the folder "logger" on external storage.
 */
class LogFormatStrategy private constructor(private val handler: Handler, private val tag: String) : FormatStrategy {

    override fun log(priority: Int, onceOnlyTag: String?, message: String) {
        val logTag = onceOnlyTag ?: tag
        val line = "${SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date())} ${LEVELS.getOrElse(priority) { '?' }}/$logTag: $message"
        Log.println(priority, logTag, line)
        handler.sendMessage(handler.obtainMessage(priority, line + "\n"))
    }

    class Builder {
        fun build(): LogFormatStrategy {
            val folder = Environment.getExternalStorageDirectory().absolutePath + File.separatorChar + "logger"
            val thread = HandlerThread("LogWriter.$folder")
            thread.start()
            return LogFormatStrategy(LogWriteHandler(thread.looper, folder, MAX_FILE_SIZE, MAX_FOLDER_SIZE), "Cuto")
        }
    }

    companion object {
        private const val LEVELS = "??VDIWEA"
        private const val MAX_FILE_SIZE = 500 * 1024
        private const val MAX_FOLDER_SIZE = 5 * 1024 * 1024

        fun newBuilder() = Builder()
    }
}
