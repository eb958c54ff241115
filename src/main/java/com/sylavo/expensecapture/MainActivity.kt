/*
 * Runs the whole Compose UI inside one activity and carries a notification's deep-link route into
 * navigation. The route lives in Compose state, so setting it from onCreate or onNewIntent
 * recomposes AppNavHost, which is handed a callback that resets the route to null; the watcher
 * composable sits beside the navigation inside the theme.
 */
package com.sylavo.expensecapture

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.sylavo.expensecapture.splitpay.ui.SmartSplitNotificationWatcher
import com.sylavo.expensecapture.ui.navigation.AppNavHost
import com.sylavo.expensecapture.ui.onboarding.applyAppLanguage
import com.sylavo.expensecapture.ui.theme.ExpenseCaptureTheme
import com.sylavo.expensecapture.util.Prefs

/** The app's one activity; a notification's route arrives as the [EXTRA_DEEP_LINK] extra. */
class MainActivity : ComponentActivity() {
    private var deepLinkRoute by mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        deepLinkRoute = intent?.getStringExtra(EXTRA_DEEP_LINK)
        val app = application as App
        // Below API 33 the saved app language is applied here, before setContent builds the first
        // composition.
        if (Build.VERSION.SDK_INT < 33) applyAppLanguage(this, Prefs.getAppLanguage(this))
        setContent {
            ExpenseCaptureTheme {
                SmartSplitNotificationWatcher(app)
                AppNavHost(app, deepLinkRoute) { deepLinkRoute = null }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Writing the state lets an activity that is already running pick up the new intent's
        // route without being recreated.
        deepLinkRoute = intent.getStringExtra(EXTRA_DEEP_LINK)
    }

    companion object {
        const val EXTRA_DEEP_LINK = "deepLinkRoute"
    }
}
