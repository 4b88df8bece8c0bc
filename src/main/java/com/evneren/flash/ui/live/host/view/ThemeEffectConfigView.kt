/*
 * Shows two RecyclerView lists, one of themes and one of effects, and passes item taps and
 * first-time item displays to the caller through nullable listener properties. Data comes in
 * through setThemeData and setEffectList, which replace each adapter's list and refresh it. Theme
 * selection is held by this view and pushed into ThemeListAdapter on each change. Effect selection
 * lives only inside EffectListAdapter and is set by its own click handler. Both adapters mark each
 * model as shown on its first bind, so the show listeners fire once per model object rather than
 * once per bind.
 */
package com.evneren.flash.ui.live.host.view

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.almenex.common.utils.glide.RoundedCornersTransformation
import com.bumptech.glide.Glide
import com.fenvezo.player.util.ResourceLoader
import com.fenvezo.player.util.ResourceLoader.thumbnailUrl
import com.evneren.flash.R
import com.evneren.flash.model.live.LiveEffect
import com.evneren.flash.model.live.LiveThemeData
import com.evneren.flash.widget.SpaceItemDecoration
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.view_live_theme_effect_config.view.*
import kotlin.math.roundToInt

class ThemeEffectConfigView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : BaseCachedLayout(context, attrs, defStyle) {

    /**
     * Both adapters are assigned in init, after the layout that holds their RecyclerViews has been
     * inflated.
     */
    private val themeAdapter: ThemeListAdapter
    private val effectAdapter: EffectListAdapter

    /**
     * Runs on every theme tap. The outside listener sees the tap first, then selectedTheme is
     * updated, which redraws the list with the new highlight. While it runs, the listener still
     * reads the previous selection from selectedTheme.
     */
    private val themeClickCallback: Function2<View, LiveThemeData, Unit> = { view, theme ->
        onThemeSelectListener?.invoke(view, theme)
        selectedTheme = theme
    }

    /**
     * Only forwards the tap. EffectListAdapter changes the highlight itself after calling this.
     */
    private val effectClickCallback: ((View, LiveEffect) -> Unit) = { view, effect ->
        onEffectSelectListener?.invoke(view, effect)
    }

    var onThemeSelectListener: ((View, LiveThemeData) -> Unit)? = null
    var onEffectSelectListener: ((View, LiveEffect) -> Unit)? = null

    /**
     * Each is called once per model object, the first time an adapter binds it, guarded by the
     * model's isShown flag.
     */
    var onThemeShowListener: ((LiveThemeData) -> Unit)? = null
    var onEffectShowListener: ((LiveEffect) -> Unit)? = null

    /**
     * Setting this from outside also moves the highlight. The adapter compares with ==, so any
     * instance equal to this one is highlighted.
     */
    var selectedTheme: LiveThemeData? = null
        set(value) {
            field = value
            themeAdapter.selectedTheme = value
            // A full refresh is used because the rows of the old and new selection are not tracked
            // by position.
            themeAdapter.notifyDataSetChanged()
        }

    init {
        View.inflate(context, R.layout.view_live_theme_effect_config, this)

        // The show callback is wrapped in a lambda, so onThemeShowListener is read at call time
        // and can be set after construction.
        themeAdapter = ThemeListAdapter(context, lightTheme, {
            onThemeShowListener?.invoke(it)
        }, themeClickCallback)
        themeListView.adapter = themeAdapter
        // The spacing is 10dp converted to pixels and rounded, so a density of 3.0 gives 30. It is
        // passed with 0 as the second argument.
        themeListView.addItemDecoration(
            SpaceItemDecoration(
                (resources.displayMetrics.density * 10).roundToInt(), 0
            )
        )

        effectAdapter = EffectListAdapter(context, lightTheme, {
            onEffectShowListener?.invoke(it)
        }, effectClickCallback)
        effectListView.adapter = effectAdapter
        effectListView.addItemDecoration(
            SpaceItemDecoration(
                (resources.displayMetrics.density * 10).roundToInt(), 0
            )
        )
    }

    /**
     * Replacing the list does not clear selectedTheme. A selected theme that is no longer in the
     * list simply matches no row.
     */
    fun setThemeData(themes: List<LiveThemeData>) {
        themeAdapter.themes = themes
    }

    /**
     * The adapter's selectedEffect survives the replacement in the same way.
     */
    fun setEffectList(effects: List<LiveEffect>) {
        effectAdapter.effects = effects
    }

    /**
     * The row type depends on each theme's isEmpty(). Empty themes get the "none" layout, whose
     * highlight is the row's selected state. Other themes get a thumbnail row, whose highlight is
     * a selector view that is shown or hidden.
     */
    class ThemeListAdapter(
        context: Context,
        private val lightTheme: Boolean,
        private val onItemShow: ((LiveThemeData) -> Unit),
        private val onItemClick: ((View, LiveThemeData) -> Unit)
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val inflater = LayoutInflater.from(context)
        private val resources: Resources = context.resources
        var selectedTheme: LiveThemeData? = null
        /**
         * The corner radius is 5dp truncated to whole pixels, so 5 × 2.75 = 13.75 becomes 13.
         */
        private val glideOptions =
                RoundedCornersTransformation((5 * resources.displayMetrics.density).toInt())

        var themes: List<LiveThemeData> = emptyList<LiveThemeData>()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                0 -> {
                    val itemView =
                            inflater.inflate(R.layout.view_live_theme_list_item, parent, false)
                    // The click reads the model from the row tag, which onBindViewHolder sets, so
                    // each tap reports the theme last bound to that row.
                    itemView.setOnClickListener { v -> onItemClick(v, v.tag as LiveThemeData) }
                    ThemeItemViewHolder(
                        itemView,
                        lightTheme
                    ).also {
                        // The selector is put in selected state once here. Binding only toggles
                        // its visibility to mark the chosen theme.
                        it.containerView.findViewById<View>(R.id.selectorView).isSelected = true
                    }
                }
                else -> {
                    val itemView =
                            inflater.inflate(R.layout.view_live_theme_list_item_none, parent, false)
                    // Same tag-based lookup as the normal row, so the "none" entry reaches the
                    // same click callback with its own model.
                    itemView.setOnClickListener {
                        onItemClick(it, it.tag as LiveThemeData)
                    }
                    EmptyItemViewHolder(itemView, lightTheme)
                }
            }
        }

        override fun getItemCount(): Int {
            return themes.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = themes[position]

            holder.itemView.tag = item
            if (holder is ThemeItemViewHolder) {
                // isShown is stored on the model itself, so the callback fires once per object
                // even when rows are rebound or the same objects are set again. A null value
                // counts as not shown.
                if (item.isShown != true) {
                    item.isShown = true
                    onItemShow.invoke(item)
                }
                val selectorView = holder.containerView.findViewById<View>(R.id.selectorView)
                selectorView.visibility =
                        if (selectedTheme == item) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                holder.containerView.findViewById<TextView>(R.id.titleView).text = item.title

                val thumbView = holder.containerView.findViewById<ImageView>(R.id.thumbImageView)
                val layoutParams = thumbView.layoutParams
                val thumb = item.thumb
                // Clearing the Glide request and the bitmap keeps a recycled row from showing the
                // previous theme's picture, and stops a late load from landing on it.
                if (thumb.isNullOrEmpty()) {
                    Glide.with(thumbView.context).clear(thumbView)
                    thumbView.setImageBitmap(null)
                } else {
                    // The URL is derived from the ImageView's layout-param size, so the requested
                    // thumbnail follows the layout's dimensions.
                    Glide.with(thumbView.context).load(
                        
                            thumb.thumbnailUrl(layoutParams.width, layoutParams.height
                        )
                    )
                            .transform(glideOptions)
                            .into(thumbView)
                }
            } else if (holder is EmptyItemViewHolder) {
                // An empty theme row has no picture or title to bind. Only its selected state
                // changes.
                holder.itemView.isSelected = selectedTheme == item
            }
        }

        /**
         * Type 1 marks an empty theme and reaches the else branch of onCreateViewHolder. Type 0 is
         * a normal theme.
         */
        override fun getItemViewType(position: Int): Int {
            return if (themes[position].isEmpty()) 1 else 0
        }
    }

    class ThemeItemViewHolder(override val containerView: View, private val lightTheme: Boolean) :
            RecyclerView.ViewHolder(containerView), LayoutContainer

    /**
     * Effects have a single row type and keep their own selection, which changes only when a row
     * is tapped.
     */
    class EffectListAdapter(
        context: Context,
        private val lightTheme: Boolean,
        private val onItemShow: (LiveEffect) -> Unit,
        private val onItemClick: ((View, LiveEffect) -> Unit)
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val inflater = LayoutInflater.from(context)
        /**
         * This is set only by the click handler, so it stays null until the user taps an effect.
         */
        var selectedEffect: LiveEffect? = null

        var effects: List<LiveEffect> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemView =
                    inflater.inflate(R.layout.view_live_effect_list_item, parent, false)
            // Order matters here. The outside callback runs before selectedEffect changes, and
            // then all rows are rebound to move the highlight.
            itemView.setOnClickListener {
                val effect = it.tag as LiveEffect
                onItemClick.invoke(it, effect)
                selectedEffect = effect
                notifyDataSetChanged()
            }
            return EffectItemViewHolder(
                itemView,
                lightTheme
            )
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder only creates EffectItemViewHolder.
            val viewHolder = holder as EffectItemViewHolder
            val effect = effects[position]

            if (effect.isShown != true) {
                effect.isShown = true
                onItemShow.invoke(effect)
            }
            viewHolder.itemView.tag = effect
            // The highlight uses ==, so the model's equals decides which row is selected.
            viewHolder.itemView.isSelected = selectedEffect == effect
            viewHolder.containerView.findViewById<TextView>(R.id.effectNameView).text = effect.title
            val iconImageView = viewHolder.containerView.findViewById<ImageView>(R.id.effectThumbView)
            val thumbnail = effect.thumb
            // A non-null thumbnail loads with a placeholder while pending and an error drawable on
            // failure. A null thumbnail clears any pending request and the image, so recycled rows
            // show nothing.
            if (thumbnail != null) {
                Glide.with(iconImageView)
                        .load(
                            
                                thumbnail.thumbnailUrl(iconImageView.layoutParams.width, iconImageView.layoutParams.height
                            )
                        )
                        .error(R.drawable.ic_loading_error)
                        .placeholder(R.drawable.ic_placeholder)
                        .into(iconImageView)
            } else {
                Glide.with(iconImageView).clear(iconImageView)
                iconImageView.setImageResource(0)
            }
        }

        override fun getItemCount(): Int {
            return effects.size
        }
    }

    /**
     * lightTheme changes only the name colour. It is applied once, when the holder is created, and
     * later rebinds keep it.
     */
    class EffectItemViewHolder(override val containerView: View, private val lightTheme: Boolean) :
            RecyclerView.ViewHolder(containerView), LayoutContainer {
        init {
            if (lightTheme) {
                val nameTextView = containerView.findViewById<TextView>(R.id.effectNameView)
                nameTextView.setTextColor(androidx.core.content.res.ResourcesCompat.getColor(itemView.resources, R.color.text_primary, null))
            }
        }
    }
}
