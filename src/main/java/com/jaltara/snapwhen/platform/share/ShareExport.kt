package com.jaltara.snapwhen.platform.share

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 分享图导出：写 PNG 到缓存、调起系统分享、保存到相册。
 */
object ShareExport {

    sealed class SaveResult {
        data object Success : SaveResult()
        /** Android 9 及以下写公共相册需要存储权限 */
        data object NeedPermission : SaveResult()
        data class Failed(val reason: String) : SaveResult()
    }

    /** 把截图写成 cache/share/<prefix>_<时间戳>.png */
    suspend fun exportPng(context: Context, bitmap: ImageBitmap, prefix: String): File =
        withContext(Dispatchers.IO) {
            val dir = File(context.cacheDir, "share").apply { mkdirs() }
            val file = File(dir, "${prefix}_${System.currentTimeMillis()}.png")
            file.outputStream().use { bitmap.asAndroidBitmap().compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
            file
        }

    /** 通过 FileProvider 把图片交给系统分享面板 */
    fun shareImage(context: Context, file: File, title: String) {
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "image/png"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_TITLE, title)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(
            Intent.createChooser(send, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    /** 保存到系统相册（Pictures/Snapwhen） */
    suspend fun saveToAlbum(context: Context, file: File): SaveResult = withContext(Dispatchers.IO) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val values = ContentValues().apply {
                    put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
                    put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                    put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Snapwhen")
                }
                val resolver = context.contentResolver
                val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                    ?: return@withContext SaveResult.Failed("保存失败：无法写入相册")
                resolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } }
                    ?: return@withContext SaveResult.Failed("保存失败：无法写入相册")
            } else {
                val granted = ContextCompat.checkSelfPermission(
                    context, Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
                if (!granted) return@withContext SaveResult.NeedPermission
                @Suppress("DEPRECATION")
                val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Snapwhen")
                dir.mkdirs()
                file.copyTo(File(dir, file.name), overwrite = true)
            }
            SaveResult.Success
        } catch (e: Exception) {
            SaveResult.Failed("保存失败：${e.message ?: "未知错误"}")
        }
    }
}
