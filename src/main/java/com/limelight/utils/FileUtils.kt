/*
 * Reads and writes text files by name in the shared public Documents directory. It returns false
 * or null instead of throwing when storage is not mounted or when any step fails.
 */
package com.limelight.utils

import android.content.Context
import android.os.Environment
import java.io.File
import java.io.FileWriter

object FileUtils {

    fun writeToExternalPublicStorage(context: Context, fileName: String, content: String): Boolean {
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            return false
        }
        return try {
            val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), fileName)
            // FileWriter replaces any existing file of the same name.
            FileWriter(file).use { writer -> writer.write(content) }
            true
        } catch (e: Exception) {
            false
        }
    }

    fun readFromExternalPublicStorage(context: Context, fileName: String): String? {
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            return null
        }
        return try {
            val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), fileName)
            // A missing file gives null, the same result as a failure, so callers cannot tell the
            // two cases apart.
            if (file.exists()) file.readText() else null
        } catch (e: Exception) {
            null
        }
    }

}
