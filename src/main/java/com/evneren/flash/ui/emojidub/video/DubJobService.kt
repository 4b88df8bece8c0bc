/*
 * Hosts a JobService inside a plain Service so the video job can run. On API 21+, onCreate builds
 * an InnerJobService, attaches it with this service's thread, token and activity manager, and
 * forwards onBind and onDestroy to it. DubVideoCreator is started both from onCreate and from the
 * inner onStartJob. onStartJob stores the job parameters in parameters, so the completion callback
 * can reset the creator and report the job finished through the inner service.
 */
package com.evneren.flash.ui.emojidub.video

import android.annotation.TargetApi
import android.app.Application
import android.app.Service
import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import cn.almenex.common.network.NetworkMonitor
import cn.almenex.common.utils.Logger
import dagger.android.AndroidInjection
import javax.inject.Inject

class DubJobService : Service() {

    /**
     * Receives the job callbacks and reaches back through ref to the outer service's creator and
     * parameter slot.
     */
    class InnerJobService(private val ref: DubJobService) : JobService() {

        override fun onCreate() {
            super.onCreate()
            Logger.debug("DubJobService", "InnerJobService.onCreate")
        }

        override fun onStopJob(params: JobParameters?): Boolean {
            // False tells the scheduler not to reschedule a job that is stopped early.
            return false
        }

        override fun onStartJob(params: JobParameters?): Boolean {
            Logger.debug("DubJobService", "InnerJobService.onStartJob")
            ref.parameters = params

            // A missing params returns false, so no work is pending. Job 2 starts the creator and
            // returns true, which keeps the job open until finishJob. Any other id also returns
            // true.
            return when (params?.jobId) {
                null -> false
                2 -> { // video
                    ref.videoCreator.start()
                    true
                }
                else -> true
            }
        }

    }

    @Inject
    lateinit var videoCreator: DubVideoCreator

    /**
     * Held as Any and cast back with as? only inside API 21+ branches; stays null if attaching
     * failed.
     */
    private var innerService: Any? = null
    private var parameters: Any? = null

    override fun onCreate() {
        AndroidInjection.inject(this)
        super.onCreate()
        // Clears the creator's running and processing flags, its disposables and its network
        // listener, then ends the stored job. Below API 21 the callback does nothing.
        videoCreator.onComplete = {
            if (Build.VERSION.SDK_INT >= 21) {
                Logger.info("DubVideoCreator", "stop")
                videoCreator.running = false
                videoCreator.processing = false
                videoCreator.disposables.clear()
                videoCreator.userDisposable = null
                NetworkMonitor.unregister(videoCreator.resultListener)
                (parameters as? JobParameters)?.let { finishJob(it) }
            }
        }

        if (Build.VERSION.SDK_INT >= 21) {
            try {
                val innerService = InnerJobService(this)
                // Attach the inner JobService to this service's hidden runtime state via reflection
                val threadField = Service::class.java.getDeclaredField("mThread")
                threadField.isAccessible = true
                val tokenField = Service::class.java.getDeclaredField("mToken")
                tokenField.isAccessible = true
                val amField = Service::class.java.getDeclaredField("mActivityManager")
                amField.isAccessible = true

                Service::class.java.getDeclaredMethod("attach", Context::class.java, threadField.type, String::class.java, IBinder::class.java, Application::class.java, Any::class.java)
                    .invoke(innerService, applicationContext, threadField.get(this), InnerJobService::class.java.name, tokenField.get(this), application, amField.get(this))

                // Called by hand, since the inner service is attached here rather than created by
                // the system.
                innerService.onCreate()

                this.innerService = innerService
            } catch (t: Throwable) {
                Logger.errorWithThrowable("DubJobService", "onCreate", t)
            }
        }
        videoCreator.start()
    }

    override fun onBind(intent: Intent?): IBinder? {
        // Returns the inner JobService's binder, which the job scheduler binds to; null below API
        // 21 or when attaching failed.
        return if (Build.VERSION.SDK_INT >= 21) (innerService as? InnerJobService)?.onBind(intent) else null
    }

    override fun onDestroy() {
        if (Build.VERSION.SDK_INT >= 21) {
            (innerService as? InnerJobService)?.onDestroy()
        }
        super.onDestroy()
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun finishJob(parameters: JobParameters) {
        if (Build.VERSION.SDK_INT >= 21) {
            (innerService as? InnerJobService)?.jobFinished(parameters, false)
        }
    }

}
