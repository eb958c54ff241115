/*
 * Tests UpdateViewModel against a loopback HttpServer. The server serves whatever JSON is in
 * manifest at /update.json, counting each request, and a 3-byte body at /good.apk. checkWith
 * writes a manifest with a chosen versionCode and an apkUrl with no matching context, points the
 * manifest-URL preference at the server, and builds the view model. It waits for that model's own
 * fetch, then drains the main looper. The tests check that only a version code above the build's
 * is offered, and how a failed and a working download behave.
 */
package com.sylavo.expensecapture.update

import android.os.Looper
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.BuildConfig
import com.sylavo.expensecapture.util.Prefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

@RunWith(RobolectricTestRunner::class)
class UpdateViewModelTest {
    private val app = ApplicationProvider.getApplicationContext<App>()
    private var manifest = ""
    private var requests = 0
    /**
     * Port 0 asks the system for a free port, which checkWith reads back from server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/good.apk") { ex -> ex.sendResponseHeaders(200, 3); ex.responseBody.use { it.write("apk".toByteArray()) } }
        createContext("/update.json") { ex ->
            val bytes = manifest.toByteArray()
            ex.sendResponseHeaders(200, bytes.size.toLong()); ex.responseBody.use { it.write(bytes) }
            // The count rises only after the body is written, so a fetch is counted once its
            // response is sent.
            requests++
        }
        start()
    }

    @After fun stop() = server.stop(0)

    private fun checkWith(versionCode: Int): UpdateViewModel {
        // /missing.apk has no context, so the server answers it with 404.
        manifest = """{"versionCode":$versionCode,"versionName":"v$versionCode","notes":"n","apkUrl":"http://127.0.0.1:${server.address.port}/missing.apk"}"""
        Prefs.setUrl(app, "update_manifest_url", "http://127.0.0.1:${server.address.port}/update.json")
        // The loop below waits for a request newer than this snapshot. Building the view model
        // starts the fetch without any further call.
        val before = requests
        val vm = UpdateViewModel(app)
        val deadline = System.currentTimeMillis() + 5000
        // Polls every 10 ms for up to 5 s. On timeout it falls through and the assertions fail.
        while (requests == before && System.currentTimeMillis() < deadline) Thread.sleep(10)
        settle()
        return vm
    }
    /**
     * 50 rounds of idling the main looper with 10 ms sleeps, about half a second, lets results
     * posted from background work reach the main thread.
     */
    private fun settle() = repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }

    @Test fun newerVersionIsOfferedUntilDismissed() {
        val vm = checkWith(BuildConfig.VERSION_CODE + 1)
        assertEquals("v${BuildConfig.VERSION_CODE + 1}", vm.uiState.value.available?.versionName)
        // Nothing is started and isDownloading is back to false after the 404.
        vm.installUpdate() // the APK answers 404: logged, no installer, the offer stays
        settle()
        assertEquals(listOf(null, false), listOf(shadowOf(app).nextStartedActivity, vm.uiState.value.isDownloading))
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        val good = vm.uiState.value.available!!.copy(apkUrl = "http://127.0.0.1:${server.address.port}/good.apk")
        // Calls UpdateChecker directly with the same offer pointed at the reachable APK, without
        // going through the view model.
        runBlocking { UpdateChecker.downloadAndLaunchInstall(app, good) }
        assertEquals("application/vnd.android.package-archive", shadowOf(app).nextStartedActivity.type)
        // The earlier 404 left a crash log entry containing "download failed". first() takes the
        // list as it is now.
        assertTrue(runBlocking { app.database.crashLogDao().observeAll().first() }.any { "download failed" in it.message })
        vm.dismiss()
        assertNull(vm.uiState.value.available)
    }

    /**
     * A manifest with the build's own version code leaves available null.
     */
    @Test fun olderOrSameVersionIsNotOffered() {
        assertNull(checkWith(BuildConfig.VERSION_CODE).uiState.value.available)
    }
}
