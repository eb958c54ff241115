/*
 * Sends an SMS body with a fixed extraction prompt to a chat-completions HTTP endpoint, and turns
 * the JSON answer into a ParseResult.Parsed. tryParse checks the build-time key, switches to the
 * IO dispatcher and turns any exception from request into null. request builds the payload, posts
 * it and checks the reply. A missing key, a non-2xx status, a malformed reply or an unusable field
 * each gives null.
 */
package com.sylavo.expensecapture.sms.parser

import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.BuildConfig
import com.sylavo.expensecapture.data.db.entity.TransactionDirection
import com.sylavo.expensecapture.util.Prefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/** Last-chance reader for SMS the rules could not read, through OpenRouter's chat API. */
object AiSmsParser {
    private const val MODEL = "openai/gpt-4o-mini"
    private const val PROMPT = "Extract the bank transaction from this SMS. Answer only JSON: " +
        "{\"amount\": number, \"direction\": \"DEBIT\"|\"CREDIT\", \"merchant\": string, " +
        "\"referenceId\": string|null, \"isRefund\": boolean}, or {} if it is not a completed transaction."

    suspend fun tryParse(body: String): ParseResult.Parsed? {
        val key = BuildConfig.OPENROUTER_API_KEY
        // A blank key, or one containing the marker checked here, returns null without any network
        // call.
        if (key.isBlank() || key.contains("PLACEHOLDER")) return null
        return withContext(Dispatchers.IO) {
            // The base URL is read from Prefs on every call, so a changed setting applies to the
            // next message.
            runCatching { request(Prefs.getOpenRouterBaseUrl(App.instance), key, body) }.getOrNull()
        }
    }

    private fun request(baseUrl: String, key: String, body: String): ParseResult.Parsed? {
        val payload = JSONObject().put("model", MODEL).put("messages", JSONArray()
            .put(JSONObject().put("role", "system").put("content", PROMPT))
            .put(JSONObject().put("role", "user").put("content", body)))
        // Trailing slashes are trimmed, so "base/" and "base" both lead to a single
        // "/chat/completions".
        val conn = URL(baseUrl.trimEnd('/') + "/chat/completions").openConnection() as HttpURLConnection
        try {
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.connectTimeout = 15_000
            conn.readTimeout = 30_000
            conn.setRequestProperty("Authorization", "Bearer $key")
            conn.setRequestProperty("Content-Type", "application/json")
            conn.outputStream.use { it.write(payload.toString().toByteArray()) }
            if (conn.responseCode !in 200..299) return null
            val reply = JSONObject(conn.inputStream.bufferedReader().readText())
            val content = reply.getJSONArray("choices").getJSONObject(0).getJSONObject("message").getString("content")
            // Keeps only the text from the first '{' to the last '}', dropping any text around the
            // JSON. A reply with no braces throws here, and tryParse returns null.
            val json = JSONObject(content.substring(content.indexOf('{'), content.lastIndexOf('}') + 1))
            // An answer of {} has no amount, so it falls back to 0.0 and is rejected below.
            val amount = json.optDouble("amount", 0.0)
            val direction = TransactionDirection.entries.firstOrNull { it.name == json.optString("direction").uppercase() }
            if (amount.isNaN() || amount <= 0.0 || direction == null) return null
            return ParseResult.Parsed(
                amount, direction, json.optString("merchant").ifBlank { "Unknown" },
                json.optString("referenceId").takeUnless { it.isBlank() || it == "null" },
                json.optBoolean("isRefund"), 0.6,
            )
        } finally {
            conn.disconnect()
        }
    }
}
