package com.renvora.app.wallpaper.model

/** A category of the bundled seed file "categories", read by Gson. */
data class CategoryResponse(
    val id: String,
    val name: String,
    val thumbnail: String,
    val count: Int,
    val order: Int
)
