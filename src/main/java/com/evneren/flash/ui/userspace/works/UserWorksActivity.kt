/*
 * Shows a user's works screen whose title comes from UserWorksViewModel's title LiveData. When the
 * viewed user is not the current one, it replaces the analytics display and quit event names
 * declared in @BiPage by writing disp_037 and quit_037 into the intent extras.
 */
package com.evneren.flash.ui.userspace.works

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.evneren.flash.R
import com.evneren.flash.ui.base.BaseActivity
import com.evneren.flash.ui.userspace.UserWorksViewModel
import com.evneren.flash.utils.analytics.BiPage
import kotlinx.android.synthetic.main.activity_my_works.*

@BiPage(displayEvent = "disp_036", quitEvent = "quit_036")
class UserWorksActivity : BaseActivity() {

    private lateinit var viewModel: UserWorksViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this, viewModelProviderFactory)[UserWorksViewModel::class.java]
        setContentView(R.layout.activity_my_works)
        // The extras are written after the view model exists, because isSelf() needs it.
        if (!viewModel.isSelf()) {
            intent.putExtra("__bi_display_event_name__", "disp_037")
            intent.putExtra("__bi_quit_event_name__", "quit_037")
        }
        viewModel.title.observe(this, Observer { title: String? ->
            titleView.text = title
        })
    }
}
