/*
 * Runs video generation as a started, unbound service. An intent with the generate-video action
 * starts the injected DubVideoCreator. When the creator reports completion, the service cancels
 * scheduled job 2 on API 21+ and then stops itself. The completion callback is set in onCreate and
 * cleared in onDestroy.
 */
package com.evneren.flash.ui.emojidub.video

import android.app.Service
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import dagger.android.DaggerService
import javax.inject.Inject

class DubGameService : DaggerService() {

    @Inject
    lateinit var videoCreator: DubVideoCreator

    override fun onCreate() {
        super.onCreate()
        videoCreator.onComplete = {
            if (Build.VERSION.SDK_INT >= 21) {
                (getSystemService(Context.JOB_SCHEDULER_SERVICE) as? JobScheduler)?.cancel(2)
            }
            stopSelf()
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent starts nothing; START_REDELIVER_INTENT asks the system to resend the last
        // intent if the process is killed.
        if (intent == null) return Service.START_REDELIVER_INTENT
        if (intent.action == "com.evneren.flash.emojidub.ACTION_GENERATE_VIDEO") {
            videoCreator.start()
        }

        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        videoCreator.onComplete = null
        super.onDestroy()
    }

}
