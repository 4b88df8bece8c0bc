/*
 * Runs the screen where the user enters an SMS code sent to a mobile number, then logs in or binds
 * a third-party account with it. The ViewModel is loaded from the launching intent and holds the
 * number, the typed code and LiveData; the observers here turn that LiveData into the loading
 * dialog, tip text, countdown and resend button. codeSendState drives the flow: 1 shows loading,
 * -1 clears the input, and 2 finishes with RESULT_OK. A complete four-character code sends the
 * request straight from the input listener.
 */
package com.evneren.flash.ui.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.evneren.flash.R
import com.evneren.flash.dialog.LoadingDialog
import com.evneren.flash.dialog.LoadingDialog.Companion.showWithMessage
import com.evneren.flash.model.ThirdBindForm
import com.evneren.flash.ui.base.BaseActivity
import com.evneren.flash.utils.SoftKeyboardObserver
import com.evneren.flash.utils.ViewUtil
import com.evneren.flash.utils.analytics.BiPage
import com.evneren.flash.utils.analytics.BiUtil
import com.evneren.flash.widget.CodeInputView
import com.evneren.lib.ui.utils.ActivityUtils
import com.evneren.lib.core.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_verify_code.*

@BiPage(displayEvent = "disp_032", quitEvent = "quit_032")
class VerifyCodeActivity : BaseActivity() {

	private lateinit var viewModel: VerifyCodeViewModel
	private var softKeyBoardHelper: SoftKeyboardObserver? = null
	var loadingDialog: LoadingDialog? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		ActivityUtils.setStatusBarDarkMode(this)
		setContentView(R.layout.activity_verify_code)

		loadingDialog = LoadingDialog(this)

		btnBack.setOnClickListener {
			setResult(Activity.RESULT_CANCELED)
			finish()
		}

		viewModel = ViewModelProviders.of(this, viewModelProviderFactory).get(VerifyCodeViewModel::class.java)
		// This runs before the mobile value is read for the header text below.
		viewModel.handleIntent(intent)
		sendSmsMobileText.text = "验证码已发送至 +86 ${viewModel.mobile.value}"

		viewModel.codeSendState.observe(this, Observer {
			when (it) {
				null -> {
				}
				// 登录中
				1 -> {
					loadingDialog?.showWithMessage("")
				}
				// 登录失败
				-1 -> {
					dismissLoading()
					// Clears the typed code after a failure, so the user starts over instead of
					// editing the rejected digits.
					CodeInputView.postClearDelayed(codeInputView)
				}
				// 登录成功
				2 -> {
					//事件上报
					BiUtil.setPageValues(this, "success")
					dismissLoading()
					val intent = Intent()
					setResult(Activity.RESULT_OK, intent)
					finish()
				}
			}
		})

		viewModel.loginResultCode.observe(this, Observer {
			mobileRegTip.setTextColor(it)
		})

		viewModel.tipText.observe(this, Observer {
			mobileRegTip.text = it
		})

		viewModel.canResend.observe(this, Observer {
			reGetCodeBtn.visibility = if (it) View.VISIBLE else View.GONE
			countDownTip.visibility = if (it) View.GONE else View.VISIBLE
		})

		viewModel.countdownText.observe(this, Observer {
			countDownTip.text = it
		})

		viewModel.mobileRegistered.observe(this, Observer {
			// Only a true value finishes the screen; false is ignored.
			if (!it) return@Observer

			ToastUtils.show(getString(R.string.login_mobile_already_bind))
			BiUtil.setPageValues(this, "fail")
			finish()
		})

		codeInputView.onCodeChangeListener = object : CodeInputView.OnCodeChangeListener {
			override fun onCodeChanged(code: String) {
				Log.i("VerifyCodeActivity", "onCodeChange:$code")
				viewModel.verifyCode = code
				//输入满4位验证码后登录
				if(code.length == 4) {
					val mobile = viewModel.mobile.value

					// The state is set to 1 before the request, so the loading dialog appears at
					// once.
					viewModel.codeSendState.value = 1

					if (mobile != null) {
						run {
							// Without a stored third-party form, this is a plain login with the
							// number and code. With one, the form's fields are copied into a bind
							// request together with the number and code. run yields either
							// observable, so both share the same schedulers and the same ViewModel
							// result and error consumers.
							val form = viewModel.thirdLoginForm ?:
							return@run viewModel.userRepo.thirdPartyLogin(mobile, viewModel.verifyCode)
							return@run viewModel.userRepo.thirdLoginBind(
									ThirdBindForm(
											mobile = mobile,
											verifyCode = viewModel.verifyCode,
											device = form.device,
											type = form.type,
											openId = form.openId,
											avatar = form.avatar,
											nickname = form.nickname,
											province = form.province,
											city = form.city,
											sex = form.sex,
											birthday = form.birthday
									)
							)
						}.subscribeOn(Schedulers.io())
								.observeOn(AndroidSchedulers.mainThread())
								.subscribe(viewModel.ResetStateConsumer(), viewModel.LoginErrorHandler())
					}
				}

				// After a failed attempt, the first new keystroke clears the error tip and resets
				// its colour, while codeSendState stays -1.
				if (code.isNotEmpty() && viewModel.codeSendState.value == -1) {
					viewModel.tipText.value = ""
					// #333333
					viewModel.loginResultCode.value = -13421773
				}
			}
		}

	}

    override fun onBackPressed() {
        //事件上报
        BiUtil.setPageValues(this, "back")
        super.onBackPressed()
    }

	override fun onResume() {
		super.onResume()
		// Presses the inner EditText on every resume.
		ViewUtil.simulateClick(codeInputView.findViewById<EditText>(R.id.editText))

		// Each resume gets an observer and adds one listener; onPause releases it, so listeners do
		// not pile up.
		softKeyBoardHelper = SoftKeyboardObserver.getInstance(this)
		softKeyBoardHelper?.addListener(object : SoftKeyboardObserver.OnSoftKeyBoardChangeListener {
			override fun onSoftKeyBoardChange(keyboardHeight: Int, isVisible: Boolean) {
				if (isVisible) {
					moveContainerAboveKeyboard(rootLayout, countDownTip, keyboardHeight)
				} else {
					rootLayout.animate().translationY(0f).setDuration(200).start()
				}
			}
		})
	}

	override fun onPause() {
		super.onPause()
		softKeyBoardHelper?.release()
		softKeyBoardHelper = null
		ViewUtil.hideKeyboard(this, window.decorView.windowToken)
	}

	override fun onContentChanged() {
		super.onContentChanged()
		reGetCodeBtn.paint.isUnderlineText = true
		// onContentChanged runs inside setContentView, before viewModel is assigned. The handler
		// only reads viewModel when it is clicked, so by then the field is set.
		reGetCodeBtn.setOnClickListener {
			val mobile = viewModel.mobile.value

			// A null or empty number sends no request.
			if (mobile?.isNotEmpty() == true) {
				viewModel.userRepo.sendSmsCode(mobile)
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(viewModel.CountdownStarter(), viewModel.SendCodeErrorConsumer())
			}
		}
	}

	fun dismissLoading(){
		if (loadingDialog != null){
			loadingDialog!!.dismiss()
		}
	}

	companion object {
		/**
		 * Lifts the container just enough for tipView's bottom to sit at the keyboard's top.
		 * Example: a 2000 container with an 800 keyboard puts the keyboard top at 1200. A tip
		 * bottom at 1300 gives a translation of -100. A tip bottom at or above 1200 leaves the
		 * container where it is.
		 */
		fun moveContainerAboveKeyboard(container: View, tipView: View, keyboardHeight: Int) {
			val keyboardActualY = container.height - keyboardHeight

			if (tipView.bottom > keyboardActualY) {
				val translationY = -(tipView.bottom - keyboardActualY).toFloat()
				container.animate().translationY(translationY).setDuration(200).start()
			}
		}
	}
}
