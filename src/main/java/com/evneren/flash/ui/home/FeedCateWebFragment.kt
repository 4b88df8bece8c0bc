package com.evneren.flash.ui.home

import android.content.Context
import android.os.Bundle
import android.view.View
import com.evneren.flash.R
import com.evneren.flash.data.repository.FeedCateRepository
import com.evneren.flash.model.FeedCateData
import com.evneren.flash.ui.web.FixedWebView
import com.evneren.flash.ui.web.WebViewFragment
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.uber.autodispose.autoDispose
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject

class FeedCateWebFragment : WebViewFragment() {
    companion object
    
    private var cateData: FeedCateData? = null

    override fun getTopPadding(): Int = 0

    @Inject
    lateinit var feedCateRepo: FeedCateRepository

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Set here so cateData is ready before onViewCreated subscribes; it stays null without a
        // "cate" argument.
        cateData = arguments?.getParcelable("cate")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reload the page when the content of this category is asked to refresh
        feedCateRepo.cateClickSubject.filter { it == cateData }
            .observeOn(AndroidSchedulers.mainThread())
            .autoDispose(AndroidLifecycleScopeProvider.from(viewLifecycleOwner))
            .subscribe {
                // The scope follows the fragment's view, so it ends when the view is destroyed;
                // the safe calls skip the reload if the view is not there.
                this@FeedCateWebFragment.view?.findViewById<FixedWebView>(R.id.webView)?.reload()
            }
    }
}
