/*
 * Keeps the signed-in session for the app. The stored token decides whether the user counts as
 * logged in, the profile is cached in UserProfileRepository, and the chosen tags are pushed
 * through a BehaviorSubject. Most request methods build a form or map from the stored access
 * token, call UserApi or LiveApi on the io scheduler and unwrap the envelope's data. All three
 * login methods share one chain: TokenResultExtractor takes the TokenResult out of the response,
 * then TokenBindHandler stores it, syncs device info and sets the profile unless the account is
 * unbound. Methods that read the token, such as syncUserInfo and fetchUserProfile, quietly do
 * nothing until a token has been stored.
 */
package com.evneren.flash.data.repository

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import io.reactivex.Observable
import io.reactivex.functions.Action
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import cn.almenex.common.utils.Logger
import com.cyvario.data_sdk.exception.ApiException
import com.cyvario.data_sdk.api.UserProfileRepository
import com.cyvario.data_sdk.model.ResponseEnvelope
import com.cyvario.data_sdk.model.TokenResult
import com.cyvario.data_sdk.model.UserProfile
import com.cyvario.data_sdk.network.TokenStore
import com.google.gson.JsonObject
import com.evneren.flash.config.AppSettings
import com.evneren.flash.data.api.LiveApi
import com.evneren.flash.data.api.UserApi
import com.evneren.flash.data.upload.UploaderProvider
import com.evneren.flash.model.AccessTokenForm
import com.evneren.flash.model.AliAuthBindForm
import com.evneren.flash.model.CheckMobileData
import com.evneren.flash.model.CheckMobileForm
import com.evneren.flash.model.CheckNicknameData
import com.evneren.flash.model.InstallForm
import com.evneren.flash.model.InstallResult
import com.evneren.flash.model.SendSMSForm
import com.evneren.flash.model.TagStatus
import com.evneren.flash.model.ThirdBindForm
import com.evneren.flash.model.ThirdLoginForm
import com.evneren.flash.model.UserRes
import com.evneren.flash.model.UserSyncForm
import com.evneren.flash.model.UserTag
import com.evneren.flash.model.UserTagList
import com.evneren.flash.model.live.AnchorApplyInfo
import com.evneren.flash.model.user.UserLiveStatus
import com.evneren.flash.utils.ClickThrottle
import com.evneren.lib.bi.BiManager
import com.evneren.lib.core.app.DeviceInfo
import com.evneren.lib.share.ShareManager
import com.tencent.bugly.crashreport.CrashReport
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 用户仓库：管理登录令牌、用户档案及相关接口。
 */
class UserRepo(
    internal val apiService: UserApi,
    internal val currentUser: UserProfileRepository,
    internal val tokenStorage: TokenStore,
    internal val appPreference: AppSettings,
    internal val configRepo: ConfigRepository,
    private val liveApiService: LiveApi,
    private val uploadManager: UploaderProvider,
    private val context: Context
) {

    /** 用户标签列表。 */
    val userTagsSubject: BehaviorSubject<List<UserTag>> = BehaviorSubject.create()

    /**
     * Only refreshUserProfile uses this throttle. A call that comes within the interval given here
     * after an earlier call returns without fetching.
     */
    private val throttle = ClickThrottle(1000)

    var syncPending: Boolean = false

    /** 当前用户的 SharedPreferences。 */
    fun getUserPrefs(): SharedPreferences =
        context.getSharedPreferences("user_prefs_${currentUser.getUserProfile().userId}", android.content.Context.MODE_PRIVATE)

    /**
     * 判断用户是否已登录，检查访问令牌。
     * 刷新令牌和访问令牌均非空时返回 true。
     */
    fun isLoggedIn(): Boolean {
        // Both tokens must be non-empty. logout writes empty strings for both, so this returns
        // false right after logout.
        val token = tokenStorage.getToken()
        return token.refreshToken.isNotEmpty() && token.accessToken.isNotEmpty()
    }

    /**
     * 注销当前用户。清除令牌、重置用户状态并退出第三方登录。
     */
    fun logout() {
        // 清空用户标签
        userTagsSubject.onNext(emptyList())
        // 重置当前用户
        if (currentUser.getUserProfile().isValid || tokenStorage.getToken().accessToken.isNotBlank()) {
            // The profile is reset if either condition holds. A cached valid profile is cleared
            // even when the token was already wiped, and a leftover token clears the profile even
            // when it is not valid.
            currentUser.resetProfile()
        }

        // The token is overwritten with empty strings rather than removed. isLoggedIn and
        // fetchUserProfile check for empty values and stop.
        tokenStorage.setToken(TokenResult("", "", 0))
        // 登出第三方
        ShareManager.logout("QQ")
        ShareManager.logout("WeChat")
        ShareManager.logout("weibo")
        BiManager.refreshSession()
    }

    /**
     * 上报用户设备信息到服务端进行注册/同步。
     * 失败时记录日志并上报异常。
     */
    fun syncUserInfo() {
        // Without both tokens nothing is sent and nothing is logged. Callers such as
        // TokenBindHandler must store the token before calling this.
        if (!isLoggedIn()) return

        val deviceToken = DeviceInfo.getUniqueId()
        // A null channel from the preferences is sent as "default".
        val channel = appPreference.getChannel() ?: "default"
        val form = UserSyncForm(
            accessToken = tokenStorage.getToken().accessToken,
            brand = Build.BRAND,
            deviceToken = deviceToken,
            deviceModel = Build.MODEL,
            channel = channel,
            dreampixDeviceId = DeviceInfo.getDreampixDeviceId()
        )

        // The subscription is not kept, so the caller cannot wait for or cancel the sync. A
        // success is only logged, and a failure is logged and passed to CrashReport without
        // reaching the caller.
        apiService.syncUser(form)
            .subscribeOn(Schedulers.io())
            .subscribe(
                Consumer {
                    Logger.info("UserRepo", "sync success")
                },
                Consumer {
                    Logger.errorWithThrowable("UserRepo", "sync failed", it)
                    CrashReport.postCatchedException(it)
                }
            )
    }

    /**
     * 从服务端获取最新用户档案。
     * 成功后更新 [UserProfileRepository] 缓存。若没有有效令牌则返回 null。
     */
    fun fetchUserProfile(): Observable<UserProfile>? {
        val token = tokenStorage.getToken()
        // Returns null instead of an error Observable, so every caller must null-check.
        // fetchProfileInBackground does this with ?.
        if (token.accessToken.isEmpty() || token.refreshToken.isEmpty()) return null
        // Nothing is requested until someone subscribes. doOnNext writes each profile into
        // currentUser before the subscriber receives it.
        return apiService.getUserProfile(AccessTokenForm(token.accessToken))
            .subscribeOn(Schedulers.io())
            .map(Function { it.data })
            .doOnNext(Consumer { profile ->
                currentUser.refreshProfile(profile)
            })
    }

    /**
     * 刷新用户档案，短时间内重复调用会被忽略。
     */
    fun refreshUserProfile() {
        if (throttle.isWithinInterval()) return
        fetchProfileInBackground()
    }

    /** Starts a profile fetch whose result reaches currentUser; a failure is only logged. */
    fun fetchProfileInBackground() {
        // The success consumer is empty because doOnNext has already cached the profile. The error
        // consumer keeps a failed request from going to RxJava's global error handler.
        fetchUserProfile()?.subscribe(Consumer { }, Consumer {
            Logger.errorWithThrowable("UserRepo", "fetch profile failed", it)
        })
    }

    /**
     * 触发将短信验证码发送到提供的电话号码。
     * 成功返回 true，失败时发出错误。
     */
    fun sendSmsCode(mobile: String): Observable<Boolean> {
        // The device's unique id is sent with the mobile number.
        val form = SendSMSForm(mobile, DeviceInfo.getUniqueId())
        // Any response the API emits becomes true. A failure reaches the caller only as an error
        // signal.
        return apiService.sendSms(form)
            .subscribeOn(Schedulers.io())
            .map(Function { true })
    }

    /**
     * 检查给定的手机号码当前是否已注册。
     * 已注册时发出 true，否则 false。
     */
    fun checkMobile(mobile: String): Observable<Boolean> {
        val form = CheckMobileForm(mobile)
        // Any non-zero registered value counts as registered: 1 gives true and 0 gives false.
        return apiService.checkMobile(form)
            .map(Function { r -> r.data.registered != 0 })
            .subscribeOn(Schedulers.io())
    }

    /**
     * 检查提供的昵称是否可用 (未被使用且不含禁用词)。
     *
     * 返回值含义:
     * - **0**: 昵称可用
     * - **1**: 昵称未通过禁用词检查
     * - **2**: 昵称已被使用
     */
    fun checkNicknameAvailable(nickname: String): Observable<Int> {
        val params = mutableMapOf("nickname" to nickname)
        params["access_token"] = tokenStorage.getToken().accessToken
        // zip pairs the first result of each request, and both requests run on io threads. If
        // either request fails, the whole result fails.
        return Observable.zip(
            apiService.checkNicknameDisabledWord(mapOf("title" to nickname)).subscribeOn(Schedulers.io()),
            apiService.checkNickname(params)
                .map(Function { r -> r.data.used == 1 })
                .subscribeOn(Schedulers.io()),
            BiFunction { nicknameRes, nicknameExists ->
                val status = nicknameRes.data.status
                // The disabled-word check takes priority. status=false with used=1 gives 1,
                // status=true with used=1 gives 2, and status=true with used=0 gives 0.
                if (!status) {
                    1
                } else {
                    if (nicknameExists) 2 else 0
                }
            }
        )
    }

    /**
     * 上报用户选择的兴趣标签列表。
     */
    fun updateUserTags(tags: List<UserTag>): Observable<Boolean> {
        // Only the titles are sent, joined by commas: tags titled "music" and "travel" become
        // "music,travel".
        val str = tags.joinToString(",") {
            it.title
        }
        return apiService.addUserTag(
            mapOf(
                "tags" to str,
                "access_token" to tokenStorage.getToken().accessToken
            )
        )
            .map(Function {
                // userTagsSubject is updated only when the server reports success. Late
                // subscribers then receive this list as the subject's latest value.
                if (it.isSuccess) {
                    userTagsSubject.onNext(tags)
                }
                it.isSuccess
            })
            .subscribeOn(Schedulers.io())
    }

    /**
     * 检查给定的标签是否含禁用词。
     *
     * @return 服务端返回的标签状态
     */
    /** The signed-in user's own tags (api/user_tag/get_user_tag_list). */
    fun fetchUserTags(): Observable<List<UserTag>>? {
        // The fetched list is not pushed into userTagsSubject. Only updateUserTags does that. The
        // data must be a UserTagList, or the cast in UserTagListExtractor fails the stream.
        return apiService.getUserTagList(AccessTokenForm(tokenStorage.getToken().accessToken))
            .map(UserTagListExtractor)
            .map(TagListCacher(this))
            .subscribeOn(Schedulers.io())
    }

    /**
     * Emits the status flag from the response data as it is.
     */
    fun checkTagDisabled(title: String): Observable<Boolean> {
        return apiService.checkDisabledWord(mapOf("title" to title))
            .map(Function { it.data.status })
            .subscribeOn(Schedulers.io())
    }

    /**
     * 从服务器获取用户资源。
     */
    fun getUserRes(): Observable<UserRes> {
        // Uses the currently stored access token.
        val form = AccessTokenForm(tokenStorage.getToken().accessToken)
        return apiService.getUserRes(form)
            .map(Function { it.data })
            .subscribeOn(Schedulers.io())
    }

    /**
     * 获取指定用户 ID 的在线状态。
     */
    fun getUserLiveStatus(userIds: String): Observable<Map<String, UserLiveStatus>> {
        // userIds is sent as one user_id value. The result map is keyed as the server returns it.
        return liveApiService.checkAnchorOnlineInfo(mapOf("user_id" to userIds))
            .map(Function { it.data })
            .subscribeOn(Schedulers.io())
    }

    /**
     * 获取主播申请信息。
     *
     * 已登录时携带访问令牌。
     */
    fun getAnchorApplyInfo(): Observable<AnchorApplyInfo> {
        // When logged out, the access_token key is left out rather than sent empty.
        val params = if (isLoggedIn()) mapOf("access_token" to tokenStorage.getToken().accessToken) else emptyMap()
        return liveApiService.getApplyAnchorSwitchInfo(params)
            .map(Function { it.data })
            .subscribeOn(Schedulers.io())
    }

    /**
     * 获取支付宝授权登录签名字符串
     * 用于调用支付宝授权, 发起认证授权用户信息，完成后执行 [bindAliAuth] 方法与服务端进行信息交互。
     */
    fun getAliAuthSignature(): Observable<String> {
        // If the response data lacks alipay_auth_login_sign, get returns null and calling asString
        // fails the stream with an exception.
        return apiService.getAlipayAuthLoginSign()
            .map(Function { it.data.get("alipay_auth_login_sign").asString })
            .subscribeOn(Schedulers.io())
    }

    /**
     * 向服务端传递支付宝授权结果
     * 用于在调用支付宝授权认证后，向服务端提交支付宝回传的授权结果信息。
     * @param info 支付宝授权结果信息。
     */
    fun bindAliAuth(info: Map<String, String>): Observable<JsonObject> {
        // A missing "result" entry returns an error right away with code 0, and no request is
        // sent.
        val infoStr = info["result"] ?: return Observable.error(ApiException(0, "授权结果缺失"))
        val map = JsonObject()
        // The result is parsed as key=value pairs split on "&": "a=1&b=2" gives {a:1, b:2}. A pair
        // without "=" returns an error Observable from the whole method, because map is inline. An
        // empty result string is one pair without "=", so it also fails.
        infoStr.split("&").map {
            val temp = it.split("=")
            if (temp.size < 2) return Observable.error(ApiException(0, "授权结果格式错误"))
            temp[0] to temp[1]
        }.forEach {
            // addProperty replaces an existing key, so for a key that appears twice the later
            // value wins.
            map.addProperty(it.first, it.second)
        }
        // 只记录字段名，不记录授权码等取值
        Logger.info("UserRepo", "bindAliAuth:resultMap=${map.entrySet().map { it.key }}")
        // auth_code is sent separately from the full map and becomes an empty string when the
        // result has no such field.
        val form = AliAuthBindForm(map.get("auth_code")?.asString ?: "", map)
        // Emits the locally parsed map, not the server's response body.
        return apiService.bindAlipayAuth(form)
            .map(Function { map })
            .subscribeOn(Schedulers.io())
    }

    /**
     * 第三方账号登录。已绑定手机号时保存令牌并加载档案；未绑定（bind == 0）时原样返回令牌。
     */
    fun login(form: ThirdLoginForm): Observable<TokenResult> {
        // The caller receives the token in both cases. When bind is 0 it has not been stored, so
        // isLoggedIn stays false until the account is bound.
        return apiService.thirdLogin(form)
            .subscribeOn(Schedulers.io())
            .map(TokenResultExtractor)
            .flatMap(TokenBindHandler(this))
    }

    /**
     * 手机号 + 短信验证码登录：保存令牌，同步设备信息并加载用户档案。
     */
    fun thirdPartyLogin(mobile: String, verifyCode: String): Observable<TokenResult> {
        // Goes through the same TokenBindHandler chain, so a token with bind == 0 is returned
        // without being stored or synced.
        val params = mapOf("mobile" to mobile, "smscode" to verifyCode, "device" to "1")
        return apiService.mobileLogin(params)
            .subscribeOn(Schedulers.io())
            .map(TokenResultExtractor)
            .flatMap(TokenBindHandler(this))
    }

    /**
     * 把验证过的手机号绑定到第三方账号，并以该账号登录。
     */
    fun thirdLoginBind(form: ThirdBindForm): Observable<TokenResult> {
        // Once binding succeeds the server's token should normally be bound, so TokenBindHandler
        // stores it and loads the profile.
        return apiService.bindThirdLogin(form)
            .subscribeOn(Schedulers.io())
            .map(TokenResultExtractor)
            .flatMap(TokenBindHandler(this))
    }

    // ── Login branches ──────────────────────────────────────────────────

    /** Stores the token. */
    class TokenStorer(private val repo: UserRepo) : Consumer<TokenResult> {
        override fun accept(result: TokenResult) {
            repo.tokenStorage.setToken(result)
        }
    }
    object TokenExtractor : Function<ResponseEnvelope<*>, TokenResult> {
        override fun apply(t: ResponseEnvelope<*>): TokenResult {
            return t.data as TokenResult
        }
    }

    /** Uses the token's user id when present, otherwise requests the profile. */
    class UserProfileResolver(private val repo: UserRepo) : Function<TokenResult, Observable<UserProfile>> {
        override fun apply(token: TokenResult): Observable<UserProfile> {
            val userId = token.userId
            return if (userId != null) {
                val profile = UserProfile()
                profile.userId = userId
                // fetchUserProfile (behind fetchProfileInBackground) reads the token from
                // tokenStorage, not from this token, so it returns null and refreshes nothing unless
                // the token was stored earlier in the chain.
                repo.fetchProfileInBackground()
                Observable.just(profile)
            } else {
                // retry(3) resubscribes up to three times after an error, so there are at most
                // four attempts before the error reaches the subscriber.
                repo.apiService.getUserProfile(AccessTokenForm(token.accessToken))
                    .retry(3)
                    .map(Function {
                        it.data
                    })
            }
        }
    }
    class ProfileApplier(private val repo: UserRepo) : Consumer<UserProfile> {
        override fun accept(profile: UserProfile) {
            // The profile is cached before syncUserInfo runs. The sync itself depends only on the
            // stored token.
            repo.currentUser.updateProfile(profile)
            repo.syncUserInfo()
        }
    }

    /**
     * Refreshes profile data and maps the response to its success flag.
     */
    class SuccessFlagMapper(private val repo: UserRepo) : Function<ResponseEnvelope<*>, Boolean> {
        override fun apply(response: ResponseEnvelope<*>): Boolean {
            // The refresh starts whether or not the response reports success.
            repo.fetchProfileInBackground()
            return response.isSuccess
        }
    }

    /**
     * Refreshes profile data and maps the response to its success flag.
     */
    class LogoutSuccessMapper(private val repo: UserRepo) : Function<ResponseEnvelope<*>, Boolean> {
        override fun apply(response: ResponseEnvelope<*>): Boolean {
            // Like SuccessFlagMapper, this starts a profile refresh before it checks the response.
            repo.fetchProfileInBackground()
            return response.isSuccess
        }
    }

    // ── Log upload ───────────────────────────────────────────────────

    /**
     * Zip the current log file and return it.
     */
    object LogInitMapper : Function<Int, File> {
        override fun apply(ignored: Int): File {
            // The integer input is ignored. It only starts the step in a chain.
            return Logger.zipLogFile()
        }
    }

    /**
     * Uploads a zip file to the user's dated log path.
     */
    class LogUploader(
        private val repo: UserRepo,
        private val userId: String
    ) : Function<File, Observable<String>> {
        override fun apply(file: File): Observable<String> {
            // The date uses the device's default locale and time zone at upload time. Two uploads
            // by the same user on one day target the same path.
            val date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(System.currentTimeMillis())
            return repo.uploadManager.logUploader().uploadAsync(file,"log/user_${userId}/${date}.log")
        }
    }

    /**
     * Falls back to the default configs on failure.
     */
    object FallbackMapper : Function<Throwable, Configs> {
        override fun apply(t: Throwable): Configs {
            // Every error is replaced by the defaults, so the chain continues with
            // ConfigRepository.defaults() instead of failing.
            return ConfigRepository.defaults()
        }
    }

    // ── Device install ──────────────────────────────────────────────

    /**
     * Reports device install info to the server and stores the returned guest id.
     */
    class InstallFlow(private val repo: UserRepo, private val form: InstallForm) :
        Function<Configs, Observable<Boolean>> {
        override fun apply(cfg: Configs): Observable<Boolean> {
            // The incoming config is not used. The guest id is saved as the device id before true
            // is emitted, and a failed request fails the stream without saving anything.
            return repo.apiService.reportInstall(form)
                .subscribeOn(Schedulers.io())
                .map(Function { it.data })
                .map(Function {
                    repo.appPreference.setDeviceId(it.guestId)
                    true
                })
        }
    }
    // ── Tag loading ──────────────────────────────────────────────────

    /**
     * 从响应中取出标签列表。
     */
    object UserTagListExtractor : Function<ResponseEnvelope<*>, List<UserTag>> {
        override fun apply(t: ResponseEnvelope<*>): List<UserTag> {
            // The cast fails the stream if data is not a UserTagList.
            val envelope = t.data as UserTagList
            val list = envelope.list
            return list
        }
    }

    /**
     * 从响应中取出标签列表。
     */
    object TagListExtractor : Function<ResponseEnvelope<*>, List<UserTag>> {
        override fun apply(t: ResponseEnvelope<*>): List<UserTag> {
            return (t.data as UserTagList).list
        }
    }

    /** Passes the tag list through unchanged. */
    class TagListCacher(private val repo: UserRepo) : Function<List<UserTag>, List<UserTag>> {
        override fun apply(u: List<UserTag>): List<UserTag> {
            repo.currentUser
            return u
        }
    }
    object TokenDataMapper : Function<ResponseEnvelope<*>, TokenResult> {
        override fun apply(t: ResponseEnvelope<*>): TokenResult {
            return t.data as TokenResult
        }
    }

    class TokenSaveHandler(private val repo: UserRepo) : Function<TokenResult, Observable<UserProfile>> {
        override fun apply(token: TokenResult): Observable<UserProfile> {
            // 保存令牌
            repo.tokenStorage.setToken(token)
            // 有用户ID直接获取，没有则请求
            val userId = token.userId
            // The token is stored before the branch, so the fetchProfileInBackground call below
            // can read it from storage. A blank or whitespace-only userId takes the request path.
            return if (userId == null || userId.isBlank()) {
                // 请求档案
                repo.apiService.getUserProfile(AccessTokenForm(token.accessToken))
                    .subscribeOn(Schedulers.io())
                    .map(Function { it.data })
            } else {
                val profile = UserProfile()
                profile.userId = token.userId
                repo.fetchProfileInBackground()
                Observable.just(profile)
            }
        }
    }

    class ProfileSaver(private val repo: UserRepo) : Consumer<UserProfile> {
        override fun accept(profile: UserProfile) {
            // Same steps as ProfileApplier: cache the profile, then sync device info using the
            // stored token.
            repo.currentUser.updateProfile(profile)
            repo.syncUserInfo()
        }
    }
    object SuccessPredicate : Predicate<ResponseEnvelope<*>> {
        override fun test(t: ResponseEnvelope<*>): Boolean {
            // Keeps only responses whose envelope reports success.
            return t.isSuccess
        }
    }
    object TokenResultExtractor : Function<ResponseEnvelope<*>, TokenResult> {
        override fun apply(t: ResponseEnvelope<*>): TokenResult {
            // This is the extractor used by login, thirdPartyLogin and thirdLoginBind. If data is
            // not a TokenResult the cast throws and the login stream fails.
            return t.data as TokenResult
        }
    }
    class TokenBindHandler(private val repo: UserRepo) : Function<TokenResult, Observable<TokenResult>> {
        override fun apply(token: TokenResult): Observable<TokenResult> {
            // 没绑定
            if (token.bind == 0) {
                // An unbound token skips storing, syncing and loading the profile. The caller can
                // check bind on the returned token.
                return Observable.just(token)
            }
            // The token must be stored before syncUserInfo, because that method checks isLoggedIn
            // and reads the access token from storage, not from this token.
            repo.tokenStorage.setToken(token)
            repo.syncUserInfo()
            // 有用户ID直接获取，没有则请求
            val userId = token.userId
            // A null or blank userId requests the full profile with this token's access token.
            val userProfileH = if (userId == null || userId.isBlank()) {
                // 请求档案
                repo.apiService.getUserProfile(AccessTokenForm(token.accessToken))
                    .map(Function { it.data })
            } else {
                val profile = UserProfile()
                profile.userId = token.userId
                // The full profile is fetched only after this bare one is set below, so the bare one
                // never replaces the fetched one.
                Observable.just(profile).doOnComplete(Action { repo.fetchProfileInBackground() })
            }
            // The profile is cached before the token reaches the caller. If the profile request
            // fails, the token stays stored but the caller receives the error.
            return userProfileH.map(Function {
                repo.currentUser.updateProfile(it)
                token
            })
        }
    }

    companion object

    /** The signed-in user's cached profile. */
    fun getUserProfile(): UserProfile = currentUser.getUserProfile()
}
