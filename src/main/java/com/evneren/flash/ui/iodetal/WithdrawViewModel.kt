/*
 * Holds the state for a withdraw screen and publishes it through LiveData. From construction it
 * streams an unread description. loadUserInfo turns the user resource data into rule text and
 * three switch values. loadTabs publishes either two or three tabs, along with a loading state.
 * Every subscription goes into one CompositeDisposable, which onCleared clears.
 */
package com.evneren.flash.ui.iodetal

import android.text.Html

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.evneren.flash.data.repository.UnreadRepository
import com.evneren.flash.data.repository.UserRepo
import com.evneren.flash.data.repository.UserSpaceRepository
import com.evneren.flash.model.UserRes
import com.evneren.flash.model.WithdrawSwitch
import com.cyvario.data_sdk.api.UserProfileRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class WithdrawViewModel constructor(
    private val repo: UserSpaceRepository,
    private val userRepo: UserRepo,
    private val currentUser: UserProfileRepository,
    private val unReadModuleRepo: UnreadRepository
) : ViewModel() {

    /**
     * These values are pushed into loadingState: LOADING while records are fetched, LOADING_ERROR
     * if the fetch fails, LOADED once tabs are set.
     */
    companion object {
        const val LOADING = 1
        const val LOADING_ERROR = -1
        const val LOADED = 0
    }

    /**
     * type numbers the tabs 1 to 3 in display order, and title is the label shown.
     */
    data class PageItem(val type: Int, val title: String)

    private var withdrawSwitch: WithdrawSwitch? = null
    private var userRes: UserRes? = null


    var ruleText: CharSequence = ""
    val unreadDesc: MutableLiveData<String> = MutableLiveData()
    val tabs: MutableLiveData<Array<PageItem>> = MutableLiveData()

    private val disposables = CompositeDisposable()

    var initialized = false
    val loadingState: MutableLiveData<Int> = MutableLiveData()

    val copperSwitchData: MutableLiveData<WithdrawSwitch> = MutableLiveData()
    val goldSwitchData: MutableLiveData<WithdrawSwitch> = MutableLiveData()

    val silverSwitchData: MutableLiveData<WithdrawSwitch> = MutableLiveData()
    var tabCount = 3

    /** Set by IORecordActivity from its "anchor" extra before loading. */
    var isAnchor = false

    /**
     * Returns the number of published tabs, or 2 while tabs has no value yet.
     */
    fun countTabs(): Int {
        return tabs.value?.size ?: 2
    }

    init {
        // The subscription starts as soon as the view model is built and lasts until onCleared. A
        // null unread object publishes an empty string.
        disposables.add(unReadModuleRepo.observeUnread()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                unreadDesc.setValue(it.unread?.userResLogDesc ?: "")
            }))
    }

    fun loadUserInfo() {

        // Errors from getUserRes are swallowed by the empty handler, so on failure nothing is
        // published.
        val disposable = userRepo.getUserRes()
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                this.userRes = it
                // 加载文本
                ruleText = Html.fromHtml(it.rule ?: "")

                // 使用配置
                withdrawSwitch = it.withdrawSwitch
                tabCount = tabCount
                // When info is null the method returns here, after ruleText and withdrawSwitch are
                // already updated but before any of the three switch LiveData are set.
                val personInfo = it.info ?: return@subscribe
                // The silver balance is carried in the copper field of a new WithdrawSwitch.
                silverSwitchData.setValue(WithdrawSwitch(copper = personInfo.silver))

                // The object from the response is changed in place, with its copper field set to
                // the copper balance, and then published.
                it.copperWithdrawSwitch?.apply {
                    copper = personInfo.copper
                    copperSwitchData.setValue(this)
                }

                // The copper field is overwritten with the gold balance. The same object is held
                // in withdrawSwitch, so that field sees the gold value too.
                it.withdrawSwitch?.apply {
                    copper = personInfo.gold
                    goldSwitchData.setValue(this)
                }
            }, { })
        disposables.add(disposable)
    }

    /**
     * When initialized is false, records are fetched and three tabs are set if any exist,
     * otherwise two. When it is true, three tabs are set at once with no fetch.
     */
    fun loadTabs() {
        if (!initialized) {
            loadingState.setValue(LOADING)

            disposables.add(UserSpaceRepository.fetchIoRecordsDefault(repo)
                .map { it.isNotEmpty() }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError {
                    // This runs before the empty error consumer swallows the error, so the UI
                    // still sees LOADING_ERROR.
                    loadingState.setValue(LOADING_ERROR)
                }
                .subscribe({
                    loadingState.setValue(LOADED)
                    tabs.setValue(if (it) {
                        arrayOf(
                            PageItem(1, "青柠"),
                            PageItem(2, "金条"),
                            PageItem(3, "彩钻")
                        )
                    } else {
                        arrayOf(
                            PageItem(1, "青柠"),
                            PageItem(2, "金条")
                        )
                    })
                }, { }))
        } else {
            loadingState.setValue(LOADED)
            tabs.setValue(
                arrayOf(
                    PageItem(1, "青柠"),
                    PageItem(2, "金条"),
                    PageItem(3, "彩钻")
                )
            )
        }
    }

    override fun onCleared() {
        // Clearing disposes every subscription, including the unread stream started in init.
        disposables.clear()
        super.onCleared()
    }

}
