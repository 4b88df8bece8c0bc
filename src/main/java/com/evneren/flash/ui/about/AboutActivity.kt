/*
 * Shows the about screen: the installed version name, links that route to the user agreement and
 * the privacy policy, a back button that closes the screen, and a tap on the version text that
 * asks Bugly to check for an upgrade.
 */
package com.evneren.flash.ui.about

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.cyvario.app.base.BaseActivity
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.tencent.bugly.beta.Beta

class AboutActivity : BaseActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        // Flag 0 is enough because only versionName is read, and it is formatted into the version
        // prefix string resource.
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        findViewById<TextView>(R.id.versionTextView)
            .text = getString(R.string.text_about_version_prefix,packageInfo.versionName)

        findViewById<TextView>(R.id.btnUserProtocol)
            .setOnClickListener {
                AppRouter.openUserProtocol()
            }

        findViewById<TextView>(R.id.btnPrivacyPolicy)
            .setOnClickListener {
                AppRouter.openPrivacyPolicy()
            }

        findViewById<ImageView>(R.id.btnBack)
            .setOnClickListener {
                finish()
            }

        findViewById<TextView>(R.id.versionTextView).setOnClickListener {
            Beta.checkUpgrade(true,false)
        }

    }
}
