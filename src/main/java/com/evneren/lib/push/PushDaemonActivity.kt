/*
 * Activity whose only added work is to forward its creation to the push SDK's GTServiceManager
 * singleton.
 */
package com.evneren.lib.push

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.igexin.sdk.GTServiceManager

class PushDaemonActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GTServiceManager.getInstance().onActivityCreate(this)
    }
}
