/*
 * Runs the phone-number login screen. Typed digits flow through a TextWatcher into the view
 * model's mobileInput, and the view model's LiveData outputs are observed back into the views. The
 * SMS button runs submitMobile and, on success, opens VerifyCodeActivity with request code 1; an
 * OK result from it finishes this screen. Third-party buttons pass the view model's shareListener
 * to ShareManager, and a successful result whose bind is 0 switches the screen into a bind-phone
 * state that the back key undoes. onResume registers a keyboard listener that lifts the layout,
 * and onPause releases it.
 */
package com.evneren.flash.ui.login

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.dialog.LoadingDialog
import com.evneren.flash.dialog.LoadingDialog.Companion.showWithMessage
import com.evneren.flash.ui.base.BaseActivity
import com.evneren.flash.utils.SoftKeyboardObserver
import com.evneren.flash.utils.ViewUtil
import com.evneren.flash.utils.AppInstallChecker
import com.evneren.flash.utils.analytics.BiPage
import com.evneren.flash.utils.analytics.BiUtil
import com.evneren.lib.core.utils.ToastUtils
import com.evneren.lib.share.ShareManager
import com.evneren.lib.ui.utils.ActivityUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.functions.Consumer

@BiPage(displayEvent = "disp_021", quitEvent = "quit_021")
class LoginActivity : BaseActivity() {

    companion object {

        /**
         * Always passes the current mobile value. The third-party form is added only when
         * loginMode is not 0, which is the bind-phone state. Request code 1 is the one
         * onActivityResult checks for.
         */
        private fun LoginActivity.startVerifyCode() {
            val intent = Intent(this, VerifyCodeActivity::class.java)
            intent.putExtra("EXTRA_MOBILE", viewModel.mobileInput.value)
            if (viewModel.loginMode != 0) {
                intent.putExtra("EXTRA_THIRD_INFO", viewModel.thirdLoginForm)
            }
            startActivityForResult(intent, 1)
        }

        /**
         * Enters the bind-phone state: changes the title, hides the third-party options, switches
         * the analytics page names to the 033 pair and simulates a tap on the mobile field.
         * onBackPressed reverses each of these steps.
         */
        private fun Activity.showBindPhoneTitle() {
            findViewById<TextView>(R.id.labelWelcome).text = "绑定手机号码"
            findViewById<LinearLayout>(R.id.thirdLoginLayout).visibility = View.GONE
            BiUtil.setDisplayAndQuitNames(this, "disp_033", "quit_033")
            ViewUtil.simulateClick(findViewById(R.id.mobileEditText))
        }

        /**
         * Slides the container up so that the given view stays above the soft keyboard.
         */
        @JvmStatic
        fun moveAboveKeyboard(container: View, view: View, keyboardTopInRootView: Int) {
            // maxTop is the lowest bottom edge the view may have. For example, a height of 1920
            // and a keyboard value of 800 give 1120; with view.bottom at 1300 the container slides
            // by -180. If the view already fits, nothing is animated and any earlier translation
            // is kept.
            val maxTop = container.height - keyboardTopInRootView
            if (view.bottom > maxTop) {
                val translationY = -(view.bottom - maxTop).toFloat()
                container.animate()
                        .translationY(translationY)
                        .setDuration(200)
                        .start()
            }
        }

    }

    /**
     * Assigned first in onCreate, before any listener or observer that reads it is registered.
     */
    private lateinit var viewModel: LoginViewModel

    private lateinit var loadingDialog: LoadingDialog

    /**
     * Non-null only between onResume and onPause.
     */
    private var keyboardHelper: SoftKeyboardObserver? = null

    @SuppressLint("AutoDispose")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityUtils.setStatusBarDarkMode(this)
        val factory = viewModelProviderFactory
        viewModel = ViewModelProviders.of(this, factory).get(LoginViewModel::class.java)
        setContentView(R.layout.activity_login)

        loadingDialog = LoadingDialog(this)

        findViewById<ImageView>(R.id.btnClose).setOnClickListener { finish() }

        findViewById<TextView>(R.id.sendSmsBtn).setOnClickListener { v ->
            if (viewModel.loginMode == 0) {
                BiUtil.trackClick("click_126", v)
            } else {
                BiUtil.trackClick("click_130", v)
            }
            // The dialog is dismissed by both the success and the error consumer. If submitMobile
            // returns null, the safe calls skip subscribe, and the dialog waits for an isLoading
            // emission.
            loadingDialog.showWithMessage("")
            // AutoDispose ends the subscription at ON_DESTROY, so a late result does not start
            // VerifyCodeActivity from a destroyed screen.
            viewModel.submitMobile()
                    ?.`as`(AutoDispose.autoDisposable<Boolean>(
                            AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)
                    ))
                    ?.subscribe(
                            Consumer { startVerifyCode();loadingDialog.dismiss() },
                            Consumer { loadingDialog.dismiss();Log.e("LoginActivity", "sendSms", it) }
                    )
        }

        // Limits the field to 11 characters; the view model only ever receives text that fits this
        // limit.
        findViewById<EditText>(R.id.mobileEditText).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(11))
        findViewById<EditText>(R.id.mobileEditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // The elvis return leaves mobileInput unchanged when the editable is null.
                viewModel.mobileInput.value = s?.toString() ?: return
            }
        })
        findViewById<ImageView>(R.id.mobileClearBtn).setOnClickListener {
            findViewById<EditText>(R.id.mobileEditText).text.clear()
            // Set explicitly so the observer below hides the clear button at once.
            viewModel.mobileInput.value = ""
        }
        // An empty number gets 15sp text and an INVISIBLE clear button, which keeps its layout
        // space. Any other value gets 17sp and a visible button.
        viewModel.mobileInput.observe(this, Observer {
            if (it.isEmpty()) {
                findViewById<EditText>(R.id.mobileEditText).textSize = 15F
                findViewById<ImageView>(R.id.mobileClearBtn).visibility = View.INVISIBLE
            } else {
                findViewById<EditText>(R.id.mobileEditText).textSize = 17F
                findViewById<ImageView>(R.id.mobileClearBtn).visibility = View.VISIBLE
            }
        })
        viewModel.submitEnabled.observe(this, Observer {
            findViewById<TextView>(R.id.sendSmsBtn).isEnabled = it
        })
        viewModel.tipText.observe(this, Observer {
            findViewById<TextView>(R.id.mobileLoginTip).text = it
        })
        // The screen finishes only on success with non-null data and a bind that is not 0. A
        // failure, or a success with null data, shows the message as a toast.
        viewModel.loginResult.observe(this, Observer {
            val result = it.data
            val success = it.isSuccess
            if (success && result != null) {
                if (result.bind == 0) {
                    // 第三方登录，手机号没有绑定，显示 title 进入绑定手机号码的状态
                    showBindPhoneTitle()
                } else {
                    // 直接登录成功
                    finish()
                }
            } else {
                // show error message
                ToastUtils.showToast(it.message)
            }
        })
        // The emitted value is ignored, so every isLoading change dismisses the dialog.
        viewModel.isLoading.observe(this, Observer { loadingDialog.dismiss() })

        // The button hides itself and reveals the row of third-party logos.
        findViewById<TextView>(R.id.thirdLoginBtn).setOnClickListener { v ->
            v.visibility = View.GONE
            findViewById<LinearLayout>(R.id.thirdLoginLayout).visibility = View.VISIBLE
            BiUtil.trackClick("click_127", v)
        }

        findViewById<ImageView>(R.id.weixinLoginBtn).setOnClickListener { v ->
            ShareManager.login("WeChat", viewModel.shareListener)
            BiUtil.trackClick("click_128", v, value = arrayOf<Any>("weixin"))
        }

        findViewById<ImageView>(R.id.qqLoginBtn).setOnClickListener { v ->
            ShareManager.login("QQ", viewModel.shareListener)
            BiUtil.trackClick("click_128", v, value = arrayOf<Any>("QQ"))
        }

        findViewById<ImageView>(R.id.weboLoginBtn).setOnClickListener { v ->
            BiUtil.trackClick("click_128", v, value = arrayOf<Any>("weibo"))
            // Installation is checked before permissions are requested. requestEach emits one
            // result per permission, so the consumer below runs separately for each of the two
            // permissions.
            if (AppInstallChecker.isInstalled("weibo")) {
                // 检测权限
                RxPermissions(this)
                        .requestEach(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(Consumer {
                            if (it.granted) {
                                ShareManager.login("weibo", viewModel.shareListener)
                            } else {
                                ToastUtils.showToast("微博授权失败")
                            }
                        })
            } else {
                ToastUtils.showToast("没有安装微博")
            }
        }

        findViewById<TextView>(R.id.textProtocol).setOnClickListener { AppRouter.openUserProtocol(this) }

        findViewById<TextView>(R.id.textPolicy).setOnClickListener { AppRouter.openPrivacyPolicy(this) }
    }

    /**
     * The keyboard observer is obtained again on every resume. Paired with the release in onPause,
     * this keeps only one listener registered.
     */
    override fun onResume() {
        super.onResume()
        val mobileEditText = findViewById<EditText>(R.id.mobileEditText)
        ViewUtil.showKeyboard(mobileEditText)

        keyboardHelper = SoftKeyboardObserver.getInstance(this)
        keyboardHelper?.addListener(object : SoftKeyboardObserver.OnSoftKeyBoardChangeListener {
            override fun onSoftKeyBoardChange(headerTop: Int, isOpen: Boolean) {
                if (isOpen) {
                    val loginRootLayout = findViewById<ConstraintLayout>(R.id.loginRootLayout)
                    // headerTop is used as the keyboard position, and sendSmsBtn is the view kept
                    // above the keyboard.
                    moveAboveKeyboard(loginRootLayout, findViewById(R.id.sendSmsBtn), headerTop)
                } else {
                    // Closing the keyboard returns the layout to translation 0 over the same 200
                    // ms as the lift.
                    findViewById<ConstraintLayout>(R.id.loginRootLayout)
                            .animate()
                            .translationY(0F)
                            .setDuration(200)
                            .start()
                }
            }
        })
    }

    override fun onPause() {
        super.onPause()
        // Releasing here stops keyboard callbacks from reaching a paused screen.
        keyboardHelper?.release()
        keyboardHelper = null
        // The token is null when the decor view is not attached, and hideKeyboard is called only
        // when a token exists.
        val windowToken: IBinder? = window?.decorView?.windowToken
        if (windowToken != null) {
            ViewUtil.hideKeyboard(this, windowToken)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result carrying data for request 1, which comes from startVerifyCode, marks
        // the page as "success" and finishes. Any other result leaves the user on this screen.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            BiUtil.setPageValues(this, "success")
            finish()
        }
    }

    override fun onBackPressed() {
        // In login mode 0 the default back behaviour applies. Otherwise back leaves the bind-phone
        // state: it restores the title, resets the mode to 0, shows the third-party layout again
        // and restores the 021 analytics pair named in the class annotation.
        if (viewModel.loginMode == 0) {
            super.onBackPressed()
        } else {
            findViewById<TextView>(R.id.labelWelcome).setText(R.string.title_login)
            viewModel.setLoginMode(0)
            findViewById<LinearLayout>(R.id.thirdLoginLayout).visibility = View.VISIBLE
            BiUtil.setDisplayAndQuitNames(this, "disp_021", "quit_021")
        }
    }
}
