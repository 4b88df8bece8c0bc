/*
 * Builds and wires the app's object graph by hand. App-wide services, APIs and repositories are
 * created lazily on first get() and kept by single(). View models are mapped by class to providers
 * that build a fresh instance each time, and every injected activity, fragment and service goes
 * through one injectMembers routine. Setup runs builder(), seedInstance and build, and then
 * inject(App) installs a dispatching injector and the initializer manager. Because repositories
 * are kept as singletons, any state one holds, such as TaskRepository's refreshSignal, is shared
 * by every screen that receives it.
 */
package com.evneren.flash.di

import android.content.Context
import android.content.SharedPreferences
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import com.cyvario.app.base.BaseDialogFragment
import com.cyvario.app.base.BaseFragment
import com.cyvario.app.base.InjectableActivity
import com.cyvario.app.init.CompositeAppInitializer
import com.cyvario.data_sdk.api.ProfileStorage
import com.cyvario.data_sdk.api.UserProfileRepository
import com.cyvario.data_sdk.network.TokenStore
import com.cyvario.viewmodel.factory.MapViewModelFactory
import com.evneren.flash.App
import com.evneren.flash.config.AppDirectoriesFactory
import com.evneren.flash.config.AppDirectories
import com.evneren.flash.config.AppInitializer
import com.evneren.flash.config.AppPreferencesImpl
import com.evneren.flash.config.BiInitializerFactory
import com.evneren.flash.config.AppSettings
import com.evneren.flash.config.BiInitializer
import com.evneren.flash.config.BuglyInitializer
import com.evneren.flash.config.DatabaseInitializer
import com.evneren.flash.config.DebugPreference
import com.evneren.flash.config.BuglyInitializerFactory
import com.evneren.flash.config.HttpClientProvider
import com.evneren.flash.config.NoOpAppInitializer
import com.evneren.flash.config.DebugPreferenceFactory
import com.evneren.flash.config.DatabaseInitializerFactory
import com.evneren.flash.data.api.CommentApi
import com.evneren.flash.data.api.ContentApi
import com.evneren.flash.data.api.LiveApi
import com.evneren.flash.data.api.UserApi
import com.evneren.flash.data.repository.AbTestRepository
import com.evneren.flash.data.repository.AbTestRepositoryFactory
import com.evneren.flash.data.repository.ChannelRewardConfig
import com.evneren.flash.data.repository.ConfigRepository
import com.evneren.flash.data.repository.FeedRepositoryFactory
import com.evneren.flash.data.repository.EmojiRepository
import com.evneren.flash.data.repository.FeedCateRepository
import com.evneren.flash.data.repository.FeedRepository
import com.evneren.flash.data.repository.ChannelRewardConfigFactory
import com.evneren.flash.data.repository.EmojiRepositoryFactory
import com.evneren.flash.data.repository.UserRepoFactory
import com.evneren.flash.data.repository.ConfigRepositoryFactory
import com.evneren.flash.data.repository.FeedCateRepositoryFactory
import com.evneren.flash.data.repository.UserRepo
import com.evneren.flash.data.upload.UploaderProvider
import com.evneren.flash.ui.splash.LauncherActivity
import com.evneren.flash.ui.login.LoginActivity
import com.evneren.flash.ui.login.VerifyCodeViewModelFactory
import com.evneren.flash.ui.login.LoginViewModel
import com.evneren.flash.ui.login.LoginViewModelFactory
import com.evneren.flash.ui.login.VerifyCodeActivity
import com.evneren.flash.ui.login.VerifyCodeViewModel
import com.evneren.flash.ui.splash.LauncherViewModel
import com.evneren.flash.ui.splash.LauncherViewModelFactory
import com.evneren.flash.ui.base.BaseActivity
import com.evneren.flash.ui.base.ViewModelFragment
import com.evneren.flash.ui.base.ViewModelSupportFragment
import com.google.gson.Gson
import dagger.android.AndroidInjector
import dagger.android.DaggerApplication_MembersInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.DispatchingAndroidInjector_Factory
import dagger.internal.DoubleCheck
import javax.inject.Provider
import com.evneren.flash.data.api.ActivityApi
import com.evneren.flash.data.repository.AdRepository
import com.evneren.flash.data.repository.BannerRepository
import com.evneren.flash.data.repository.TaskRepositoryFactory
import com.evneren.flash.data.repository.BannerRepositoryFactory
import com.evneren.flash.data.repository.UnreadRepositoryFactory
import com.evneren.flash.data.repository.AdRepositoryFactory
import com.evneren.flash.data.repository.TaskRepository
import com.evneren.flash.data.repository.UnreadRepository
import com.evneren.flash.ui.home.FeedCateFragment
import com.evneren.flash.ui.home.FeedListFragment
import com.evneren.flash.ui.home.FeedListViewModel
import com.evneren.flash.ui.home.FeedViewModel
import com.evneren.flash.ui.home.HomeActivity
import com.evneren.flash.ui.home.FeedListViewModelFactory
import com.evneren.flash.ui.home.FeedViewModelFactory
import com.evneren.flash.ui.home.HomeViewModel
import com.evneren.flash.ui.home.HomeViewModelFactory
import com.evneren.flash.ui.home.dialog.ActiveDialogFragment
import com.evneren.flash.ui.home.dialog.ActivityDialogViewModel
import com.evneren.flash.ui.home.dialog.RewardDialogViewModelFactory
import com.evneren.flash.ui.home.dialog.ActivityDialogViewModelFactory
import com.evneren.flash.ui.home.dialog.RankRewardViewModelFactory
import com.evneren.flash.ui.home.dialog.RankRewardDialogFragment
import com.evneren.flash.ui.home.dialog.RankRewardViewModel
import com.evneren.flash.ui.home.dialog.RewardDialogFragment
import com.evneren.flash.ui.home.dialog.RewardDialogViewModel
import com.evneren.flash.data.api.CreationApi
import com.evneren.flash.data.repository.CreationRepository
import com.evneren.flash.data.repository.CreationTemplateRepository
import com.evneren.flash.data.repository.CreationTemplateRepositoryFactory
import com.evneren.flash.data.repository.CreationRepositoryFactory
import com.evneren.flash.data.upload.DownloaderProvider
import com.evneren.flash.ui.creation.publish.PublishActivity
import com.evneren.flash.ui.creation.editor.AudioEditFragment
import com.evneren.flash.ui.creation.editor.AudioRecordFragment
import com.evneren.flash.ui.creation.editor.ComicEditorFragment
import com.evneren.flash.ui.creation.editor.EditorActivity
import com.evneren.flash.ui.creation.editor.EditorViewModelFactory
import com.evneren.flash.ui.creation.editor.EditorViewModel
import com.evneren.flash.ui.creation.publish.PublishViewModel
import com.evneren.flash.ui.creation.publish.PublishViewModelFactory
import com.evneren.flash.ui.creation.gallery.GalleryActivity
import com.evneren.flash.ui.creation.gallery.GalleryFactory
import com.evneren.flash.ui.creation.gallery.GalleryViewModel
import com.evneren.flash.ui.creation.gallery.PhotoSelectorFragment
import com.evneren.flash.ui.creation.res.PermissionFragment
import com.evneren.flash.ui.creation.res.PermissionViewModel
import com.evneren.flash.ui.creation.res.ResSelectorActivity
import com.evneren.flash.ui.creation.res.ResSelectorViewModel
import com.evneren.flash.ui.creation.res.ResSelectorViewModelFactory
import com.evneren.flash.ui.creation.res.TakeVideoFragment
import com.evneren.flash.data.repository.ImageShareRepository
import com.evneren.flash.ui.read.shareimage.ShareImageActivity
import com.evneren.flash.ui.read.shareimage.ShareImageViewModelFactory
import com.evneren.flash.ui.read.shareimage.ShareImageViewModel
import com.evneren.flash.data.api.ClaimApi
import com.evneren.flash.data.repository.ReportRepoFactory
import com.evneren.flash.data.repository.ClaimRepo
import com.evneren.flash.data.repository.FeedbackRepository
import com.evneren.flash.data.repository.ReportRepo
import com.evneren.flash.data.repository.FeedbackRepositoryFactory
import com.evneren.flash.data.repository.ClaimRepoFactory
import com.evneren.flash.ui.claim.ClaimDetailActivity
import com.evneren.flash.ui.claim.ClaimRecordListViewModelFactory
import com.evneren.flash.ui.claim.ClaimRecordActivity
import com.evneren.flash.ui.claim.ClaimRecordViewModel
import com.evneren.flash.ui.claim.ClaimRecordListViewModel
import com.evneren.flash.ui.claim.ClaimRecordViewModelFactory
import com.evneren.flash.ui.feedback.FeedbackActivity
import com.evneren.flash.ui.feedback.FeedbackDialogFragment
import com.evneren.flash.ui.feedback.FeedbackViewModelFactory
import com.evneren.flash.ui.feedback.FeedbackViewModel
import com.evneren.flash.ui.report.ReportActivity
import com.evneren.flash.ui.report.ReportViewModelFactory
import com.evneren.flash.ui.report.ReportViewModel
import com.evneren.flash.data.api.SilverApi
import com.evneren.flash.data.api.UserSpaceApi
import com.evneren.flash.data.repository.ChargeRepository
import com.evneren.flash.data.repository.ChargeRepositoryFactory
import com.evneren.flash.data.repository.UserSpaceRepositoryFactory
import com.evneren.flash.data.repository.UserRelationRepoFactory
import com.evneren.flash.data.repository.UserRelationRepo
import com.evneren.flash.data.repository.UserSpaceRepository
import com.evneren.flash.ui.home.HomeUserSpaceFragment
import com.evneren.flash.ui.profile.AvatarViewModel
import com.evneren.flash.ui.profile.AvatarViewModelFactory
import com.evneren.flash.ui.userspace.LemonFeedViewModel
import com.evneren.flash.ui.userspace.LemonTabFragment
import com.evneren.flash.ui.userspace.UserSpaceActivity
import com.evneren.flash.ui.userspace.UserSpaceFragment
import com.evneren.flash.ui.userspace.UserSpaceWorksViewModelFactory
import com.evneren.flash.ui.userspace.LemonFeedViewModelFactory
import com.evneren.flash.ui.userspace.UserSpaceViewModel
import com.evneren.flash.ui.userspace.UserSpaceWorksViewModel
import com.evneren.flash.ui.userspace.UserSpaceViewModelFactory
import com.evneren.flash.ui.userspace.UserSpaceWorksFragment
import com.evneren.flash.ui.userspace.UserWorksViewModel
import com.evneren.flash.ui.userspace.WalletViewModel
import com.evneren.flash.ui.relation.FansListFragment
import com.evneren.flash.ui.relation.FollowListViewModel
import com.evneren.flash.ui.relation.RelationFollowListFragment
import com.evneren.flash.ui.relation.RelationViewModelFactory
import com.evneren.flash.ui.relation.FollowListViewModelFactory
import com.evneren.flash.ui.relation.RelationViewModel
import com.evneren.flash.ui.relation.RelationshipActivity
import com.evneren.flash.ui.profile.tag.TagEditViewModel
import com.evneren.flash.ui.profile.tag.TagSettingActivity
import com.evneren.flash.ui.profile.tag.TagEditViewModelFactory
import com.evneren.flash.ui.user.UserInfoDialog
import com.evneren.flash.ui.user.UserViewModelFactory

import com.evneren.flash.data.api.LocationApi
import com.evneren.flash.data.repository.LiveRepository
import com.evneren.flash.ui.advertisement.RewardVideoViewModelFactory
import com.evneren.flash.ui.advertisement.RewardVideoActivity
import com.evneren.flash.ui.advertisement.RewardVideoViewModel
import com.evneren.flash.ui.live.IMMessageManager
import com.evneren.flash.ui.live.common.LiveMessageListFragment
import com.evneren.flash.ui.live.guest.ChargeDialogFragment
import com.evneren.flash.ui.live.guest.GiftSendDialogFragment
import com.evneren.flash.ui.live.guest.LiveGiftViewModelFactory
import com.evneren.flash.ui.live.guest.LiveGuestViewModelFactory
import com.evneren.flash.ui.live.guest.LiveChargeViewModelFactory
import com.evneren.flash.ui.live.guest.LiveChargeViewModel
import com.evneren.flash.ui.live.guest.LiveGiftViewModel
import com.evneren.flash.ui.live.guest.LiveGuestActivity
import com.evneren.flash.ui.live.guest.LiveGuestViewModel
import com.evneren.flash.ui.web.WebApiRegistry
import com.evneren.flash.ui.web.WebViewActivity
import com.evneren.flash.ui.web.WebViewFragment
import com.evneren.flash.data.repository.RecommendRepo
import com.evneren.flash.data.repository.RecommendRepoFactory
import com.evneren.flash.ui.read.v3.ReadRecViewModel
import com.evneren.flash.data.repository.CommentRepo
import com.evneren.flash.data.repository.FeedbackApiHolder
import com.evneren.flash.data.repository.CommentRepoFactory
import com.evneren.flash.data.repository.FeedbackApiHolderFactory
import com.evneren.flash.data.repository.VoteRepositoryFactory
import com.evneren.flash.data.repository.VoteRepository
import com.evneren.flash.ui.read.CommentViewModel
import com.evneren.flash.ui.read.FeedLemonViewModel
import com.evneren.flash.ui.read.ReadActivity
import com.evneren.flash.ui.read.FeedLemonViewModelFactory
import com.evneren.flash.ui.read.ReadViewModelFactory
import com.evneren.flash.ui.read.ReadViewModel
import com.evneren.flash.ui.read.CommentViewModelFactory
import com.evneren.flash.ui.read.v3.ReadRecViewModelFactory
import com.evneren.flash.ui.read.v3.V3ReadActivity
import com.evneren.flash.ui.share.AppShareActivity
import com.evneren.flash.ui.share.ShareDialogFragment
import com.evneren.flash.ui.share.ShareViewModel
import com.evneren.flash.ui.share.ShareViewModelFactory
import com.evneren.flash.ui.sso.AuthActivity
import com.evneren.flash.ui.sso.AuthViewModel
import com.evneren.flash.ui.sso.AuthViewModelFactory
import com.evneren.flash.ui.debug.DebugActivity
import com.evneren.flash.data.api.EmojiDubApi
import com.evneren.flash.data.repository.DubRepository
import com.evneren.flash.data.repository.DubResultRepository
import com.evneren.flash.data.repository.DubResultRepositoryFactory
import com.evneren.flash.data.repository.DubRepositoryFactory
import com.evneren.flash.ui.emojidub.DubGameActivity
import com.evneren.flash.ui.emojidub.DubGameFragment
import com.evneren.flash.ui.emojidub.DubGameViewModelFactory
import com.evneren.flash.ui.emojidub.DubGameViewModel
import com.evneren.flash.ui.emojidub.video.DubGameService
import com.evneren.flash.ui.emojidub.video.DubJobService
import com.evneren.flash.ui.emojidub.video.DubVideoCreator
import com.evneren.flash.ui.emojidub.video.DubVideoCreatorFactory
/**
 * The app's component, written by hand as Dagger would generate it (no annotation processor runs):
 * app-wide singletons from the hand-written factories, the view models' map, and one injector for
 * each activity, fragment and service that is injected.
 */
class DaggerAppComponent private constructor(private val app: App) : AndroidInjector<App> {

    /**
     * Follows the AndroidInjector.Builder contract, where create(instance) calls seedInstance and
     * then build. Calling build() without seeding reads the lateinit app and throws
     * UninitializedPropertyAccessException, and seeding again before build replaces the App.
     */
    class Builder : AndroidInjector.Builder<App>() {
        private lateinit var app: App
        override fun seedInstance(instance: App) { app = instance }
        override fun build(): AndroidInjector<App> = DaggerAppComponent(app)
    }

    /**
     * Property initializers run top to bottom, so a provider must be declared below every provider
     * it is handed; one passed from further down would still be null when captured. Lambdas such
     * as those of webApiRegistry and appPreferences read their providers only when get() runs, so
     * this order does not bind them. This one AppModule is handed to every module-based provider.
     */
    private val module = AppModule()
    /**
     * The constructor has already stored app when this runs. The lambda reads it on the first
     * get(), and single() keeps the Context that AppContextProvider returns for the component's
     * whole life.
     */
    private val context: Provider<Context> = single(AppContextProvider(module, Provider { app }))
    private val gson: Provider<Gson> = single(GsonProvider(module))
    private val sharedPreferences: Provider<SharedPreferences> = single(ProvideSharedPreferencesFactory(module, context))
    /**
     * SharedPreferences, the token store and profile storage each derive from the one memoized
     * Context, so every repository handed tokenStore reads and writes the same TokenStore object.
     */
    private val tokenStore: Provider<TokenStore> = single(ProvideTokenStorageFactory(module, context))
    private val profileStorage: Provider<ProfileStorage> = single(ProvideProfileStorageFactory(module, context))
    /**
     * The first get() of currentUser also creates profileStorage and gson if nothing has asked for
     * them yet, since the laziness runs down the chain. DoubleCheck's lock keeps two concurrent
     * first calls from building two objects.
     */
    private val currentUser: Provider<UserProfileRepository> = single(UserProfileRepositoryProvider(module, profileStorage, gson))
    private val httpClientProvider: Provider<HttpClientProvider> = single(ProvideHttpClientProviderFactory(module))
    /** One preferences object serves as AppSettings and as AppPreferencesImpl. */
    private val appSettings: Provider<AppSettings> = single(AppSettingsProvider(module, context))
    /**
     * Not wrapped in single(): each get() asks the memoized appSettings again and casts it. So
     * appPreferences and appSettings keep returning the same object, created when either is first
     * used.
     */
    private val appPreferences: Provider<AppPreferencesImpl> = Provider { appSettings.get() as AppPreferencesImpl }
    private val debugPreference: Provider<DebugPreference> = single(DebugPreferenceFactory(context))
    private val appDirectories: Provider<AppDirectories> = single(AppDirectoriesFactory.getInstance())

    /**
     * single() keeps the first UserApi that UserApiProvider returns. The user, unread, banner,
     * feedback, report and relation repositories and the uploader all share it.
     */
    private val userApi: Provider<UserApi> = single(UserApiProvider(module))
    private val contentApi: Provider<ContentApi> = single(ContentApiProvider(module))
    /**
     * Built from userApi and tokenStore, so those two must be declared above it. The resulting
     * UploaderProvider is shared by the creation, live, dub, avatar, claim and web code.
     */
    private val uploaderProvider: Provider<UploaderProvider> = single(ProvideUploaderProviderFactory(module, userApi, tokenStore))

    /**
     * Reads appPreferences, which resolves to the memoized settings object, so configuration
     * shares its preferences with every other appPreferences user.
     */
    private val configRepository: Provider<ConfigRepository> = single(ConfigRepositoryFactory(appPreferences, gson))
    private val abTestRepository: Provider<AbTestRepository> = single(AbTestRepositoryFactory(contentApi, currentUser, appPreferences))
    /**
     * This one FeedRepository is later handed to the creation, recommendation and image-share
     * repositories and to several view models. Whatever it holds is therefore seen by the reading,
     * home and creation screens alike.
     */
    private val feedRepository: Provider<FeedRepository> = single(FeedRepositoryFactory(contentApi, tokenStore, appPreferences, appDirectories, context))
    /**
     * Takes abTestRepository rather than its inputs, so A/B results come from the same object that
     * the feed list, user space and reading view models use.
     */
    private val feedCateRepository: Provider<FeedCateRepository> = single(FeedCateRepositoryFactory(contentApi, appDirectories, gson, abTestRepository, sharedPreferences))
    /**
     * This inline single() makes its own CommentApi memo, separate from the one made for
     * commentRepo, so CommentApiProvider.get() can run once for each. Whether both calls yield one
     * object is up to ServiceLocator.
     */
    private val emojiRepository: Provider<EmojiRepository> = single(EmojiRepositoryFactory.create(single<CommentApi>(CommentApiProvider(module)), context))
    private val channelRewardConfig: Provider<ChannelRewardConfig> = single(ChannelRewardConfigFactory(appPreferences))
    /**
     * userRepo depends on configRepository, appSettings and uploaderProvider, all declared above.
     * Its inline LiveApi memo is distinct from the one liveRepository gets, so LiveApiProvider may
     * run twice. userRelationRepo and most view models then share this one UserRepo.
     */
    private val userRepo: Provider<UserRepo> = single(UserRepoFactory(userApi, currentUser, tokenStore, appSettings, configRepository,
        single<LiveApi>(LiveApiProvider(module)), uploaderProvider, context))
    /**
     * TaskRepositoryFactory makes a new repository on every get(), so single() is what makes one
     * TaskRepository app-wide. Its refreshSignal is therefore shared: a true pushed by any holder,
     * such as the reward dialog, rank reward, activity dialog or either ReadRec view model, starts
     * a new load in every live observeCopperActAlerts subscription.
     */
    private val taskRepository: Provider<TaskRepository> = single(TaskRepositoryFactory(single<ActivityApi>(ProvideActivityApiFactory(module)), tokenStore, context))
    /**
     * One UnreadRepository serves the feed, user space, withdraw and wallet view models. It holds
     * no cache, so each observeUnread subscription still sends its own request.
     */
    private val unreadRepository: Provider<UnreadRepository> = single(UnreadRepositoryFactory(userApi, tokenStore))
    private val bannerRepository: Provider<BannerRepository> = single(BannerRepositoryFactory(userApi))
    private val adRepository: Provider<AdRepository> = single(AdRepositoryFactory(context, currentUser))
    private val creationApi: Provider<CreationApi> = single(CreationApiProvider(module))
    /**
     * creationRepository needs feedRepository and uploaderProvider declared above it. Its inline
     * DownloaderProvider memo is not shared with the one liveRepository gets, so each repository
     * may get its own downloader.
     */
    private val creationRepository: Provider<CreationRepository> = single(CreationRepositoryFactory(uploaderProvider, single<DownloaderProvider>(ProvideDownloaderProviderFactory(module)), creationApi, tokenStore, appDirectories, currentUser, feedRepository, contentApi))
    private val creationTemplateRepository: Provider<CreationTemplateRepository> = single(CreationTemplateRepositoryFactory(creationApi))
    private val feedbackRepository: Provider<FeedbackRepository> = single(FeedbackRepositoryFactory(userApi, tokenStore))
    private val reportRepo: Provider<ReportRepo> = single(ReportRepoFactory(userApi, tokenStore))
    private val claimRepo: Provider<ClaimRepo> = single(ClaimRepoFactory(single<ClaimApi>(ClaimApiProvider(module))))
    /**
     * Takes its own LiveApi, LocationApi and DownloaderProvider memos, created inline. Of its
     * inputs, only userApi, currentUser, tokenStore, uploaderProvider and appDirectories are the
     * shared singletons.
     */
    private val liveRepository: Provider<LiveRepository> = single(com.evneren.flash.data.repository.LiveRepositoryFactory(single<LiveApi>(LiveApiProvider(module)),
        single<LocationApi>(LocationApiProvider(module)), userApi, currentUser, tokenStore, single<DownloaderProvider>(ProvideDownloaderProviderFactory(module)), uploaderProvider, appDirectories))
    /**
     * Built from the memoized liveRepository and kept itself, so webApiRegistry and
     * DubGameViewModel share one IMMessageManager.UserSigProvider.
     */
    private val userSigProvider: Provider<IMMessageManager.UserSigProvider> = single(ProvideUserSigProviderFactory(module, liveRepository))
    /**
     * No single() here: every get() builds a new WebApiRegistry from the current singletons.
     * injectMembers calls get() once for a WebViewActivity and once for a WebViewFragment, so a
     * web activity and its web fragment hold different registries that wrap the same services.
     */
    private val webApiRegistry: Provider<WebApiRegistry> = Provider { WebApiRegistry(appPreferences.get(), currentUser.get(), tokenStore.get(), uploaderProvider.get(), userSigProvider.get(), userRepo.get()) }
    private val userSpaceRepository: Provider<UserSpaceRepository> = single(UserSpaceRepositoryFactory(single<UserSpaceApi>(ProvideUserSpaceApiFactory(module)), context))
    /**
     * Takes the memoized userRepo, so the relation, live guest and reading view models see the
     * same user data object as the rest of the app.
     */
    private val userRelationRepo: Provider<UserRelationRepo> = single(UserRelationRepoFactory(userApi, tokenStore, currentUser, userRepo))
    private val chargeRepository: Provider<ChargeRepository> = single(ChargeRepositoryFactory(single<SilverApi>(SilverApiProvider(module)), tokenStore))

    /**
     * Built on appSettings rather than appPreferences. Both resolve to one object, so the choice
     * changes only the declared type that is passed in.
     */
    private val imageShareRepository: Provider<ImageShareRepository> = single(com.evneren.flash.data.repository.ImageShareRepositoryFactory(context, appSettings, appDirectories))
    private val recommendRepo: Provider<RecommendRepo> = single(RecommendRepoFactory(contentApi, appPreferences, tokenStore, feedRepository))
    /**
     * The dub chain must keep this order: emojiDubApi feeds dubResultRepository, which feeds
     * dubVideoCreator, which feeds dubRepository. dubVideoCreator also needs creationRepository,
     * so it sits below that too. The one creator is shared by dubRepository, DubGameService and
     * DubJobService.
     */
    private val emojiDubApi: Provider<EmojiDubApi> = single(EmojiDubApiProvider(module))
    private val dubResultRepository: Provider<DubResultRepository> = single(DubResultRepositoryFactory(emojiDubApi, currentUser))
    private val dubVideoCreator: Provider<DubVideoCreator> = single(DubVideoCreatorFactory(context, dubResultRepository, appDirectories, uploaderProvider, creationRepository, currentUser))
    private val dubRepository: Provider<DubRepository> = single(DubRepositoryFactory(context, emojiDubApi, tokenStore, currentUser, dubVideoCreator))

    /**
     * A second CommentApi memo, separate from the one emojiRepository got, so comments and emoji
     * each trigger their own CommentApiProvider.get().
     */
    private val commentRepo: Provider<CommentRepo> = single(CommentRepoFactory(single<CommentApi>(CommentApiProvider(module)), tokenStore, appPreferences, context))
    /**
     * VoteRepositoryFactory builds a new instance on each get(). single() turns that into one
     * VoteRepository shared by both ReadViewModel variants.
     */
    private val voteRepository: Provider<VoteRepository> = single(VoteRepositoryFactory(contentApi, tokenStore, currentUser))
    private val feedbackApiHolder: Provider<FeedbackApiHolder> = single(FeedbackApiHolderFactory(userApi, tokenStore))
    /**
     * inject(App) is the only reader of appInitializer, so single() runs this lambda once, during
     * that call. The Bugly, Bi and Database initializer factories are called with get() directly
     * and their results cast, so each initializer exists only inside this one
     * CompositeAppInitializer. A factory that returned another type would fail the cast with
     * ClassCastException at that first get().
     */
    private val appInitializer: Provider<CompositeAppInitializer> = single(Provider {
        CoreConfigProvider.provideCoreConfig(
            BuglyInitializerFactory(currentUser, appPreferences).get() as BuglyInitializer,
            AppInitializer(appPreferences.get(), debugPreference.get(), tokenStore.get(), currentUser.get(), httpClientProvider.get()),
            NoOpAppInitializer(), appDirectories.get(),
            BiInitializerFactory(currentUser, tokenStore, appPreferences, httpClientProvider).get() as BiInitializer,
            DatabaseInitializerFactory.getInstance().get() as DatabaseInitializer)
    })

    /**
     * Maps each view model class to a provider without DoubleCheck, so every lookup builds a new
     * view model from the shared repositories. Classes with equal simple names from different
     * packages are separate keys, such as the two ReadViewModel, ReadRecViewModel and
     * UserSpaceViewModel types. If one class appeared twice, linkedMapOf would keep its first
     * position but the last provider.
     */
    private val viewModels: Map<Class<out ViewModel?>?, Provider<ViewModel?>> = linkedMapOf(
        LauncherViewModel::class.java to viewModel(LauncherViewModelFactory(userRepo, feedRepository, configRepository, emojiRepository,
            feedCateRepository, channelRewardConfig, context, appDirectories, httpClientProvider)),
        LoginViewModel::class.java to viewModel(LoginViewModelFactory(userRepo, currentUser, tokenStore, context)),
        VerifyCodeViewModel::class.java to viewModel(VerifyCodeViewModelFactory(userRepo, context)),
        HomeViewModel::class.java to viewModel(HomeViewModelFactory(currentUser, tokenStore, appPreferences, userRepo, channelRewardConfig, context)),
        FeedViewModel::class.java to viewModel(FeedViewModelFactory(feedCateRepository, currentUser, userRepo, unreadRepository)),
        FeedListViewModel::class.java to viewModel(FeedListViewModelFactory(feedRepository, userRepo, feedCateRepository, abTestRepository, adRepository, context, bannerRepository, creationRepository)),
        RewardDialogViewModel::class.java to viewModel(RewardDialogViewModelFactory(taskRepository, userRepo, context, currentUser)),
        RankRewardViewModel::class.java to viewModel(RankRewardViewModelFactory(taskRepository, userRepo)),
        ActivityDialogViewModel::class.java to viewModel(ActivityDialogViewModelFactory(taskRepository)),
        PublishViewModel::class.java to viewModel(PublishViewModelFactory(creationRepository, userRepo, context)),
        EditorViewModel::class.java to viewModel(EditorViewModelFactory(context, creationRepository, creationTemplateRepository)),
        ResSelectorViewModel::class.java to viewModel(ResSelectorViewModelFactory(context, creationRepository, creationTemplateRepository, feedRepository, appDirectories, currentUser)),
        PermissionViewModel::class.java to viewModel(Provider { PermissionViewModel() }),
        com.evneren.flash.ui.creation.res.ResourceViewModel::class.java to viewModel(Provider { com.evneren.flash.ui.creation.res.ResourceViewModel(creationTemplateRepository.get()) }),
        GalleryViewModel::class.java to viewModel(GalleryFactory.create(context, creationRepository)),
        FeedbackViewModel::class.java to viewModel(FeedbackViewModelFactory.create(userRepo, feedbackRepository, currentUser, appPreferences, context)),
        com.evneren.flash.ui.feedback.FeedbackReplyViewModel::class.java to viewModel(Provider { com.evneren.flash.ui.feedback.FeedbackReplyViewModel(feedbackRepository.get()) }),
        ReportViewModel::class.java to viewModel(ReportViewModelFactory(reportRepo)),
        ClaimRecordListViewModel::class.java to viewModel(ClaimRecordListViewModelFactory.create(claimRepo)),
        ClaimRecordViewModel::class.java to viewModel(ClaimRecordViewModelFactory.create(claimRepo)),
        RewardVideoViewModel::class.java to viewModel(RewardVideoViewModelFactory(adRepository, sharedPreferences)),
        UserSpaceViewModel::class.java to viewModel(UserSpaceViewModelFactory.create(userRepo, userSpaceRepository, currentUser, userRelationRepo, chargeRepository, bannerRepository, context, unreadRepository, abTestRepository)),
        UserSpaceWorksViewModel::class.java to viewModel(UserSpaceWorksViewModelFactory.create(userSpaceRepository, creationRepository)),
        UserWorksViewModel::class.java to viewModel(Provider { UserWorksViewModel(userSpaceRepository.get(), creationRepository.get(), currentUser.get()) }),
        LemonFeedViewModel::class.java to viewModel(LemonFeedViewModelFactory.create(userSpaceRepository)),
        AvatarViewModel::class.java to viewModel(AvatarViewModelFactory.create(userRepo, currentUser, uploaderProvider)),
        com.evneren.flash.ui.profile.ProfileEditViewModel::class.java to viewModel(com.evneren.flash.ui.profile.ProfileEditViewModelFactory(currentUser, userRepo)),
        com.evneren.flash.ui.claim.ClaimViewModel::class.java to viewModel(com.evneren.flash.ui.claim.ClaimViewModelFactory.create(claimRepo, uploaderProvider, currentUser)),
        com.evneren.flash.ui.iodetal.WithdrawViewModel::class.java to viewModel(com.evneren.flash.ui.iodetal.WithdrawViewModelFactory(userSpaceRepository, userRepo, currentUser, unreadRepository)),
        com.evneren.flash.ui.iodetal.IoRecordViewModel::class.java to viewModel(com.evneren.flash.ui.iodetal.IoRecordViewModelFactory(userSpaceRepository)),
        WalletViewModel::class.java to viewModel(Provider { WalletViewModel(userRepo.get(), currentUser.get(), unreadRepository.get()) }),
        RelationViewModel::class.java to viewModel(RelationViewModelFactory(userRelationRepo, userRepo, currentUser)),
        FollowListViewModel::class.java to viewModel(FollowListViewModelFactory(userRelationRepo, userRepo, currentUser)),
        TagEditViewModel::class.java to viewModel(TagEditViewModelFactory(userRepo)),
        com.evneren.flash.ui.user.UserSpaceViewModel::class.java to viewModel(UserViewModelFactory(userRepo, userSpaceRepository, userRelationRepo, currentUser)),
        ShareImageViewModel::class.java to viewModel(ShareImageViewModelFactory(feedRepository, imageShareRepository)),
        com.evneren.flash.ui.read.ad.AdDrawViewModel::class.java to viewModel(com.evneren.flash.ui.read.ad.AdDrawViewModelFactory.create(adRepository, context)),
        ReadRecViewModel::class.java to viewModel(ReadRecViewModelFactory(recommendRepo, userSpaceRepository, userRepo, sharedPreferences,
            imageShareRepository, creationRepository, taskRepository, context, appDirectories, feedRepository, abTestRepository)),
        com.evneren.flash.ui.read.v3.ReadViewModel::class.java to viewModel(com.evneren.flash.ui.read.v3.ReadV3ViewModelFactory(feedRepository, userRepo, currentUser,
            context, userRelationRepo, appPreferences, claimRepo, sharedPreferences, voteRepository)),
        ShareViewModel::class.java to viewModel(ShareViewModelFactory.create(context, feedRepository, appPreferences, userRepo, currentUser, creationRepository, claimRepo)),
        AuthViewModel::class.java to viewModel(AuthViewModelFactory(context, currentUser)),
        DubGameViewModel::class.java to viewModel(DubGameViewModelFactory(context, currentUser, dubRepository, userSigProvider, appDirectories, uploaderProvider)),
        com.evneren.flash.ui.live.host.create.LiveCreateViewModel::class.java to viewModel(com.evneren.flash.ui.live.host.create.LiveCreateViewModel_Factory(context, liveRepository, uploaderProvider, currentUser, userRepo, sharedPreferences, appDirectories)),
        com.evneren.flash.ui.live.host.LiveHostRoomViewModel::class.java to viewModel(com.evneren.flash.ui.live.host.LiveHostRoomViewModelFactory(liveRepository, currentUser, context, appDirectories, sharedPreferences)),
        com.evneren.flash.ui.live.host.LiveHostViewModel::class.java to viewModel(com.evneren.flash.ui.live.host.LiveHostViewModelFactory(liveRepository)),
        LiveGuestViewModel::class.java to viewModel(LiveGuestViewModelFactory(liveRepository, currentUser, emojiRepository, userRelationRepo, userRepo, chargeRepository, context)),
        LiveGiftViewModel::class.java to viewModel(LiveGiftViewModelFactory(liveRepository, userRepo, bannerRepository, context)),
        LiveChargeViewModel::class.java to viewModel(LiveChargeViewModelFactory.create(context, chargeRepository, bannerRepository, userRepo, sharedPreferences)),
        com.evneren.flash.ui.read.ReadRecViewModel::class.java to viewModel(com.evneren.flash.ui.read.ReadRecViewModelFactory(recommendRepo, userSpaceRepository, userRepo, sharedPreferences,
            imageShareRepository, creationRepository, taskRepository, context, appDirectories, abTestRepository)),
        ReadViewModel::class.java to viewModel(ReadViewModelFactory(feedRepository, userRepo, currentUser, context, userRelationRepo, appPreferences, claimRepo, sharedPreferences, voteRepository)),
        CommentViewModel::class.java to viewModel(CommentViewModelFactory.create(commentRepo, userRepo, emojiRepository, currentUser)),
        FeedLemonViewModel::class.java to viewModel(FeedLemonViewModelFactory.create(feedbackApiHolder, feedRepository, currentUser, userRepo))
    )
    /**
     * One factory over the whole map. It is handed to every BaseActivity,
     * ViewModelSupportFragment, ViewModelFragment and AuthActivity that injectMembers sees, and
     * declaration order ensures the map is complete before this runs.
     */
    private val viewModelFactory = MapViewModelFactory(viewModels)

    /** The classes that get an injector; each is injected by [injectMembers]. */
    private val injected: List<Class<*>> = listOf(
        LauncherActivity::class.java,
        LoginActivity::class.java,
        VerifyCodeActivity::class.java,
        HomeActivity::class.java, FeedCateFragment::class.java, FeedListFragment::class.java,
        RewardDialogFragment::class.java, RankRewardDialogFragment::class.java, ActiveDialogFragment::class.java,
        PublishActivity::class.java,
        EditorActivity::class.java, ComicEditorFragment::class.java, AudioEditFragment::class.java, AudioRecordFragment::class.java,
        ResSelectorActivity::class.java, PhotoSelectorFragment::class.java, TakeVideoFragment::class.java, PermissionFragment::class.java,
        com.evneren.flash.ui.creation.res.WorkSelectorFragment::class.java, com.evneren.flash.ui.creation.res.ResWorkListFragment::class.java,
        GalleryActivity::class.java,
        FeedbackActivity::class.java,
        com.evneren.flash.ui.feedback.FeedbackReplyActivity::class.java, com.evneren.flash.ui.feedback.FeedbackReplyFragment::class.java,
        ReportActivity::class.java,
        ClaimRecordActivity::class.java,
        ClaimDetailActivity::class.java,
        FeedbackDialogFragment::class.java,
        WebViewActivity::class.java, WebViewFragment::class.java, com.evneren.flash.ui.home.FeedCateWebFragment::class.java,
        RewardVideoActivity::class.java,
        HomeUserSpaceFragment::class.java,
        UserSpaceActivity::class.java,
        UserSpaceFragment::class.java,
        UserSpaceWorksFragment::class.java,
        LemonTabFragment::class.java,
        RelationshipActivity::class.java, RelationFollowListFragment::class.java, FansListFragment::class.java,
        TagSettingActivity::class.java,
        UserInfoDialog::class.java,
        ShareImageActivity::class.java,
        V3ReadActivity::class.java,
        com.evneren.flash.ui.read.v3.ReadFragment::class.java,
        com.evneren.flash.ui.read.ad.AdDrawFragment::class.java,
        AppShareActivity::class.java,
        ShareDialogFragment::class.java,
        AuthActivity::class.java,
        DebugActivity::class.java,
        DubGameActivity::class.java, DubGameFragment::class.java,
        DubGameService::class.java,
        DubJobService::class.java,
        com.evneren.flash.ui.live.host.create.LiveCreateFragment::class.java,
        com.evneren.flash.ui.live.host.create.LabelSelectDialogFragment::class.java,
        com.evneren.flash.ui.live.host.LiveHostActivity::class.java,
        com.evneren.flash.ui.live.host.LiveEndFragment::class.java,
        com.evneren.flash.ui.live.common.LiveMessageListFragment::class.java,
        com.evneren.flash.ui.profile.ProfileEditActivity::class.java,
        com.evneren.flash.ui.profile.ProfileEditFragment::class.java,
        com.evneren.flash.ui.userspace.MoreActivity::class.java,
        com.evneren.flash.ui.claim.ClaimFormActivity::class.java,
        com.evneren.flash.ui.claim.ClaimStateActivity::class.java,
        LiveGuestActivity::class.java,
        GiftSendDialogFragment::class.java,
        ChargeDialogFragment::class.java,
        com.evneren.flash.ui.iodetal.IORecordActivity::class.java,
        com.evneren.flash.ui.iodetal.IoListFragment::class.java,
        com.evneren.flash.ui.iodetal.DetailActivity::class.java,
        com.evneren.flash.ui.recharge.RechargeActivity::class.java,
        com.evneren.flash.ui.userspace.WalletFragment::class.java,
        ReadActivity::class.java,
        com.evneren.flash.ui.read.ReadFragment::class.java
    )
    /**
     * Every listed class maps to the same chain: a Provider that yields a Factory, whose injector
     * ignores the create() argument and later calls injectMembers on the instance it injects. All
     * per-class behaviour therefore lives in the type checks of injectMembers. A class missing
     * from injected has no entry, and dispatching it fails inside DispatchingAndroidInjector.
     */
    private val injectors: Map<Class<*>, Provider<AndroidInjector.Factory<*>>> =
        injected.associateWith { Provider<AndroidInjector.Factory<*>> { AndroidInjector.Factory<Any> { AndroidInjector { injectMembers(it) } } } }

    /**
     * Builds a new DispatchingAndroidInjector on every call, over the shared injectors map and an
     * empty string-keyed map. The type parameter only matches the field it is assigned to; every
     * instance dispatches the same classes.
     */
    private fun <T> dispatcher(): DispatchingAndroidInjector<T> = DispatchingAndroidInjector_Factory.newInstance(injectors, emptyMap())

    /**
     * Sets the App's android injector first, then the manager. Reading appInitializer here builds
     * the composite initializer and every singleton it pulls in, such as currentUser, tokenStore
     * and httpClientProvider, unless something built them earlier.
     */
    override fun inject(instance: App) {
        DaggerApplication_MembersInjector.injectAndroidInjector(instance, dispatcher())
        instance.manager = appInitializer.get()
    }

    private fun injectMembers(target: Any) {
        // The checks are separate ifs rather than else-ifs, so a target that matches several types
        // gets every field those types need. For example, an InjectableActivity that is also a
        // BaseActivity gets both fragment dispatchers and the view model factory. A target that
        // matches none is left untouched, with no error.
        if (target is InjectableActivity) {
            target.supportFragmentInjector = dispatcher<Fragment>()
            target.frameworkFragmentInjector = dispatcher<android.app.Fragment>()
        }
        // Each of these targets receives the one shared viewModelFactory, so the view models they
        // request come from the map built above.
        if (target is BaseActivity) target.viewModelProviderFactory = viewModelFactory
        // Child fragments of these fragments and dialogs dispatch through a fresh injector over
        // the same injectors map, so a nested fragment must also be listed in injected.
        if (target is BaseFragment) target.childFragmentInjector = dispatcher()
        if (target is BaseDialogFragment) target.childFragmentInjector = dispatcher()
        if (target is ViewModelSupportFragment) target.viewModelProviderFactory = viewModelFactory
        if (target is ViewModelFragment) target.viewModelProviderFactory = viewModelFactory
        // Each check calls webApiRegistry.get(), and that provider is not memoized, so every web
        // activity or fragment receives its own registry.
        if (target is WebViewActivity) target.webApiInjector = webApiRegistry.get()
        if (target is WebViewFragment) target.webApiInjector = webApiRegistry.get()
        // Gets the memoized FeedCateRepository directly rather than through a view model, so it
        // shares one categories object with FeedViewModel and FeedListViewModel.
        if (target is com.evneren.flash.ui.home.FeedCateWebFragment) target.feedCateRepo = feedCateRepository.get()
        if (target is TakeVideoFragment) target.fileConfig = appDirectories.get()
        if (target is AuthActivity) target.viewModelProviderFactory = viewModelFactory
        // DebugActivity receives six singletons directly, and its videoRepo field is filled from
        // liveRepository.
        if (target is DebugActivity) {
            target.feedRepo = feedRepository.get(); target.currentUser = currentUser.get(); target.debugPreference = debugPreference.get()
            target.creationRepo = creationRepository.get(); target.videoRepo = liveRepository.get(); target.userRepo = userRepo.get()
        }
        // Both services share the one DubVideoCreator that dubRepository also holds, so work
        // started from either side uses the same creator object.
        if (target is DubGameService) target.videoCreator = dubVideoCreator.get()
        if (target is DubJobService) target.videoCreator = dubVideoCreator.get()
        // MoreActivity gets three fields through three separate checks on the same type. Each
        // check runs, so all three fields are set.
        if (target is com.evneren.flash.ui.userspace.MoreActivity) target.userRepo = userRepo.get()
        if (target is com.evneren.flash.ui.userspace.MoreActivity) target.fileConfig = appDirectories.get()
        if (target is com.evneren.flash.ui.userspace.MoreActivity) target.feedbackRepo = feedbackRepository.get()
    }

    companion object {
        /**
         * Static so Java callers can start with DaggerAppComponent.builder(). Each call returns a
         * new Builder.
         */
        @JvmStatic
        fun builder(): Builder = Builder()

        /**
         * Does an unchecked cast, then calls DoubleCheck.provider, which memoizes the first result
         * under a lock and returns a DoubleCheck argument unchanged. Each call makes a separate
         * memo, which is why inline single() calls for the same API provider keep separate
         * instances.
         */
        @Suppress("UNCHECKED_CAST")
        private fun <T> single(factory: Provider<*>): Provider<T> = DoubleCheck.provider(factory as Provider<T>)

        /** View models are made anew for each screen. */
        @Suppress("UNCHECKED_CAST")
        private fun viewModel(factory: Provider<*>): Provider<ViewModel?> = factory as Provider<ViewModel?>
    }
}
