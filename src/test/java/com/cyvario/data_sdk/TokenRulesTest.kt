/*
 * Sends OkHttp calls through AccessTokenInterceptor to a local backend server, under Robolectric
 * so that TokenRepository gets an Application. Each test seeds the store with a freshly issued
 * token and changes server or store state. It then sends one profile request and checks the
 * response code, the stored token and the sign-out flags the listener recorded. One test replaces
 * the server with a network step returning HTML, to check how answers without an envelope fail.
 */
package com.cyvario.data_sdk

import android.app.Application
import com.cyvario.data_sdk.exception.ApiException
import com.cyvario.data_sdk.interceptor.AccessTokenInterceptor
import com.cyvario.data_sdk.model.TokenResult
import com.cyvario.data_sdk.network.ServerConfig
import com.cyvario.data_sdk.network.TokenRefresherImpl
import com.cyvario.data_sdk.network.TokenStateImpl
import com.evneren.flash.config.TokenRepository
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.backend.BackendServer
import java.io.IOException
import java.nio.file.Paths

/** The token rules of the app's interceptor, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TokenRulesTest {
    private val server = BackendServer(Paths.get("stubs/standin/backend/seed.json"))
    private lateinit var config: ServerConfig
    private lateinit var store: TokenRepository
    private val relogins = ArrayList<Boolean>()

    @Before
    fun setUp() {
        // The returned port builds the base URL for every request in the test.
        val port = server.start(0)
        config = object : ServerConfig {
            override val baseUrl = "http://127.0.0.1:$port/"
            override fun getHeaders(): Map<String, String> = emptyMap()
        }
        store = TokenRepository(RuntimeEnvironment.getApplication())
        // A fresh token pair for user "10001" goes into the store before every test.
        val token = server.state().issueToken("10001")
        store.setToken(TokenResult(token.get("access_token").asString, token.get("refresh_token").asString))
    }

    @After
    fun tearDown() = server.stop()

    private fun client(network: ((Request) -> Response)? = null): OkHttpClient {
        val interceptor = AccessTokenInterceptor(store, TokenRefresherImpl(config, TokenStateImpl()), TokenStateImpl(), config)
        // Each auth state change appends its flag, where true means the user must sign in again.
        // Tests compare the whole list.
        interceptor.sessionListener = object : AuthStateListener {
            override fun onAuthStateChanged(toRelogin: Boolean) { relogins.add(toRelogin) }
        }
        val builder = OkHttpClient.Builder().addInterceptor(interceptor)
        // This step is added after the token interceptor and never calls proceed. It answers in
        // place of the server, and the token interceptor still sees its response.
        if (network != null) builder.addInterceptor { network(it.request()) }
        return builder.build()
    }

    private fun profile(optional: Boolean = false): Request {
        val builder = Request.Builder().url(config.baseUrl + "api/user/profile")
            .post(RequestBody.create(MediaType.parse("application/json"), "{}"))
        // Marks the token as optional, which the retry test relies on.
        if (optional) builder.header("x-is-optional-token", "1")
        return builder.build()
    }

    /**
     * Reads the "code" field of the JSON envelope; this consumes the response body.
     */
    private fun code(response: Response) = JSONObject(response.body()!!.string()).getInt("code")

    @Test
    fun expiredTokenIsRefreshedAndTheRequestRetried() {
        val old = store.getToken().accessToken
        server.state().expireToken(old)
        // Code 0 means the call retried after the refresh succeeded.
        assertEquals(0, code(client().newCall(profile()).execute()))
        assertNotEquals(old, store.getToken().accessToken)
    }

    @Test
    fun revokedTokenIsClearedAndSignsTheUserOut() {
        server.state().revokeToken(store.getToken().accessToken)
        try {
            client().newCall(profile()).execute()
            fail("a revoked token must fail the request")
        } catch (e: ApiException) {
            assertEquals("", store.getToken().accessToken)
            assertEquals(listOf(true), relogins)
        }
    }

    @Test
    fun expiredTokenWithADeadRefreshTokenSignsTheUserOut() {
        val old = store.getToken().accessToken
        // The refresh token is one the server does not know, so the refresh that follows expiry
        // fails, with code 10113.
        store.setToken(TokenResult(old, "rt_gone"))
        server.state().expireToken(old)
        try {
            client().newCall(profile()).execute()
            fail("a dead refresh token must fail the request")
        } catch (e: ApiException) {
            assertEquals(10113, e.code)
            assertEquals(listOf(true), relogins)
        }
    }

    @Test
    fun optionalRequestIsRetriedWithoutTheRevokedToken() {
        server.state().revokeToken(store.getToken().accessToken)
        val response = client().newCall(profile(optional = true)).execute()
        // The request still returns a response rather than throwing. The server's 10011 reaches
        // the caller, and the false flag means no sign-out.
        assertEquals(10011, code(response))
        assertEquals(listOf(false), relogins)
    }

    @Test
    fun answersThatAreNoEnvelopeFailTheCall() {
        fun html(status: Int) = { request: Request ->
            Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(status).message("x")
                .body(ResponseBody.create(MediaType.parse("text/html"), "<html></html>")).build()
        }
        // Each HTTP status maps to its own message, all under code -110.
        for ((status, message) in listOf(500 to "服务端异常", 403 to "签名错误", 429 to "请求过于频繁")) {
            try {
                client(html(status)).newCall(profile()).execute()
                fail("status $status must fail")
            } catch (e: ApiException) {
                assertEquals(-110, e.code)
                assertEquals(message, e.message)
            }
        }
        // A 200 with an HTML body fails as a plain IOException, not as an ApiException.
        try {
            client(html(200)).newCall(profile()).execute()
            fail("a body that is not JSON must fail")
        } catch (e: IOException) {
            assertTrue(e !is ApiException)
        }
        // None of these failures changes the auth state.
        assertTrue(relogins.isEmpty())
    }
}
