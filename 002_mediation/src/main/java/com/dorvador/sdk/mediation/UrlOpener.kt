/*
 * Opens a URL either in a Custom Tab or through an ACTION_VIEW intent, launching from the activity
 * most recently created or resumed. init must run first, because it stores the application context
 * and registers the lifecycle callbacks that set the activity reference openUrl reads.
 */
package com.dorvador.sdk.mediation

import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsIntent
import java.lang.ref.WeakReference

object UrlOpener {
    /**
     * It is set only by the lifecycle callbacks and held weakly, so get() returns null once that
     * activity has been collected.
     */
    private lateinit var currentActivityRef: WeakReference<Context>

    private var appContext: Context? = null

    fun init(context: Context) {
        appContext = context.applicationContext
        // A context whose application context is not an Application still sets appContext but
        // registers no callbacks.
        val application = context.applicationContext as? Application ?: return

        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                Log.d("log", "activity resumed and ref set")
                currentActivityRef = WeakReference(activity)
            }

            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                Log.d("log", "activity created and ref set")

                currentActivityRef = WeakReference(activity)
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    fun openUrl(url: String?, openUrlInApp: Boolean = false) {
        // Null, empty and whitespace-only URLs are ignored.
        if (url.isNullOrBlank()) return

        // This throws if no activity has been created or resumed since init, because the lateinit
        // field is still unassigned.
        val activity = currentActivityRef.get()

        if (openUrlInApp) {
            val intent = CustomTabsIntent.Builder().build()
            // A Custom Tab needs an activity, so this path does nothing when none is available.
            activity?.let {
                try {
                    intent.launchUrl(it, Uri.parse(url))
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(it, "Unable to open activity", Toast.LENGTH_SHORT).show()
                }
            }
        } else {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            if (activity == null) {
                // Launching from the application context needs a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            try {
                (activity ?: appContext)?.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(activity ?: appContext, "Unable to open activity", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
