package com.renvora.app.wallpaper.model

/** An image of the bundled seed file "images1", read by Gson. */
data class ImageResponse(
    val id: String,
    val categoryId: String,
    val path: String,
    val videoName: String?,
    val duration: Long,
    val isActive: Boolean,
    val dateAdded: Long
)
