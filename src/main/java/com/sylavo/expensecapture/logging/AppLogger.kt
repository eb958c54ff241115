package com.sylavo.expensecapture.logging

import android.util.Log
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.data.db.entity.CrashLogEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** Logs to logcat; warnings and errors also go to the crash log that the diagnostics screen lists. */
object AppLogger {
    private var app: App? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun init(app: App) {
        this.app = app
    }

    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun w(tag: String, message: String, error: Throwable? = null) {
        Log.w(tag, message, error)
        record("WARN", tag, message, error)
    }

    fun e(tag: String, message: String, error: Throwable? = null) {
        Log.e(tag, message, error)
        record("ERROR", tag, message, error)
    }

    private fun record(level: String, tag: String, message: String, error: Throwable?) {
        val db = app?.database ?: return
        scope.launch {
            runCatching {
                db.crashLogDao().insert(CrashLogEntity(level = level, tag = tag, message = message, stackTrace = error?.stackTraceToString()))
            }
        }
    }
}
