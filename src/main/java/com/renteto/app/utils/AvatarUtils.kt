/*
 * Keeps each user's avatar photos as JPEG files under filesDir/avatars, named
 * avatar_<phone>_<timestamp>.jpg, and derives round PNG versions from them. handleImageSelected
 * gets a new name from createImageFile, copies the picked image into it, then calls
 * cleanupOldAvatars so only the three most recently modified photos for that phone remain.
 * getLocalAvatarPath picks the newest of those photos. getCircularAvatarForOneKeyLogin turns it
 * into a cached circular_avatar_<phone>.png through createCircularAvatar and createCircularBitmap,
 * and rebuilds the PNG only when the photo is newer. When there is no photo or no PNG can be made,
 * callers get the marker string default_circular_avatar, and generateDefaultCircularAvatarPng
 * draws the bundled default drawable in the same round layout.
 */
package com.renteto.app.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.net.Uri
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.renteto.app.ui.screens.profile.ProfileViewModel
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import unnamed.AppDrawables

/**
 * 头像工具类 - 统一管理用户头像相关操作
 */
object AvatarUtils {

    /**
     * 创建圆形头像PNG文件
     * @param inputPath 输入头像文件路径
     * @param outputPath 输出圆形头像PNG文件路径
     * @return 是否创建成功
     */
    private fun createCircularAvatar(inputPath: String, outputPath: String): Boolean {
        // Any exception while decoding, drawing or writing is printed and turned into false, the
        // same result as a missing input file or one BitmapFactory cannot decode.
        return try {
            val inputFile = File(inputPath)
            if (!inputFile.exists()) {
                return false
            }

            // 原始图片
            val originalBitmap = BitmapFactory.decodeFile(inputPath) ?: return false
            
            // 设定输出尺寸（240x240像素）
            val outputSize = 240
            
            // 缩放到指定尺寸
            val scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, outputSize, outputSize, true)

            // 创建圆形画布
            val roundWidth = outputSize

            // The output is 240x240 ARGB_8888, so everything outside the drawn circles stays
            // transparent in the saved PNG.
            val finalBitmap = Bitmap.createBitmap(roundWidth, roundWidth, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(finalBitmap)

            val paint = Paint()
            paint.isAntiAlias = true
            paint.color = Color.WHITE

            // 绘制圆形
            val centerX = (roundWidth/2).toFloat()
            val centerY = (roundWidth/2).toFloat()
            val radius = (roundWidth/2).toFloat()
            // First pass: an opaque white disc of radius 120 that fills the canvas edge to edge.
            canvas.drawCircle(centerX, centerY, radius, paint)

            // 绘制圆形白底内切黑框
            val ringWidth = 6f
            paint.color = Color.BLACK
            // SRC_IN draws the source only where the canvas already has alpha, so the radius-114
            // black disc replaces the white inside it and leaves a 6 px white ring; without the
            // white disc first, nothing would be drawn.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            canvas.drawCircle(centerX, centerY, radius - ringWidth, paint)

            // 恢复默认混合模式
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)

            // The photo disc is (120 - 6) * 2 = 228 px wide and is drawn at offset (240 - 228) / 2
            // = 6, so it covers the black disc exactly and sits inside the white ring.
            val circularBitmap = createCircularBitmap(scaledBitmap, ((radius - ringWidth)*2).toInt())
            canvas.drawBitmap(circularBitmap, (roundWidth - circularBitmap.width) / 2f, (roundWidth - circularBitmap.height) / 2f, null)

            // 保存圆形头像到输出路径
            val outputFile = File(outputPath)
            outputFile.parentFile?.mkdirs()
            
            // use closes the stream even if compress throws; PNG is lossless, so the quality value
            // 100 has no effect.
            FileOutputStream(outputFile).use { output ->
                finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
            }

            // 释放bitmap资源
            originalBitmap.recycle()
            // The bitmaps are recycled only after compress has written the file, because recycled
            // pixels can no longer be drawn or encoded.
            scaledBitmap.recycle()
            circularBitmap.recycle()
            finalBitmap.recycle()
            
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 从Bitmap创建圆形Bitmap
     * @param square 正方形bitmap
     * @param targetSize 目标直径尺寸
     * @return 圆形bitmap
     */
    private fun createCircularBitmap(square: Bitmap, targetSize: Int): Bitmap {
        val circular = Bitmap.createBitmap(targetSize, targetSize, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(circular)
        
        val paint = Paint()
        paint.isAntiAlias = true
        
        val rect = RectF(0f, 0f, targetSize.toFloat(), targetSize.toFloat())
        // The paint's default colour is opaque, so the oval gives full alpha inside the circle and
        // none outside, which acts as a mask for the next draw.
        canvas.drawOval(rect, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        // With SRC_IN, the square is scaled into the whole targetSize rect and kept only where the
        // oval set alpha, giving a round crop with anti-aliased edges; a non-square input is
        // stretched, not cropped.
        canvas.drawBitmap(square, null, rect, paint)
        
        return circular
    }

    /**
     * 获取圆形头像PNG文件路径
     * @param context
     * @param userPhone 用户手机号
     * @return 圆形头像PNG文件路径
     */
    private fun getCircularAvatarPath(context: Context, userPhone: String): String {
        // Each phone maps to one fixed PNG name, so a rebuild overwrites the previous cached file.
        return File(File(context.filesDir, "avatars"), "circular_avatar_${userPhone}.png").absolutePath
    }

    /**
     * 清理用户旧头像文件，只保留最新的3个
     * @param context Context
     * @param userPhone 用户手机号
     */
    fun cleanupOldAvatars(context: Context, userPhone: String) {
        try {
            val avatarDir = File(context.filesDir, "avatars")
            if (!avatarDir.exists()) return

            // Only this phone's timestamped JPEGs count, and files that createImageFile named
            // without a phone never match; listFiles gives null on an I/O error, which ends the
            // method. The result is sorted oldest first.
            val userAvatarFiles = avatarDir.listFiles { file ->
                file.isFile && 
                file.name.startsWith("avatar_${userPhone}_") && 
                file.name.endsWith(".jpg")
            }?.sortedBy { it.lastModified() } ?: return

            // 如果文件数量超过3个，删除最旧的
            if (userAvatarFiles.size > 3) {
                // Because the list is oldest first, dropLast(3) returns the older files: with 5
                // files, the 2 oldest are deleted. Failed deletes are ignored.
                val filesToDelete = userAvatarFiles.dropLast(3) // 保留最新的3个
                filesToDelete.forEach { file ->
                    file.delete()
                }
            }
        } catch (e: Exception) {
            // Errors are only printed, so cleanup never fails the caller.
            e.printStackTrace()
        }
    }

    /**
     * 根据用户手机号获取头像文件
     * @param userPhone 用户手机号
     * @return 头像文件路径，如果没有则返回null
     */
    fun getLocalAvatarPath(context: Context, userPhone: String?): String? {
        if (userPhone == null) return null

        val avatarDir = File(context.filesDir, "avatars")
        if (!avatarDir.exists()) return null

        // This uses the same name filter as cleanupOldAvatars. The file with the latest
        // lastModified wins, and an empty or null listing gives null.
        val userAvatarFiles = avatarDir.listFiles { file ->
            file.isFile && 
            file.name.startsWith("avatar_${userPhone}_") && 
            file.name.endsWith(".jpg")
        }

        // 返回最新的头像文件
        return userAvatarFiles?.maxByOrNull { it.lastModified() }?.absolutePath
    }

    /**
     * 为一键登录获取缓存或生成圆形头像PNG文件路径
     * @param context Context
     * @param userPhone 用户手机号
     * @return 圆形头像PNG文件路径 ("default_circular_avatar"表示使用默认头像)
     */
    fun getCircularAvatarForOneKeyLogin(context: Context, userPhone: String?): String? {
        // 处理参数异常情况:null使用默认头像
        val localAvatarPath = userPhone?.let { getLocalAvatarPath(context,it) }
        // A null phone and a phone with no stored photo both fall back to the marker string, not
        // to null.
        if (localAvatarPath == null || userPhone == null) {
            return "default_circular_avatar"
        }


        val circularAvatarPath = getCircularAvatarPath(context,userPhone)
        val circularFile = File(circularAvatarPath)
        val localAvatarFile = File(localAvatarPath)
        
        // 判断是否需要重新生成圆形头像
        val shouldRegenerate = !circularFile.exists() || 
                               localAvatarFile.lastModified() > circularFile.lastModified()
        
        // The cache is rebuilt when it is missing or older than the newest photo, for example
        // right after handleImageSelected saves a new JPEG; otherwise the existing PNG path is
        // returned without decoding anything.
        if (shouldRegenerate) {
            if (createCircularAvatar(localAvatarPath, circularAvatarPath)) {
                return circularAvatarPath
            } else {
                // A failed conversion also gives the marker, so callers handle either a real path
                // or default_circular_avatar.
                return "default_circular_avatar"
            }
        } else {
            return circularAvatarPath
        }
    }

    /**
     * 生成默认头像PNG文件
     * @param context Context
     * @param outputPath 输出路径
     * @return 是否生成成功
     */
    fun generateDefaultCircularAvatarPng(context: Context, outputPath: String): Boolean {
        return try {
            // 获取默认头像资源
            val drawable = ContextCompat.getDrawable(context, AppDrawables.defaultAvatar) ?: return false
            
            // 将矢量图转换为Bitmap
            val originalSize = 240
            val roundSize = 240
            val originalBitmap = Bitmap.createBitmap(originalSize, originalSize, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(originalBitmap)
            // The drawable is rasterised at 240x240, the same size that createCircularAvatar
            // scales photos to.
            drawable.setBounds(0, 0, originalSize, originalSize)
            drawable.draw(canvas)
            
            // 创建圆形画布
            val roundBitmap = Bitmap.createBitmap(roundSize, roundSize, Bitmap.Config.ARGB_8888)
            val roundCanvas = Canvas(roundBitmap)

            // 绘制圆形白底
            val paint = Paint()
            paint.isAntiAlias = true
            paint.color = Color.WHITE
            val centerX = (roundSize/2).toFloat()
            val centerY = (roundSize/2).toFloat()
            val radius = (roundSize/2).toFloat()
            // This is the same white 240 px disc as in createCircularAvatar but with no black
            // inner disc, so transparent areas of the drawable show white.
            roundCanvas.drawCircle(centerX, centerY, radius, paint)
            
            // 生成圆形头像
            val circularBitmap = createCircularBitmap(originalBitmap, ((radius-6)*2).toInt())
            // The 228 px round drawable is centred at offset 6, which leaves a 6 px white ring.
            roundCanvas.drawBitmap(circularBitmap, (roundSize - circularBitmap.width) / 2f, (roundSize - circularBitmap.height) / 2f, null)

            // 保存到指定路径
            val outputFile = File(outputPath)
            outputFile.parentFile?.mkdirs()
            
            FileOutputStream(outputFile).use { output ->
                roundBitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
            }

            // 释放bitmap资源
            originalBitmap.recycle()
            circularBitmap.recycle()
            roundBitmap.recycle()
            
            // println writes to standard output, which Android sends to logcat regardless of the
            // LogUtils flag.
            println("圆形头像已生成: $outputPath")
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 创建头像图片文件
     * @param context Context
     * @param userPhone 用户手机号
     * @return 头像图片文件
     */
    fun createImageFile(context: Context, userPhone: String? = null): File {
        // The timestamp has one-second resolution, so two calls in the same second return the same
        // File, and a later write replaces the earlier one. Only the directory is created here;
        // the file is created when it is written.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val storageDir = File(context.filesDir, "avatars")
        if (!storageDir.exists()) {
            storageDir.mkdirs()
        }
        // Without a phone, the name has no phone segment, so getLocalAvatarPath and
        // cleanupOldAvatars never see the file.
        val fileName = if (userPhone != null) {
            "avatar_${userPhone}_${timeStamp}.jpg"
        } else {
            "avatar_${timeStamp}.jpg"
        }
        return File(storageDir, fileName)
    }

    /**
     * 处理选中的图片
     * @param context Context
     * @param uri 选中的图片URI
     * @param userPhone 用户手机号
     * @param profileViewModel ProfileViewModel
     * @return 保存的图片路径，如果失败则返回null
     */
    fun handleImageSelected(
        context: Context,
        uri: Uri,
        userPhone: String,
        profileViewModel: ProfileViewModel
    ): String? {
        // The copy happens before cleanup so that the new file is one of the three kept. Any
        // exception shows a failure Toast with its message and returns null; Toast needs a thread
        // with a Looper, such as the main thread.
        try {
            // 创建新的头像文件
            val imageFile = createImageFile(context, userPhone)
            
            // 复制选中的图片到头像文件
            context.contentResolver.openInputStream(uri)?.use { input ->
                FileOutputStream(imageFile).use { output ->
                    input.copyTo(output)
                }
            }
            
            // 清理用户旧头像文件，只保留最新的3个
            cleanupOldAvatars(context, userPhone)
            
            Toast.makeText(context, "头像已保存", Toast.LENGTH_SHORT).show()
            return imageFile.absolutePath
        } catch (e: Exception) {
            Toast.makeText(context, "保存头像失败: ${e.message}", Toast.LENGTH_SHORT).show()
            return null
        }
    }
}
