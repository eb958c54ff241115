// Stand-in for the Google Drive v3 REST API (www.googleapis.com): a small JVM-only HTTP server
// (com.sun.net.httpserver, not on a device) for tests and local runs. Files live in a folder: <id>
// holds a file's content, <id>.json its metadata. It serves what DriveBackupRepository calls: list
// the files of a space, multipart upload, download by id; any bearer token is accepted.
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant

class DriveServer(private val dir: File, port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val baseUrl get() = "http://127.0.0.1:${server.address.port}"

    init {
        dir.mkdirs()
        server.createContext("/") { ex ->
            try {
                handle(ex)
            } catch (e: Exception) {
                reply(ex, 500, JSONObject().put("error", e.toString()))
            }
        }
    }

    fun start() = apply { server.start() }
    fun stop() = server.stop(0)

    private fun metas() = dir.listFiles { f -> f.name.endsWith(".json") }.orEmpty().map { JSONObject(it.readText()) }

    private fun handle(ex: HttpExchange) {
        if (ex.requestHeaders.getFirst("Authorization")?.startsWith("Bearer ") != true) return reply(ex, 401, JSONObject().put("error", "unauthenticated"))
        val path = ex.requestURI.path
        val q = ex.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        when {
            ex.requestMethod == "POST" && path == "/upload/drive/v3/files" && q["uploadType"] == "multipart" -> upload(ex)
            ex.requestMethod == "GET" && path == "/drive/v3/files" -> {
                val space = q["spaces"] ?: "drive"
                var files = metas().filter { (space == "appDataFolder") == (it.optJSONArray("parents")?.toString()?.contains("\"appDataFolder\"") == true) }
                    .sortedWith(compareBy({ it.getString("modifiedTime") }, { it.getString("id") }))
                // Only a trailing "desc" in orderBy is read. The list is always sorted by
                // modifiedTime then id, whatever field is named, whereas Drive sorts by the given
                // keys. The q and pageSize parameters are ignored.
                if (q["orderBy"]?.endsWith("desc") == true) files = files.reversed()
                reply(ex, 200, JSONObject().put("kind", "drive#fileList").put("files", JSONArray(files)))
            }
            ex.requestMethod == "GET" && path.startsWith("/drive/v3/files/") -> {
                val id = path.removePrefix("/drive/v3/files/")
                val content = File(dir, id)
                if (!content.isFile) reply(ex, 404, JSONObject().put("error", "not found"))
                else if (q["alt"] == "media") send(ex, 200, content.readBytes(), "application/octet-stream")
                else reply(ex, 200, JSONObject(File(dir, "$id.json").readText()))
            }
            else -> reply(ex, 404, JSONObject().put("error", "not found"))
        }
    }

    // multipart/related: the first part is the metadata (JSON), the second the content.
    private fun upload(ex: HttpExchange) {
        val boundary = ex.requestHeaders.getFirst("Content-Type").orEmpty().substringAfter("boundary=", "").trim('"')
        val body = ex.requestBody.readBytes().toString(Charsets.ISO_8859_1)
        val parts = body.split("--$boundary").drop(1).dropLast(1).map { it.substringAfter("\r\n\r\n").removeSuffix("\r\n") }
        if (boundary.isEmpty() || parts.size != 2) return reply(ex, 400, JSONObject().put("error", "expected metadata and media parts"))
        val meta = JSONObject(String(parts[0].toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8))
        val m = synchronized(this) {
            val id = "%012d".format(metas().size + 1)
            File(dir, id).writeBytes(parts[1].toByteArray(Charsets.ISO_8859_1))
            JSONObject().put("kind", "drive#file").put("id", id).put("name", meta.optString("name", "Untitled"))
                .put("parents", meta.optJSONArray("parents") ?: JSONArray().put("root")).put("modifiedTime", Instant.now().toString())
                .also { File(dir, "$id.json").writeText(it.toString()) }
        }
        reply(ex, 200, m)
    }

    /**
     * Errors come back as {"error": text}. Drive wraps them in an error object with code and
     * message.
     */
    private fun reply(ex: HttpExchange, code: Int, json: JSONObject) = send(ex, code, json.toString().toByteArray(), "application/json")

    private fun send(ex: HttpExchange, code: Int, bytes: ByteArray, type: String) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}
