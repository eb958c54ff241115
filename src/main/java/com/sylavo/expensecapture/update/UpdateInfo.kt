package com.sylavo.expensecapture.update

/** A published app version, as the update manifest describes it. */
data class UpdateInfo(
    val versionCode: Int,
    val versionName: String,
    val notes: String,
    val apkUrl: String,
)

/** [available] is the newer version found, if any; [isDownloading] while its APK downloads. */
data class UpdateUiState(
    val available: UpdateInfo? = null,
    val isDownloading: Boolean = false,
)
