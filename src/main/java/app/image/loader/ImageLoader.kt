package app.image.loader

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * Images are loaded with Glide.
 */
object ImageLoader {
    fun with(context: Context): RequestManager = Glide.with(context)
}
