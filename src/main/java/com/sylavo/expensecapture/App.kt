package com.sylavo.expensecapture

import android.app.Application
import androidx.work.Configuration
import com.sylavo.expensecapture.data.db.AppDatabase
import com.sylavo.expensecapture.logging.AppLogger

/** The application: holds the database; WorkManager is set up on demand from [workManagerConfiguration]. */
class App : Application(), Configuration.Provider {
    val database: AppDatabase by lazy { AppDatabase.build(this) }

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        instance = this
        AppLogger.init(this)
    }

    companion object {
        /** The running application, for the services that are called without a Context. */
        lateinit var instance: App
            private set
    }
}
