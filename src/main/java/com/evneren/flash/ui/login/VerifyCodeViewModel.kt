/*
 * Backs the code-entry step of login. handleIntent takes the mobile number and any ThirdLoginForm
 * from the launching Intent, checks whether the number is registered and starts a 60-second resend
 * countdown. The inner consumer classes are handed to streams subscribed elsewhere and turn login
 * errors, code sends and send failures into LiveData updates for the screen. The one timer is
 * shared by handleIntent and CountdownStarter and cancelled in onCleared.
 */
package com.evneren.flash.ui.login

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cyvario.data_sdk.exception.ApiException
import com.evneren.flash.R
import com.evneren.flash.data.repository.UserRepo
import com.evneren.flash.model.ThirdLoginForm
import com.evneren.flash.utils.ExceptionUtils
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

class VerifyCodeViewModel(val userRepo: UserRepo, private val context: Context) : ViewModel() {
    /**
     * Ticks once a second over 60 s; onTick shows whole seconds left, e.g. 42500 ms left shows 42,
     * and onFinish re-enables resending.
     */
    private val countdownTimer = object : CountDownTimer(60000, 1000) {
        override fun onFinish() {
            canResend.setValue(true)
        }

        override fun onTick(millisUntilFinished: Long) {
            countdownText.setValue("${millisUntilFinished / 1000}秒后重新获取验证码")
        }

    }
    val mobile = MutableLiveData<String>()
    var thirdLoginForm: ThirdLoginForm? = null
    var verifyCode = ""
    val codeSendState = MutableLiveData<Int>()
    val tipText = MutableLiveData<String>()
    val loginResultCode = MutableLiveData<Int>()
    val canResend = MutableLiveData<Boolean>()
    val countdownText = MutableLiveData<String>()
    val mobileRegistered = MutableLiveData<Boolean>()

    override fun onCleared() {
        super.onCleared()
        countdownTimer.cancel()
    }

    fun handleIntent(intent: Intent) {
        mobile.setValue(intent.getStringExtra("EXTRA_MOBILE"))
        thirdLoginForm = intent.getParcelableExtra("EXTRA_THIRD_INFO")
        // If the Intent carries no mobile number the method returns here, so neither the check nor
        // the countdown starts.
        userRepo.checkMobile(mobile.value ?: return)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Boolean> {
                    // With a third-party form, the registration flag goes to mobileRegistered and
                    // the tip is cleared; otherwise only an unregistered number gets the
                    // will-register tip. Check failures are only logged.
                    if (thirdLoginForm != null) {
                        mobileRegistered.postValue(it)
                        tipText.setValue("")
                        return@Consumer
                    }
                    if (it) {
                        tipText.setValue("")
                    } else {
                        tipText.setValue(context.getString(R.string.login_mobile_will_registor))
                    }
                }, Consumer<Throwable> { Log.e("VerifyCodeViewModel", "checkMobile", it) })
        countdownTimer.start()
    }

    inner class LoginErrorHandler : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            Log.e("VerifyCodeViewModel", "login", t)
            // Both result fields are set before the tip; ApiException codes 10121 and 10123 get
            // their own string resources, and any other code shows the server's errorMessage.
            codeSendState.setValue(-1)
            loginResultCode.setValue(-49827)
            if (t is ApiException) {
                if (t.code == 10121) {
                    tipText.setValue(context.getString(R.string.login_vcode_outdate))
                } else if (t.code == 10123) {
                    tipText.setValue(context.getString(R.string.login_vcode_error))
                } else {
                    tipText.setValue(t.errorMessage)
                }
            } else {
                // Non-API errors are reported to Bugly wrapped in a RuntimeException with the
                // original as cause.
                CrashReport.postCatchedException(RuntimeException("登录失败", t))
                tipText.setValue(context.getString(R.string.login_login_failed))
            }
        }

    }

    inner class CountdownStarter : Consumer<Any> {
        override fun accept(t: Any) {
            canResend.setValue(false)
            // Cancelling first makes each call restart the countdown from the full 60 s.
            countdownTimer.cancel()
            countdownTimer.start()
        }

    }

    inner class SendCodeErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            tipText.setValue(ExceptionUtils.getMessage(t, context.getString(R.string.login_vcode_send_failed)))
        }

    }

    inner class ResetStateConsumer : Consumer<Any> {
        override fun accept(t: Any) {
            // Any emitted item sets codeSendState to 2; the item itself is ignored.
            codeSendState.setValue(2)
        }

    }

    companion object
}
