package com.sylavo.expensecapture.finance

import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.logging.AppLogger
import com.sylavo.expensecapture.util.Prefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URL

/** One scheme's latest net asset value. */
data class AmfiScheme(val schemeCode: String, val nav: Double)

/** Downloads the AMFI NAVAll text ("Scheme Code;ISIN…;ISIN…;Scheme Name;Net Asset Value;Date" rows). */
object AmfiNavRepository {
    /** Every scheme with a numeric NAV; empty when the download fails. */
    suspend fun fetchAll(): List<AmfiScheme> = withContext(Dispatchers.IO) {
        val url = Prefs.getAmfiNavUrl(App.instance)
        try {
            val text = URL(url).openConnection().run { connectTimeout = 15_000; readTimeout = 30_000; getInputStream().bufferedReader().use { it.readText() } }
            parse(text)
        } catch (e: java.io.IOException) {
            AppLogger.w("AmfiNavRepository", "NAV download failed from $url", e)
            emptyList()
        }
    }

    // Header, section titles and "N.A." values have no numeric fifth field and are skipped.
    private fun parse(text: String) = text.lineSequence().mapNotNull { line ->
        val f = line.split(';')
        val nav = f.getOrNull(4)?.trim()?.toDoubleOrNull() ?: return@mapNotNull null
        AmfiScheme(f[0].trim(), nav)
    }.toList()
}
