// Stand-in for PhotoView (com.github.chrisbanes:PhotoView, vendored under cn.almenex.common.widget.photoview): the zoomable image view of the gallery preview, here a plain ImageView (no pinch zoom).
package cn.almenex.common.widget.photoview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class PhotoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr)
