package com.evneren.flash.widget.rv.adapter

import android.view.ViewGroup
import androidx.collection.LongSparseArray
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

/**
 * Fragment pages for a ViewPager2, in the manner of androidx FragmentStateAdapter, with hooks the
 * read screens use: [getItem] makes a page's fragment, [removeFragment] takes a page's fragment out
 * of the FragmentManager when its holder is recycled and hands it back (so a subclass can reuse
 * it), and [onBindHolder] runs after a holder is bound.
 *
 * The item id is the position. A page's fragment is made when the holder is bound and added to the
 * holder's frame when the holder is attached to the window.
 */
abstract class BaseRecyclerAdapter(fragmentActivity: FragmentActivity) :
    RecyclerView.Adapter<FragmentViewHolder>() {

    private val fragmentManager = fragmentActivity.supportFragmentManager
    private val fragments = LongSparseArray<Fragment>()

    init {
        setHasStableIds(true)
    }

    abstract fun getItem(position: Int): Fragment

    /** Page count for subclasses that override this instead of getItemCount. */
    open fun getCount(): Int = 0

    override fun getItemCount(): Int = getCount()

    override fun getItemId(position: Int): Long = position.toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FragmentViewHolder =
        FragmentViewHolder.create(parent)

    override fun onBindViewHolder(holder: FragmentViewHolder, position: Int) {
        val itemId = getItemId(position)
        if (fragments[itemId] == null) {
            fragments.put(itemId, getItem(position))
        }
        onBindHolder(holder)
    }

    /** Called at the end of every bind. */
    open fun onBindHolder(holder: FragmentViewHolder) {
    }

    override fun onViewAttachedToWindow(holder: FragmentViewHolder) {
        val fragment = fragments[holder.itemId] ?: return
        val container = holder.container
        val view = fragment.view
        if (!fragment.isAdded) {
            fragmentManager.beginTransaction()
                .add(container.id, fragment, "f" + holder.itemId)
                .commitNowAllowingStateLoss()
        } else if (view != null && view.parent !== container) {
            // The fragment is still added but its view sits in an old frame: move it over.
            (view.parent as? ViewGroup)?.removeView(view)
            container.addView(view)
        }
    }

    override fun onViewRecycled(holder: FragmentViewHolder) {
        if (fragments[holder.itemId] != null) {
            removeFragment(holder.itemId)
        }
    }

    /** Takes the fragment of [itemId] out of the adapter and the FragmentManager and returns it. */
    open fun removeFragment(itemId: Long): Fragment {
        val fragment = fragments[itemId]!!
        fragments.remove(itemId)
        if (fragment.isAdded) {
            fragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss()
        }
        return fragment
    }
}
