package com.sylavo.expensecapture.util

import android.content.Context
import android.content.SharedPreferences
import com.sylavo.expensecapture.ui.home.HomeSection

/** App settings kept in SharedPreferences. */
object Prefs {
    const val DEFAULT_OPENROUTER_BASE_URL = "https://openrouter.ai/api/v1"
    const val DEFAULT_AMFI_NAV_URL = "https://www.amfiindia.com/spages/NAVAll.txt"
    const val DEFAULT_UPDATE_MANIFEST_URL = "https://expensecapture.sylavo.com/update.json"
    const val DEFAULT_DRIVE_BASE_URL = "https://www.googleapis.com"

    private fun sp(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences("expense_capture_prefs", Context.MODE_PRIVATE)

    fun isOnboardingComplete(context: Context) = sp(context).getBoolean("onboarding_complete", false)
    fun setOnboardingComplete(context: Context, done: Boolean = true) =
        sp(context).edit().putBoolean("onboarding_complete", done).apply()

    /** Saved order of the visible home sections; a section left out is hidden. */
    fun getHomeSectionOrder(context: Context): List<HomeSection> {
        val saved = sp(context).getString("home_section_order", null) ?: return HomeSection.entries
        return saved.split(',').filter { it.isNotBlank() }.mapNotNull { name -> HomeSection.entries.firstOrNull { it.name == name } }
    }
    fun setHomeSectionOrder(context: Context, order: List<HomeSection>) =
        sp(context).edit().putString("home_section_order", order.joinToString(",") { it.name }).apply()

    /** Day of the month the salary arrives (1..28); the pay cycle runs from it. */
    fun getPayDay(context: Context) = sp(context).getInt("pay_day", 1)
    fun setPayDay(context: Context, day: Int) = sp(context).edit().putInt("pay_day", day.coerceIn(1, 28)).apply()

    fun getAppLanguage(context: Context) = sp(context).getString("app_language", "en") ?: "en"
    fun setAppLanguage(context: Context, tag: String) = sp(context).edit().putString("app_language", tag).apply()
    fun getAiLanguage(context: Context) = sp(context).getString("ai_language", "en") ?: "en"
    fun setAiLanguage(context: Context, tag: String) = sp(context).edit().putString("ai_language", tag).apply()

    /** The profile's own fields ("name", "phone", "upi_id"). */
    fun getProfileField(context: Context, key: String) = sp(context).getString("profile_$key", "") ?: ""
    fun setProfileField(context: Context, key: String, value: String) = sp(context).edit().putString("profile_$key", value).apply()

    fun isSmsScanDone(context: Context) = sp(context).getBoolean("sms_scan_done", false)
    fun getSmsScanAt(context: Context) = sp(context).getLong("sms_scan_at", 0L)
    fun getSmsScanRead(context: Context) = sp(context).getInt("sms_scan_read", 0)
    fun getSmsScanCaptured(context: Context) = sp(context).getInt("sms_scan_captured", 0)
    fun setSmsScanResult(context: Context, at: Long, read: Int, captured: Int) = sp(context).edit()
        .putBoolean("sms_scan_done", true).putLong("sms_scan_at", at)
        .putInt("sms_scan_read", read).putInt("sms_scan_captured", captured).apply()
    fun resetSmsScan(context: Context) = sp(context).edit().putBoolean("sms_scan_done", false).apply()

    fun getOpenRouterBaseUrl(context: Context) = url(context, "openrouter_base_url", DEFAULT_OPENROUTER_BASE_URL)
    fun getAmfiNavUrl(context: Context) = url(context, "amfi_nav_url", DEFAULT_AMFI_NAV_URL)
    fun getUpdateManifestUrl(context: Context) = url(context, "update_manifest_url", DEFAULT_UPDATE_MANIFEST_URL)
    fun getDriveBaseUrl(context: Context) = url(context, "drive_base_url", DEFAULT_DRIVE_BASE_URL)
    /** Points an outside service ("openrouter_base_url", "amfi_nav_url", "update_manifest_url", "drive_base_url") elsewhere. */
    fun setUrl(context: Context, key: String, value: String) = sp(context).edit().putString(key, value).apply()
    private fun url(context: Context, key: String, default: String) = sp(context).getString(key, default) ?: default

    fun clearAll(context: Context) = sp(context).edit().clear().apply()
}
