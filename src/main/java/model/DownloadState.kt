package model

import android.os.Bundle

/**
 * A download or wallpaper event of the preview: [status] is its code (see
 * AbstractPreviewActivity.updateState), [data] its values.
 */
class DownloadState(val status: Int) {
    val data = Bundle()
}
