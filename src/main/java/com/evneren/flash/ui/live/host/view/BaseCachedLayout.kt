package com.evneren.flash.ui.live.host.view

import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.evneren.flash.R

/**
 * Base of the live config panels: a row of tabs above a content area. Every view a subclass
 * inflates into this layout becomes a page of the content area, titled by its android:tag; each
 * page gets a tab, and only the current tab's page is shown. Views found by id are cached.
 * `app:lightTheme` selects the light variant of the panel.
 */
open class BaseCachedLayout @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /** A tab and the page it shows; label is what the tab reports. */
    class Tab(val title: CharSequence?, val label: String?, val view: View)

    val lightTheme: Boolean

    val tabContainer: LinearLayout

    val contentLayout: FrameLayout

    private val tabs = mutableListOf<Tab>()

    private val viewCache = SparseArray<View>()

    private var onTabChangeListener: ((Int, Tab) -> Unit)? = null

    private var initialized = false

    var currentIndex = -1
        private set

    val currentTab: Tab?
        get() = tabs.getOrNull(currentIndex)

    init {
        orientation = VERTICAL
        val a = getContext().obtainStyledAttributes(attrs, R.styleable.BaseCachedLayout, defStyleAttr, 0)
        lightTheme = a.getBoolean(R.styleable.BaseCachedLayout_lightTheme, false)
        a.recycle()
        tabContainer = LinearLayout(getContext()).apply {
            orientation = HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
        }
        contentLayout = FrameLayout(getContext())
        super.addView(tabContainer, -1, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        super.addView(contentLayout, -1, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        initialized = true
    }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        if (!initialized) {
            super.addView(child, index, params)
            return
        }
        child.layoutParams = FrameLayout.LayoutParams(params)
        addContentView(child, -1)
    }

    /**
     * Adds a page at index (-1 appends) with its tab. The first page is shown; later ones start
     * hidden.
     */
    fun addContentView(view: View, index: Int) {
        val position = if (index < 0 || index > tabs.size) tabs.size else index
        val title = (view.tag as? CharSequence) ?: view.contentDescription
        val tab = Tab(title, title?.toString(), view)
        tabs.add(position, tab)
        if (view.layoutParams == null) {
            view.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT
            )
        }
        contentLayout.addView(view, position)
        tabContainer.addView(createTabView(tab, tabContainer), position)
        if (currentIndex < 0) {
            setCurrentItem(0)
        } else {
            if (position <= currentIndex) {
                currentIndex++
            }
            setCurrentItem(currentIndex)
        }
    }

    fun getAllTabs(): MutableList<Tab> = tabs

    /** A tab view holds its Tab in the tag; a click selects it and reports the change. */
    open fun createTabView(tab: Tab, parent: ViewGroup): View {
        return TextView(parent.context).apply {
            text = tab.title
            this.tag = tab
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
            setTextColor(resources.getColor(if (lightTheme) R.color.text_primary else android.R.color.white))
            val padding = (resources.displayMetrics.density * 12).toInt()
            setPadding(padding, padding, padding, padding)
            setOnClickListener { v ->
                val index = tabs.indexOfFirst { it === v.tag }
                if (index >= 0) {
                    setCurrentItem(index)
                    onTabChangeListener?.invoke(index, tabs[index])
                }
            }
        }
    }

    fun setCurrentItem(index: Int) {
        if (index !in tabs.indices) {
            return
        }
        currentIndex = index
        tabs.forEachIndexed { i, tab ->
            tab.view.visibility = if (i == index) View.VISIBLE else View.GONE
        }
        for (i in 0 until tabContainer.childCount) {
            val child = tabContainer.getChildAt(i)
            child.isSelected = child.tag === tabs[index]
        }
    }

    fun setOnTabChangeListener(listener: ((Int, Tab) -> Unit)?) {
        onTabChangeListener = listener
    }

    fun setTabVisible(visible: Boolean) {
        tabContainer.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun <T : View?> findCachedView(viewId: Int): T {
        var view = viewCache.get(viewId)
        if (view == null) {
            view = findViewById(viewId)
            viewCache.put(viewId, view)
        }
        @Suppress("UNCHECKED_CAST")
        return view as T
    }

    fun findViewByIdCached(viewId: Int): View? = findCachedView<View?>(viewId)
}
