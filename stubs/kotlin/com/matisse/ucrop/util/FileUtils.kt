// Stand-in for MatisseKotlin's com.matisse.ucrop.util.FileUtils (no registry here serves that
// library): only getPath, a file path for a picked image's Uri.
package com.matisse.ucrop.util

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import java.io.File
import java.io.FileNotFoundException

object FileUtils {

    /**
     * file: Uris give their path; content: Uris give their _data column when it names a readable
     * file, else their bytes are copied to a file in the cache folder, whose path is returned.
     */
    @JvmStatic
    fun getPath(context: Context, uri: Uri): String {
        val scheme = uri.scheme
        if (scheme == null || scheme.equals("file", ignoreCase = true)) {
            return uri.path ?: throw FileNotFoundException(uri.toString())
        }
        if (scheme.equals("content", ignoreCase = true)) {
            val data = queryColumn(context, uri, MediaStore.MediaColumns.DATA)
            if (data != null && File(data).canRead()) {
                return data
            }
            return copyToCache(context, uri)
        }
        throw FileNotFoundException("Unsupported Uri: $uri")
    }

    private fun queryColumn(context: Context, uri: Uri, column: String): String? {
        return try {
            context.contentResolver.query(uri, arrayOf(column), null, null, null)?.use { cursor ->
                val index = cursor.getColumnIndex(column)
                if (index >= 0 && cursor.moveToFirst()) cursor.getString(index) else null
            }
        } catch (e: RuntimeException) {
            // Providers that do not know the column may refuse the query.
            null
        }
    }

    private fun copyToCache(context: Context, uri: Uri): String {
        val displayName = queryColumn(context, uri, OpenableColumns.DISPLAY_NAME)
        val name = displayName?.substringAfterLast('/')?.takeIf { it.isNotEmpty() }
            ?: (uri.lastPathSegment?.substringAfterLast('/')?.takeIf { it.isNotEmpty() } ?: "image")
        // A folder per copy keeps the original file name without overwriting an earlier copy.
        val dir = File(context.cacheDir, "picked/" + System.nanoTime())
        if (!dir.mkdirs() && !dir.isDirectory) {
            throw FileNotFoundException("Cannot create $dir")
        }
        val target = File(dir, name)
        val input = context.contentResolver.openInputStream(uri)
            ?: throw FileNotFoundException("Cannot open $uri")
        input.use { source ->
            target.outputStream().use { sink -> source.copyTo(sink) }
        }
        return target.absolutePath
    }
}
