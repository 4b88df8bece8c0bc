package com.cyvario.data_sdk

/**
 * Hands out the API services; the app sets [provider] (config.RetrofitApiProvider) at start-up.
 * Also called DataSource.provideApi by older callers.
 */
object ServiceLocator {

    @JvmStatic
    lateinit var provider: ServiceProvider

    @JvmStatic
    fun <T> provide(apiClass: Class<T>): T {
        return provider.create(apiClass)
    }

    interface ServiceProvider {
        val baseUrl: String

        fun <T> create(apiClass: Class<T>): T
    }
}
