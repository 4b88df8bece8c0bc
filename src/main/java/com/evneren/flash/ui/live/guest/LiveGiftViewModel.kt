/*
 * Backs a live room's gift panel: it pages the gift list, loads the user's balances and banners,
 * and sends the selected gift in the chosen quantity to roomId. Construction already sets quantity
 * 1 and refreshes, so the repositories are called at once. Results reach the UI through LiveData.
 * Send failures show toasts and may start a recharge through chargeViewModel, which must be
 * assigned before such a failure arrives.
 */
package com.evneren.flash.ui.live.guest

import android.annotation.SuppressLint
import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.data.repository.BannerRepository
import com.evneren.flash.data.repository.LiveRepository
import com.evneren.flash.data.repository.UserRepo
import com.evneren.flash.model.BannerData
import com.evneren.flash.model.UserRes
import com.evneren.flash.model.UserResInfo
import com.evneren.flash.model.live.GiftInfo
import com.evneren.flash.ui.base.PagedListData
import com.evneren.flash.utils.ExceptionUtils
import com.evneren.lib.core.utils.ToastUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class LiveGiftViewModel(
    private val liveRepo: LiveRepository,
    private val userRepo: UserRepo,
    private val bannerRepo: BannerRepository,
    internal val context: Context
) : ViewModel() {

    /**
     * Each page request sends page and pagesize as string query values, unwraps data.list and
     * subscribes on the IO scheduler.
     */
    val giftList = PagedListData<GiftInfo>(100, 0, { page, pageSize ->
        liveRepo.liveApiService.getGiftList(
            mapOf(
                "page" to page.toString(),
                "pagesize" to pageSize.toString()
            )
        ).map { it.data.list }.subscribeOn(Schedulers.io())
    })

    lateinit var chargeViewModel: LiveChargeViewModel

    internal val userResInfo = MutableLiveData<UserResInfo>()
    internal val quantityLiveData = MutableLiveData<Int>()

    private var quantity = 1
    val sendingState = MutableLiveData<Boolean>()
    val loading = MutableLiveData<Boolean>()

    var selectedGift: GiftInfo? = null

    internal var roomId = ""
    var sourceTag = ""

    /**
     * setValue must run on the main thread, unlike the postValue calls elsewhere.
     */
    fun setQuantity(value: Int) {
        quantity = value
        quantityLiveData.setValue(value)
    }

    private var insufficientBalance = false

    /**
     * True after a send failed with key 88000, so that a repeat of that failure shows the "again"
     * toast; success, other failures and refresh clear it.
     */
    var sending = false

    fun setRoomId(value: String) {
        this.roomId = value
    }

    val banners = MutableLiveData<List<BannerData>>()

    init {
        setQuantity(1)
        refresh()
    }

    /**
     * A pay result from the charge view model (1 paid, 0 cancelled, -1 failed): after a payment the
     * balances are loaded again.
     */
    fun onMessage(context: Context, code: Int) {
        if (code == 1) {
            loadUserRes()
        }
    }

    /**
     * Clearing the loading state also resets the quantity to 1 and drops the selected gift.
     */
    fun setLoading(value: Boolean) {
        loading.postValue(value)
        if (!value) {
            resetSelection()
        }
    }

    /**
     * The gift list is fetched only while it is empty; balances and banners reload every time.
     */
    fun refresh() {
        if (giftList.items.isEmpty()) {
            giftList.refresh()
        }
        loadUserRes()
        loadBanners()
        this.sending = false
    }

    private fun loadBanners() {
        if (userRepo.isLoggedIn().not()) {
            return
        }
        bannerRepo.getBannerList("1")
            .subscribe(Consumer { banners.postValue(it) }, Consumer<Throwable> { })
    }

    @SuppressLint("CheckResult")
    fun loadUserRes() {
        // Logged-out users get zero balances at once; a missing info object also becomes zeros,
        // and an error leaves the last value in place.
        if (userRepo.isLoggedIn().not()) {
            userResInfo.setValue(UserResInfo(0f, 0f, 0f))
            return
        }

        userRepo.getUserRes()
            .subscribe(Consumer<UserRes> { userResInfo.postValue(it.info ?: UserResInfo(0f, 0f, 0f)) }, Consumer<Throwable> { })
    }

    private var sendDisposable: Disposable? = null
    fun sendGift(context: Context) {
        if (!userRepo.isLoggedIn()) {
            AppRouter.postLoginDelayed(context)
            return
        }
        val gift = selectedGift ?: return
        val giftId = gift.id ?: return
        // The amount passed to a recharge; for example, price 10 and quantity 3 give 30.
        val totalAmount = gift.price * quantity

        sendingState.postValue(true)
        sendDisposable =
            liveRepo.sendGift(giftId, this.roomId, quantity)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError ( Consumer {
                        // This runs on the main thread after observeOn; the error consumer in
                        // subscribe does nothing, so this is the only error handling.
                        val (message, key) = ExceptionUtils.getCodeAndMessage(
                            it,
                            context.getString(R.string.msg_send_gift_failed)
                        )
                        when (key) {
                            // The first such failure shows the plain insufficient toast and a
                            // repeat shows the "again" one; both open a recharge for totalAmount.
                            88000 -> {

                                if (this.sending) {
                                    ToastUtils.show(R.string.title_recharge_insufficient_again)
                                } else {
                                    ToastUtils.show(R.string.title_recharge_insufficient)
                                }
                                this.sending = true
                                this.insufficientBalance = true
                                chargeViewModel.startRechargeWithAmount(totalAmount)
                            }
                            // Opens a recharge with amount 0, then shows the message taken from
                            // the error.
                            88005 -> {
                                chargeViewModel.startRechargeWithAmount(0)
                                this.sending = false
                                ToastUtils.show(message)
                            }
                            else -> {
                                this.sending = false
                                ToastUtils.show(message)
                            }
                        }
                    }
                )
                .doFinally ( Action { sendingState.postValue(false) } )
                .subscribe ( Consumer {
                        // On success the balances reload, and setLoading(false) already resets the
                        // selection that resetSelection resets again.
                        loadUserRes()
                        setLoading(false)
                        this.sending = false
                        resetSelection()
                    }, Consumer<Throwable> { }
        )
    }

    override fun onCleared() {
        // Only the latest send is disposed, since each sendGift call replaces this reference.
        sendDisposable?.dispose()
        super.onCleared()
    }

    private fun resetSelection() {
        setQuantity(1)
        selectedGift = null
    }
}
