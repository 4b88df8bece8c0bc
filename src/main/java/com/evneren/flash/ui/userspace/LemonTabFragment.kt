/*
 * Lemon tab of a user's space: it reuses the works fragment with an activity-scoped
 * LemonFeedViewModel, starts that model's first refresh once, and supplies its tab id, name, empty
 * text, source type and tracking string.
 */
package com.evneren.flash.ui.userspace

import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.evneren.flash.R
import com.evneren.flash.widget.GlobalStateView

class LemonTabFragment : UserSpaceWorksFragment() {

    companion object {
        /** The lemon tab of the user [id] (the "id" argument). */
        fun newInstance(id: String): LemonTabFragment = LemonTabFragment().apply { arguments = Bundle().apply { putString("id", id) } }
    }

    override fun getTabId(): String = "lemon"
    override fun getTabName(): String = "爆柠"

    /**
     * The model is scoped to the activity, so it outlives this fragment. The loaded check makes
     * only the first creation trigger a refresh. The flag must be set before refresh() runs,
     * because refresh is a no-op while loaded is false.
     */
    override fun createViewModel(): UserSpaceWorksViewModel {
        return ViewModelProviders.of(
                requireActivity(),
                viewModelProviderFactory
        ).get(LemonFeedViewModel::class.java).also {
            if (!it.loaded) {
                it.loaded = true
                it.refresh()
            }
        }
    }

    override fun getEmptyText(): CharSequence = "还没爆柠过作品呢~"

    override fun showEmptyState() {
        requireView().findViewById<GlobalStateView>(R.id.stateView).showError("还没爆柠过作品呢~")
    }

    override val sourceType: Int = 2

    override fun getTrackParams(first: Boolean): String = "show,personal_space_master,lemon_tab_content,300"
}
