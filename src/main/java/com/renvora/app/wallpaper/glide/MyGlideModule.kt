package com.renvora.app.wallpaper.glide

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions

@GlideModule
class MyGlideModule : AppGlideModule() {
    /**
     * Applies any options desired to configure Glide's requests, including but not limited to request
     * options, memory, disk cache, and internal Engine parameters.
     *
     * @param builder a GlideBuilder that can be used to configure Glide.
     */
    @SuppressLint("LogNotTimber")
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // Only errors are logged by Glide.
        builder.setLogLevel(Log.ERROR)
        builder.setDefaultRequestOptions(createRequestOptions())

        // Glide only enables ImageDecoder for bitmaps on API 29+
        builder.setImageDecoderEnabledForBitmaps(true)
    }

    companion object {
        /**
         * DATA caches the original fetched bytes, not decoded or transformed results. RGB_565 uses
         * 2 bytes per pixel instead of 4. The timeout is 1000 * 60 = 60000 ms.
         */
        fun createRequestOptions(): RequestOptions {
            return RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA)
                .format(DecodeFormat.PREFER_RGB_565)
                .timeout(1000 * 60)
        }
    }
}
