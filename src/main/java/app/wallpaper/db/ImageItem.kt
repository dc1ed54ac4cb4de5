/*
 * Defines the image record that is stored as a Room row, read from JSON and passed in parcels. Its
 * path and videoName hold Base64 ciphertext, which the private decrypt extension turns into text
 * to build thumbnail, full-size and video URLs on every read. The same field list drives the
 * columns, the JSON names, the parcel layout and equality, so adding a field means updating
 * writeToParcel, CREATOR, equals, hashCode and toString together. ImageDiffCallback lets a list
 * adapter match items.
 */
package app.wallpaper.db

import android.os.Parcel
import android.os.Parcelable
import android.util.Base64
import android.util.Log
import androidx.recyclerview.widget.DiffUtil
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import com.renvora.app.wallpaper.api.NativeObject
import java.nio.charset.Charset
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

@Entity(tableName = "Image")
data class ImageItem(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "ind")
    @field:SerializedName("ind") val index: Int,
    @ColumnInfo(name = "id")
    @field:SerializedName("id") val imageId: String,
    @ColumnInfo(name = "category_id")
    @field:SerializedName("category_id") val categoryId: String,
    @ColumnInfo(name = "path")
    @field:SerializedName("path") val path: String,
    @ColumnInfo(name = "video_name")
    @field:SerializedName("video_name") val videoName: String,
    @ColumnInfo(name = "duration")
    @field:SerializedName("duration") val duration: Long,
    @ColumnInfo(name = "is_active")
    @field:SerializedName("is_active") val isActive: Boolean,
    @ColumnInfo(name = "is_favourite")
    @field:SerializedName("is_favourite") val isFavourite: Boolean,
    @ColumnInfo(name = "favourite_time")
    @field:SerializedName("favourite_time") val favouriteTime: Long,
    @ColumnInfo(name = "is_downloaded")
    @field:SerializedName("is_downloaded") val isDownloaded: Boolean,
    @ColumnInfo(name = "downloaded_time")
    @field:SerializedName("downloaded_time") val downloadedTime: Long,
    @ColumnInfo(name = "media_uri")
    @field:SerializedName("media_uri") val mediaUri: String?,
    @ColumnInfo(name = "date_added")
    @field:SerializedName("date_added") val dateAdded: Long
) : Parcelable {
    /**
     * A duration of zero or less counts as no duration.
     */
    val hasDuration: Boolean
        get() = duration > 0
    /**
     * Recomputed, with a fresh decryption, on every access. If the decrypted path is ab/cd, the
     * URL ends in ab/cd/abcd followed by imageId. If decryption fails, both path pieces append the
     * text null.
     */
    val thumbnailUrl: String
        get() {
            val s = path.decrypt()
            val builder = StringBuilder()
            builder.append("https://i.pinimg.com/400x/")
            builder.append(s)
            builder.append("/")
            builder.append(s?.replace("/", ""))
            builder.append(imageId)
            return builder.toString()
        }
    /**
     * The decrypted name must have at least six characters: characters 0-1, 2-3 and 4-5 become
     * three folder levels, so abcdef12 gives .../ab/cd/ef/abcdef12.mp4. A shorter name, including
     * the empty text left by a failed decryption, makes substring throw.
     */
    val videoUrl: String
        get() {
            val decrypted = videoName.decrypt().orEmpty()
            val builder = StringBuilder()
            builder.append("https://v.pinimg.com/videos/mc/720p/")
            builder.append(decrypted.substring(0, 2))
            builder.append("/")
            builder.append(decrypted.substring(2, 4))
            builder.append("/")
            builder.append(decrypted.substring(4, 6))
            builder.append("/")
            builder.append(decrypted)
            builder.append(".mp4")
            return builder.toString()
        }
    /**
     * Built the same way as thumbnailUrl, but on the larger-size base URL.
     */
    val fullImageUrl: String
        get() {
            val s = path.decrypt()
            val builder = StringBuilder()
            builder.append("https://i.pinimg.com/1200x/")
            builder.append(s)
            builder.append("/")
            builder.append(s?.replace("/", ""))
            builder.append(imageId)
            return builder.toString()
        }

    /**
     * The favourite, download and mediaUri fields are not compared, so two records that differ
     * only in those fields are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ImageItem) return false
        if (index != other.index) return false
        if (imageId != other.imageId) return false
        if (categoryId != other.categoryId) return false
        if (path != other.path) return false
        if (videoName != other.videoName) return false
        if (duration != other.duration) return false
        if (isActive != other.isActive) return false
        if (dateAdded != other.dateAdded) return false
        return true
    }

    /**
     * Uses the same fields as equals, so equal items share a hash code.
     */
    override fun hashCode(): Int {
        return ((((((imageId.hashCode() * 31 + index) * 31
                + categoryId.hashCode()) * 31 + path.hashCode()) * 31
                + videoName.hashCode()) * 31 + duration.hashCode()) * 31
                + isActive.hashCode()) * 31 + dateAdded.hashCode()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "Image(ind=$index, id=$imageId, categoryId=$categoryId, path=$path, videoName=$videoName, " +
                "duration=$duration, isActive=$isActive, isFavourite=$isFavourite, favoriteTime=$favouriteTime, " +
                "isDownloaded=$isDownloaded, downloadedTime=$downloadedTime, mediaUri=$mediaUri, dateAdded=$dateAdded)"
    }

    /**
     * The write order here must be the read order in CREATOR. Booleans travel as the ints 1 and 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(index)
        parcel.writeString(imageId)
        parcel.writeString(categoryId)
        parcel.writeString(path)
        parcel.writeString(videoName)
        parcel.writeLong(duration)
        parcel.writeInt(if (isActive) 1 else 0)
        parcel.writeInt(if (isFavourite) 1 else 0)
        parcel.writeLong(favouriteTime)
        parcel.writeInt(if (isDownloaded) 1 else 0)
        parcel.writeLong(downloadedTime)
        parcel.writeString(mediaUri)
        parcel.writeLong(dateAdded)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ImageItem> {
            // Reads fields in the order writeToParcel wrote them. The four leading strings must be
            // non-null or the !! throws, while mediaUri may be null.
            override fun createFromParcel(parcel: Parcel): ImageItem {
                return ImageItem(
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readLong(),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readLong(),
                    parcel.readInt() != 0,
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readLong()
                )
            }

            override fun newArray(size: Int): Array<ImageItem?> {
                return arrayOfNulls(size)
            }
        }
    }

    class ImageDiffCallback : DiffUtil.ItemCallback<ImageItem>() {
        /**
         * The same imageId means the same row on screen, whatever else changed.
         */
        override fun areItemsTheSame(oldItem: ImageItem, newItem: ImageItem): Boolean {
            return oldItem.imageId == newItem.imageId
        }
        /**
         * Contents count as unchanged whenever index matches, whatever the other fields hold.
         */
        override fun areContentsTheSame(oldItem: ImageItem, newItem: ImageItem): Boolean {
            return oldItem.index == newItem.index
        }
    }
}

// AES/CBC decryption of a Base64 value with the key and IV supplied by the native library.
private fun String.decrypt(): String? {
    // Any failure, from bad Base64 to a wrong key length or bad padding, is logged and returned as
    // null instead of being thrown.
    return try {
        val nativeObject = NativeObject
        val spec = IvParameterSpec(nativeObject.initVector().toByteArray(Charset.forName("UTF-8")))
        // AES accepts only 16, 24 or 32 key bytes, and CBC needs a 16-byte IV. Any other length
        // makes init throw, which ends in the catch.
        val keySpec = SecretKeySpec(nativeObject.key().toByteArray(Charset.forName("UTF-8")), "AES")
        // A new Cipher is created and initialised on every call, so no cipher state is shared
        // between decryptions.
        val cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING")
        cipher.init(Cipher.DECRYPT_MODE, keySpec, spec)
        val original = cipher.doFinal(Base64.decode(this, Base64.NO_PADDING or Base64.NO_WRAP))
        String(original, Charsets.UTF_8)
    } catch (e: Exception) {
        Log.e("AESEncryptor", "decrypt", e)
        null
    }
}
