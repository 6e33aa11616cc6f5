/*
 * Keeps two subfolders of the app cache directory, share and export. It creates them on demand,
 * deletes files older than seven days, empties them and sums their size. Every method reaches the
 * folders through shareDir and exportDir, so a folder exists before it is listed, and only its
 * direct children are touched.
 */
package com.jaltara.snapwhen.data.local

import android.content.Context

import java.io.File

object CacheManager {
    private const val DIR_SHARE = "share"
    private const val DIR_EXPORT = "export"

    /** 分享文件保留 7 天 */
    private const val MAX_AGE_MS = 7L * 24 * 60 * 60 * 1000

    fun shareDir(context: Context): File = File(context.cacheDir, DIR_SHARE).also { if (!it.exists()) it.mkdirs() }
    fun exportDir(context: Context): File = File(context.cacheDir, DIR_EXPORT).also { if (!it.exists()) it.mkdirs() }

    /**
     * 清理过期文件：分享/导出目录中 mtime 超过 7 天的文件。
     */
    fun clearExpired(context: Context) {
        // With the seven-day window, a file last modified eight days ago falls below the cutoff
        // and is deleted.
        val cutoff = System.currentTimeMillis() - MAX_AGE_MS
        val dirs = listOf(shareDir(context), exportDir(context))
        for (dir in dirs) {
            dir.listFiles()?.forEach { file ->
                if (file.isFile && file.lastModified() < cutoff) {
                    // A failed delete is ignored, so the file stays until a later call removes it.
                    runCatching { file.delete() }
                }
            }
        }
    }

    fun clearAll(context: Context): Long {
        var freed = 0L
        listOf(shareDir(context), exportDir(context)).forEach { dir ->
            dir.listFiles()?.forEach {
                val size = it.length()
                // The size is read before deleting, and a false result or an exception adds
                // nothing to the total.
                if (runCatching { it.delete() }.getOrDefault(false)) {
                    freed += size
                }
            }
        }
        return freed
    }

    fun sizeOf(context: Context): Long {
        var total = 0L
        listOf(shareDir(context), exportDir(context)).forEach { dir ->
            total += dir.listFiles()?.sumOf { it.length() } ?: 0L
        }
        return total
    }
}
