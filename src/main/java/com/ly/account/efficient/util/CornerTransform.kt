/*
 * A Glide bitmap transformation that rounds each corner by radius unless setExceptCorner marked
 * that corner as square. The radius and the square corners also go into the disk cache key, so
 * instances with different settings don't share cached results.
 */
package com.ly.account.efficient.util

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Rounds the picture's corners by radius pixels; setExceptCorner keeps the given corners square.
 */
class CornerTransform(context: Context, private val radius: Float) : BitmapTransformation() {
    private var except = BooleanArray(4)

    fun setExceptCorner(leftTop: Boolean, rightTop: Boolean, leftBottom: Boolean, rightBottom: Boolean) {
        except = booleanArrayOf(leftTop, rightTop, leftBottom, rightBottom)
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // The radius is capped at half the shorter side: radius 40 on a 100×60 bitmap becomes 30.
        val r = radius.coerceAtMost(minOf(toTransform.width, toTransform.height) / 2f)
        fun corner(i: Int) = if (except[i]) 0f else r
        // Glide takes corners in the order top-left, top-right, bottom-right, bottom-left, so
        // indices 3 and 2 are swapped to match except's order.
        return TransformationUtils.roundedCorners(pool, toTransform, corner(0), corner(1), corner(3), corner(2))
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("CornerTransform$radius${except.joinToString()}".toByteArray())
    }
}
