/*
 * Shows a consent screen to an app that started this activity for a result, asking whether to give
 * that app the current user's identity. onCreate refuses callers with no calling package, passes
 * the package to AuthViewModel.setup, then binds each LiveData to its view. The accept button
 * forwards to the view model, which either authorizes or opens login first. When authResult fires,
 * the activity returns an Intent carrying either a data extra or errorCode/errorMsg extras and
 * finishes, while back or close returns RESULT_CANCELED. Each outcome is recorded through
 * BiUtil.setPageValues.
 */
package com.evneren.flash.ui.sso

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import cn.almenex.common.utils.Logger
import cn.almenex.common.utils.glide.RoundedCornersTransformation

import com.cyvario.app.base.InjectableActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.evneren.flash.R
import com.evneren.flash.utils.analytics.BiPage
import com.evneren.flash.utils.analytics.BiUtil

import javax.inject.Inject

@BiPage(displayEvent = "disp_034", quitEvent = "quit_034")
class AuthActivity : InjectableActivity() {

    private lateinit var viewModel: AuthViewModel

    @Inject
    lateinit var viewModelProviderFactory: ViewModelProvider.Factory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // callingPackage is non-null only when this activity was started with
        // startActivityForResult, so any other launch is refused and finished before a view model
        // is created.
        val callingPackage = callingPackage
        if (callingPackage == null) {
            Logger.error("AuthActivity", "invalid access")
            finish()
            return
        }

        // The view model must exist before setContentView below, because setContentView triggers
        // onContentChanged, and the click listeners set up there call into viewModel.
        viewModel = ViewModelProviders.of(this, viewModelProviderFactory).get(AuthViewModel::class.java)
        viewModel.setup(callingPackage)

        setContentView(R.layout.activity_auth)

        viewModel.appName.observe(this, Observer<CharSequence> { appName: CharSequence? ->
            findViewById<TextView>(R.id.appNameView).text = appName
            findViewById<TextView>(R.id.permTipView).text =
                getString(R.string.text_auth_perm_tip, appName)
        })
        viewModel.appIcon.observe(this, Observer<Drawable> { appIcon: Drawable? ->
            findViewById<ImageView>(R.id.appIconView).setImageDrawable(appIcon)
        })
        viewModel.userName.observe(this, Observer<String> { userName: String? ->
            findViewById<TextView>(R.id.userNameView).text = userName
        })
        viewModel.userAvatar.observe(this, Observer<String> { userAvatar: String? ->
            Glide.with(this@AuthActivity).load(userAvatar).placeholder(R.drawable.img_avatar_no_border).error(R.drawable.img_avatar_no_border).transform(
                CenterCrop(),
                RoundedCornersTransformation(
                    Color.WHITE
                )
            ).into(findViewById(R.id.userAvatarView) as ImageView)
        })
        viewModel.permInfo.observe(this, Observer<String> { permInfo: String? ->
            findViewById<TextView>(R.id.permInfoView).text = permInfo
        })
        // Until the user is logged in, the accept button shows the login label, and the same click
        // starts login instead of authorizing.
        viewModel.loggedIn.observe(this, Observer<Boolean> { loggedIn: Boolean? ->
            findViewById<TextView>(R.id.btnAcceptAuth).setText(if (loggedIn == true) R.string.text_accept_auth else R.string.login)
        })
        // Both branches return RESULT_OK, so the caller tells success from failure by which extras
        // are present: data when errorCode is 0, errorCode and errorMsg otherwise.
        viewModel.authResult.observe(this, Observer<AuthViewModel.AuthResult> { authResult: AuthViewModel.AuthResult? ->
            val data = Intent()
            if (authResult!!.errorCode == 0) {
                BiUtil.setPageValues(this, "1")
                data.putExtra("data", authResult.data)
                setResult(Activity.RESULT_OK, data)
            } else {
                BiUtil.setPageValues(this, "3")
                data.putExtra("errorCode", authResult.errorCode)
                data.putExtra("errorMsg", authResult.errorMsg)
                setResult(Activity.RESULT_OK, data)
            }
            finish()
        })
    }

    override fun onContentChanged() {
        super.onContentChanged()
        findViewById<TextView>(R.id.btnAcceptAuth).setOnClickListener {
            BiUtil.trackClick("click_134", it)
            viewModel.onAcceptAuthClick(it)
        }
        findViewById<ImageView>(R.id.btnClose).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.protocolView).setOnClickListener { }
    }

    /**
     * The close button also routes here, so leaving the screen either way reports page value 2 and
     * returns RESULT_CANCELED with no data.
     */
    override fun onBackPressed() {
        BiUtil.trackClick("click_133")
        BiUtil.setPageValues(this, "2")
        setResult(Activity.RESULT_CANCELED)
        super.onBackPressed()
    }
}
