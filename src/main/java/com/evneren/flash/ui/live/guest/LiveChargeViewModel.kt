/*
 * Drives a recharge screen: it loads charge items and the silver balance, picks a charge item,
 * keeps the chosen pay type and reports everything through LiveData. startRecharge and
 * startRechargeWithAmount set requiredSilver, load the banner and refresh. While a required amount
 * is set, both load results call selectItemForSilver, so whichever arrives last decides the choice
 * with the latest balance. PayStarter hands a charge result to a PayManager channel, and
 * payCallback turns the outcome into payResultLive. Subscriptions are held in disposables and
 * chargeDisposable, and both are disposed in onCleared.
 */
package com.evneren.flash.ui.live.guest

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.almenex.common.utils.Logger
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.config.PaymentConfig
import com.evneren.flash.config.StringPreference
import com.evneren.flash.data.repository.BannerRepository
import com.evneren.flash.data.repository.ChargeRepository
import com.evneren.flash.data.repository.UserRepo
import com.evneren.flash.model.BannerData
import com.evneren.flash.model.ChargeItem
import com.evneren.flash.model.FirstRechargeActivityData
import com.evneren.flash.model.UserRes
import com.evneren.flash.model.UserResInfo
import com.evneren.flash.utils.ExceptionUtils
import com.evneren.flash.utils.formatCount
import com.evneren.flash.utils.formatFloat
import com.evneren.flash.utils.pay.PayManager
import com.evneren.lib.core.utils.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

/**
 * 充值模型
 */
class LiveChargeViewModel(
    internal val context: Context,
    internal val chargeRepo: ChargeRepository,
    private val bannerRepo: BannerRepository,
    private val userRepo: UserRepo,
    preferences: SharedPreferences
) : ViewModel() {
    internal var selectedChargeItem: ChargeItem? = null
    internal var payType: String? = null
    internal var payInProgress: Boolean = false
    internal var loading: Boolean = false
    internal var chargeDisposable: Disposable? = null
    /**
     * 0 means a plain recharge that selects the first item. A value above 0 routes selection
     * through selectItemForSilver.
     */
    private var requiredSilver = 0
    private var silverBalance = 0.0f
    /**
     * Stores the chosen pay type in the given preferences under this key. It reads null until
     * something has been saved.
     */
    private val payTypePref = StringPreference(preferences, "preferPayType", null)
    private var preferPayType by payTypePref

    internal val subtitleLive = MutableLiveData<String>()
    internal val tipLive = MutableLiveData<String>()
    internal val payTypeLive = MutableLiveData<PayType?>()
    internal val loadingLive = MutableLiveData<Boolean?>()



    companion object {
        // Only WECHAT and ALIPAY are offered in payTypesLive. QQ exists only in PAY_TYPE_MAP, so
        // "qqpay" still resolves in setPayType.
        internal val WECHAT = PayType(R.string.wexin_pay, R.drawable.ic_live_charge_weixin, "wxpay")
        internal val ALIPAY = PayType(R.string.alipay, R.drawable.ic_live_charge_ali, "alipay")
        private val QQ = PayType(R.string.qq_pay, R.drawable.ic_live_charge_qq, "qqpay")
        private val PAY_TYPE_MAP = mapOf(
            WECHAT.id to WECHAT,
            ALIPAY.id to ALIPAY,
            QQ.id to QQ
        )
    }

    internal val selectedItemLive = MutableLiveData<ChargeItem>()
    internal val chargeItemsLive = MutableLiveData<List<ChargeItem>>()
    internal val bannerLive = MutableLiveData<BannerData>()
    val firstRechargeLive = MutableLiveData<Boolean>()
    internal val payTypesLive = MutableLiveData<List<PayType>>()
    val payResultLive = MutableLiveData<Pair<Int, String?>>()
    internal val loadingStateLive = MutableLiveData<Boolean>()
    internal val disposables = CompositeDisposable()
    /** A failed load of the charge items, the balance or the banner is only logged. */
    private val loadErrorLogger = Consumer<Throwable> { t -> Logger.error("LiveCharge", t.toString()) }
    var tipText: String = ""
    internal val titleLive = MutableLiveData<String>()

    data class PayType(val title: Int, val icon: Int, val id: String)

    init {
        subtitleLive.value = ""
        tipLive.value = ""
        loadingLive.value = false
        bannerLive.value = null
        payTypesLive.value = listOf(
            WECHAT,
            ALIPAY
        )

        // payType starts null, so this first call always counts as a change. It saves the type
        // back and publishes it, and an id missing from PAY_TYPE_MAP publishes null.
        setPayType(preferPayType ?: "wxpay")

        PaymentConfig.registerPaymentChannels(context)

        // Runs at construction, but each loader returns at once when the user is not logged in.
        refresh()
    }


    fun setSelectedItem(item: ChargeItem?) {
        selectedChargeItem = item
        selectedItemLive.value = item
    }


    fun setPayType(type: String?) {
        if (payType != type) {
            payType = type
            savePayType(type)
            payTypeLive.value = PAY_TYPE_MAP[type]
        }
    }

    internal fun setLoadingState(value: Boolean) {
        loading = value
        // postValue lets PayStarter's timer and PayErrorConsumer call this from any thread, while
        // the loading field changes immediately.
        loadingStateLive.postValue(value)
    }

    fun refresh() {
        loadChargeItems()
        loadUserSilver()
    }



    private fun loadChargeItems() {
        if (!userRepo.isLoggedIn()) {
            return
        }
        val disposable = chargeRepo.getChargeItems()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ chargeItems ->
                chargeItemsLive.value = chargeItems
                // With a required amount, the choice uses the last known balance, and a later
                // loadUserSilver result may replace it.
                if (requiredSilver > 0) {
                    val userSilver = silverBalance
                    val list = chargeItemsLive.value
                    selectItemForSilver(list ?: return@subscribe, userSilver)
                } else {
                    setSelectedItem(chargeItems.first())
                }
            }, loadErrorLogger)
        disposables.add(disposable)
    }



    private object UserResInfoMapper : Function<UserRes, UserResInfo> {
        /**
         * A response without info maps to a zero balance, so the subtitle and the selection still
         * update.
         */
        override fun apply(userRes: UserRes) = userRes.info ?: UserResInfo(0f, 0f, 0f)
    }

    private fun loadUserSilver() {
        if (!userRepo.isLoggedIn()) {
            return
        }
        val disposable = userRepo.getUserRes()
            .map(UserResInfoMapper)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ value ->
                subtitleLive.value = value.silver.formatFloat()
                silverBalance = value.silver
                if (requiredSilver > 0) {
                    val list = chargeItemsLive.value
                    selectItemForSilver(list ?: return@subscribe, value.silver)
                }
            }, loadErrorLogger)
        disposables.add(disposable)
    }

    private fun loadBanner() {
        val disposable = bannerRepo.getBannerList("2")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ bannerList ->
                bannerLive.postValue(bannerList.firstOrNull())
            }, loadErrorLogger)
        disposables.add(disposable)
    }


    fun startRechargeWithAmount(number: Int) {
        if (!userRepo.isLoggedIn()) {
            AppRouter.startHome()
        } else {
            loadBanner()
            titleLive.postValue(context.getString(R.string.title_recharge_insufficient))
            tipLive.postValue(number.formatCount())
            // Must be set before updateState, because the refresh results it triggers read
            // requiredSilver to choose an item.
            requiredSilver = number
            updateState()
        }
    }

    fun startRecharge() {
        if (!userRepo.isLoggedIn()) {
            AppRouter.startHome()
        } else {
            tipLive.postValue("")
            requiredSilver = 0
            titleLive.postValue(context.getString(R.string.title_recharge))
            val disposable = chargeRepo.getFirstRechargeActivity()
                .map(FirstRechargeMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The title switches to the first-recharge text only when FirstRechargeMapper
                    // finds isAllow equal to 1.
                    if (it) {
                        titleLive.postValue("首充有礼")
                    }
                }
            disposables.add(disposable)
            loadBanner()
            updateState()
        }
    }

    /**
     * Reloads items and balance, then makes firstRechargeLive true unless it already is. A
     * successful payment sets it back to false.
     */
    private fun updateState() {
        refresh()
        val firstRecharge = firstRechargeLive.value
        if (firstRecharge == true) {
            return
        }
        firstRechargeLive.value = true
    }

    /**
     * Disposes the previous charge subscription before storing the new one, so only the latest is
     * held.
     */
    internal fun replaceChargeDisposable(disposable: Disposable?) {
        chargeDisposable?.dispose()
        chargeDisposable = disposable
    }

    /**
     * Shows the error's message, passing a default payment-failed text to ExceptionUtils, and
     * clears the loading state.
     */
    internal class PayErrorConsumer<T : Throwable>(private val viewModel: LiveChargeViewModel) : Consumer<T> {
        override fun accept(t: T) {
            ToastUtils.show(ExceptionUtils.getMessage(t, "支付失败"))
            viewModel.setLoadingState(false)
        }

    }

    override fun onCleared() {
        chargeDisposable?.dispose()
        disposables.dispose()
        super.onCleared()
    }

    /**
     * Consumer for a charge result that looks up the channel for type in PayManager.channels and
     * starts the payment with payCallback. An unknown type fails with code 0 and a destroyed
     * activity with -2. Neither code is -1, so payCallback posts -1 with the message.
     */
    internal class PayStarter(
        private val viewModel: LiveChargeViewModel,
        private val activity: Activity,
        private val type: String
    ) : Consumer<Any> {
        override fun accept(result: Any) {
            val payManager = PayManager(activity)
            val callback = viewModel.payCallback
            val channel = PayManager.channels[type]
            if (channel == null) {
                callback.onFailure(0, "不支持的支付类型：$type")
            } else {
                val activity = payManager.activityRef.get()
                if (activity == null) {
                    callback.onFailure(-2, "")
                    Logger.error("Pay", "activity已销毁")
                } else {
                    payManager.callback = callback
                    channel.pay(activity, result, callback)
                }
            }
            // Runs on every path, so loading is cleared after three seconds even if no callback
            // arrives.
            io.reactivex.Observable.timer(3L, TimeUnit.SECONDS)
                .subscribe {
                    viewModel.setLoadingState(false)
                }
        }
    }

    private fun selectItemForSilver(list: List<ChargeItem>, userSilver: Float) {
        // Example: requiredSilver 500 with balance 120 gives 380, so the first item whose
        // silverCount parses to at least 380 is picked, or else the last item. Balance 600 gives
        // -100, so the first item is picked.
        val requiredSilver1 = requiredSilver - userSilver
        when {
            requiredSilver1 <= 0 -> {
                setSelectedItem(list.first())
            }

            else -> {
                // Elvis binds tighter than >=, so a null or unparsable silverCount compares as 0
                // and only matches when nothing more is needed.
                list.firstOrNull { it.silverCount?.toFloatOrNull() ?: 0f >= requiredSilver1 }?.let {
                    setSelectedItem(it)
                } ?: setSelectedItem(list.last())
            }
        }
    }

    /**
     * Result codes are 1 for success, 0 for cancelled (errCode -1) and -1 for any other failure,
     * which carries its message.
     */
    private val payCallback = object : PayManager.PayCallback {
        override fun onSuccess() {
            setLoadingState(false)
            payResultLive.postValue(1 to context.getString(R.string.msg_pay_success))
            // Clears the first-recharge flag, so the next updateState sets it back to true.
            firstRechargeLive.postValue(false)
        }

        override fun onFailure(errCode: Int, errMsg: String) {
            setLoadingState(false)
            if (errCode == -1) {
                payResultLive.postValue(0 to "支付已取消")
            } else {
                payResultLive.postValue(-1 to errMsg)
            }
        }
    }

    private object FirstRechargeMapper : Function<FirstRechargeActivityData, Boolean> {
        override fun apply(data: FirstRechargeActivityData): Boolean {
            return data.isAllow == 1
        }
    }

    private fun savePayType(type: String?) {
        preferPayType = type
    }
}
