package com.sylavo.expensecapture.update

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.BuildConfig
import com.sylavo.expensecapture.util.Prefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class UpdateViewModelTest {
    private val app = ApplicationProvider.getApplicationContext<App>()
    private var manifest = ""
    private var requests = 0
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/update.json") { ex ->
            val bytes = manifest.toByteArray()
            ex.sendResponseHeaders(200, bytes.size.toLong()); ex.responseBody.use { it.write(bytes) }
            requests++
        }
        start()
    }

    @After fun stop() = server.stop(0)

    private fun checkWith(versionCode: Int): UpdateViewModel {
        manifest = """{"versionCode":$versionCode,"versionName":"v$versionCode","notes":"n","apkUrl":"http://127.0.0.1/a.apk"}"""
        Prefs.setUrl(app, "update_manifest_url", "http://127.0.0.1:${server.address.port}/update.json")
        val before = requests
        val vm = UpdateViewModel(app)
        val deadline = System.currentTimeMillis() + 5000
        while (requests == before && System.currentTimeMillis() < deadline) Thread.sleep(10)
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        return vm
    }

    @Test fun newerVersionIsOfferedUntilDismissed() {
        val vm = checkWith(BuildConfig.VERSION_CODE + 1)
        assertEquals("v${BuildConfig.VERSION_CODE + 1}", vm.uiState.value.available?.versionName)
        vm.dismiss()
        assertNull(vm.uiState.value.available)
    }

    @Test fun olderOrSameVersionIsNotOffered() {
        assertNull(checkWith(BuildConfig.VERSION_CODE).uiState.value.available)
    }
}
