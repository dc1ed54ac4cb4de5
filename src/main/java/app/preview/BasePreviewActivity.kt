/*
 * Empty AppCompatActivity base from which TrackedPreviewActivity derives.
 */
package app.preview

import androidx.appcompat.app.AppCompatActivity

abstract class BasePreviewActivity : AppCompatActivity()
