/*
 * Appends log text, received as String message objects on the given looper's thread, to files
 * named logs_N.txt in one folder. For each message getLogFile first deletes the oldest file if the
 * folder's total size has reached maxFolderSize, then picks a target file. Messages are handled
 * one at a time on the looper, so choosing a file and writing to it do not interleave within one
 * handler.
 */
package com.brilelia.cuto.android.utils

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.io.File
import java.io.FileWriter
import java.io.IOException

/**
 *
 * @param looper handle thread looper
 * @param folder log save path
 * @param maxFileSize file max size to deal with file name,unit byte
 * @param maxFolderSize file max size to delete older file,unit byte
 */
class LogWriteHandler(looper: Looper, private val folder: String, private val maxFileSize: Int, private var maxFolderSize: Int) : Handler(looper) {


    private fun checkFolderSize(folder: File, prefix: String) {
        // The size includes subfolders, but each call deletes at most one file.
        if (folderSize(folder) >= maxFolderSize) {
            deleteOlderLog(folder)
        }
    }

    /**
     * Picks the plain file with the smallest lastModified; subfolders are never deleted.
     */
    private fun deleteOlderLog(folder: File) {
        var deleteFile: File? = null
        var lastTime = Long.MAX_VALUE
        folder.listFiles().forEach {
            if (it.isFile && it.lastModified() < lastTime) {
                lastTime = it.lastModified()
                deleteFile = it
            }
        }

        deleteFile?.delete()
    }

    /**
     * Sums file lengths recursively; returns 0 when listFiles gives null, as for a non-directory.
     */
    private fun folderSize(path: File): Long {
        var size: Long = 0
        if (path.listFiles() == null) {
            return size
        }
        path.listFiles().forEach {
            size += if (it.isFile) it.length() else folderSize(it)
        }
        return size
    }

    private fun getLogFile(folderName: String, prefix: String): File {
        val folder = File(folderName)
        if (!folder.exists()) {
            folder.mkdirs()
        }
        var newFile: File? = null
        checkFolderSize(folder, prefix)
        // Walks logs_0, logs_1, … to the first gap. With logs_0 and logs_1 present, newFile is
        // logs_1 and logFile logs_2, and logs_1 is reused only while it is smaller than
        // maxFileSize.
        var i = 0
        var logFile = File(folder, String.format("%s_%s.txt", prefix, i))
        while (logFile.exists()) {
            i++
            newFile = logFile
            logFile = File(folder, String.format("%s_%s.txt", prefix, i))
        }
        return if (newFile != null) if (newFile.length() < maxFileSize) newFile else logFile else logFile
    }


    @Throws(IOException::class)
    private fun writeLog(writer: FileWriter, body: String) {
        writer.append(body)
    }

    override fun handleMessage(msg: Message) {
        // msg.obj must be a String, or the cast throws.
        val body = msg.obj as String
        var writer: FileWriter? = null
        val logFile = getLogFile(folder, "logs")
        try {
            // Opened in append mode, so earlier entries in the file are kept.
            writer = FileWriter(logFile, true)
            writeLog(writer, body)
            writer.flush()
            writer.close()
        } catch (e: IOException) {
            // A failed write is dropped after the writer is closed.
            if (writer != null) {
                try {
                    writer.flush()
                    writer.close()
                } catch (ignored: IOException) {
                }

            }

        }

    }


}
