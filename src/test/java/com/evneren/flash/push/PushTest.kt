package com.evneren.flash.push

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.evneren.flash.AppHost
import com.evneren.flash.misc.MiscTestSupport
import com.evneren.flash.ui.userspace.UserSpaceActivity
import com.evneren.lib.push.LMPushIntentService
import com.evneren.lib.push.PushDispatchActivity
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.message.GTTransmitMessage
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.backend.BackendServer

/**
 * Push through the stack the app joins at its start (PushConfig.initPush from the app initializer): a pass-through
 * message that the Getui service hands to lib.push's intent service shows a notification; its click dispatches into the app.
 */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    companion object {
        private lateinit var server: BackendServer

        @BeforeClass @JvmStatic
        fun start() { server = MiscTestSupport.startServer() }

        @AfterClass @JvmStatic
        fun stop() = MiscTestSupport.stopServer(server)
    }

    /**
     * The launcher's "main started" and the home screen's dispatch pause are process state that an
     * earlier test may leave behind; cleared before and after, as ReadOpenTest does.
     */
    @Before @After
    fun forgetStartedApp() {
        com.evneren.flash.ui.splash.LauncherViewModel::class.java.getDeclaredField("mainStarted").apply {
            isAccessible = true
            setBoolean(null, false)
        }
        com.evneren.flash.utils.UriDispatcher.resumeDispatch()
    }

    @Test
    fun aPushMessageShowsANotificationWhoseClickOpensItsPage() {
        val home = AppHost.launch().activity
        assertEquals("com.evneren.flash.ui.home.HomeActivity", home.javaClass.name)
        val app = RuntimeEnvironment.getApplication()

        // PushNofity's fields; its payload is what PushMessageHandler dispatches (pageId + typed params).
        val payload = """{"taskId":"job-7","title":"New follower","content":"Someone follows you",
            "payload":{"pageId":"com.evneren.flash.ui.userspace.UserSpaceActivity","params":{"id:S":"10002"}}}"""
        val delivery = Intent(app, LMPushIntentService::class.java)
            .putExtra(GTIntentService.EXTRA_TRANSMIT_MESSAGE, GTTransmitMessage("task-1", "msg-1", payload.toByteArray()))
        Robolectric.buildService(LMPushIntentService::class.java, delivery).create().startCommand(0, 1)

        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertEquals(1, notifications.size)
        assertEquals("New follower", notifications[0].extras.getCharSequence("android.title").toString())

        val click = shadowOf(notifications[0].contentIntent).savedIntent
        assertEquals(PushDispatchActivity::class.java.name, click.component?.className)
        // The click carries the Getui ids, so the click feedback can be sent.
        assertEquals("task-1", click.getStringExtra("gt_taskId"))
        assertEquals("msg-1", click.getStringExtra("gt_messageId"))
        Robolectric.buildActivity(PushDispatchActivity::class.java, click).setup()
        val opened = MiscTestSupport.waitFor { shadowOf(app).nextStartedActivity }
        assertEquals(UserSpaceActivity::class.java.name, opened?.component?.className)
        assertEquals("10002", opened!!.getStringExtra("id"))
    }
}
