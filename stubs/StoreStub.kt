/*
 * Stand-in for the app store's HTTP backend, which can't be had here. A small working server
 * (the JDK's HttpServer and Gson) over the data file stubs/store.json: it answers every endpoint
 * of PririvikApi, serves the APK bytes behind each apkUrl (a small zip made per app, whose sha256
 * it reports) and a placeholder image for icons and screenshots. Users, reviews, bug reports,
 * download counts and the log of requests live in memory. Tests and RunApp start it in-process
 * on a free loopback port; main runs it alone.
 */
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.time.LocalDate
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class StoreStub(dir: File = File("stubs"), port: Int = 0) {
    data class App(
        val packageName: String, val name: String, val developer: String, val category: String,
        val shortDescription: String, val description: String, val screenshots: List<String>,
        val rating: Double, val downloads: Int, val versionCode: Int, val versionName: String,
        val minSdk: Int, val password: String?
    )
    data class User(val id: Int, val username: String, val password: String, val display_name: String)
    data class Review(val id: Int, val package_name: String, val author: String, val rating: Int, val comment: String, val created_at: String)
    private class Data(val apps: List<App>, val users: List<User>, val reviews: List<Review>)
    private class Reply(val status: Int, val body: ByteArray, val type: String = "application/json; charset=utf-8")

    private val gson = Gson()
    private val data = gson.fromJson(File(dir, "store.json").readText(), Data::class.java)
    private val placeholder = File(dir, "placeholder.png").readBytes()
    private val apps = data.apps.associateBy { it.packageName }
    private val apks = data.apps.associate { it.packageName to apk(it) }
    private val sha256 = apks.mapValues { (_, bytes) -> MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) } }
    private val downloads = data.apps.associate { it.packageName to it.downloads }.toMutableMap()
    val users = data.users.toMutableList()
    val reviews = data.reviews.toMutableList()
    val bugReports = mutableListOf<JsonObject>()
    val requests = mutableListOf<String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    fun start(): StoreStub {
        server.createContext("/") { exchange ->
            val reply = try {
                synchronized(this) { route(exchange) }
            } catch (e: Exception) {
                error(400, "bad_request", e.toString())
            }
            exchange.responseHeaders.add("Content-Type", reply.type)
            exchange.sendResponseHeaders(reply.status, reply.body.size.toLong())
            exchange.responseBody.use { it.write(reply.body) }
        }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun route(exchange: HttpExchange): Reply {
        requests += exchange.requestMethod + " " + exchange.requestURI
        val path = exchange.requestURI.path.trim('/').split('/').map { URLDecoder.decode(it, "UTF-8") }
        val query = (exchange.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val body = if (exchange.requestMethod == "POST") gson.fromJson(exchange.requestBody.reader(), JsonObject::class.java) else null
        val app = if (path.size >= 3 && path[1] == "apps") apps[path[2]] ?: return error(404, "not_found", "Нет такого приложения") else null
        return when (exchange.requestMethod + " " + path.joinToString("/") { if (it == app?.packageName) "{pkg}" else it }) {
            "GET api/apps" -> {
                val q = query["q"]?.lowercase()
                val found = data.apps.filter { a -> q == null || listOf(a.name, a.packageName, a.developer, a.shortDescription).any { q in it.lowercase() } }
                json(mapOf("total" to found.size, "apps" to found.map { info(it) }))
            }
            "GET api/apps/{pkg}" -> json(info(app!!) + mapOf("description" to app.description, "screenshots" to app.screenshots.map { "$url/$it" }))
            "POST api/apps/{pkg}/download" ->
                if (app!!.password != null && body?.get("password")?.takeIf { !it.isJsonNull }?.asString != app.password) error(403, "wrong_password", "Неверный пароль")
                else json(mapOf("packageName" to app.packageName, "apkUrl" to "$url/apk/${app.packageName}.apk"))
            "GET api/apps/{pkg}/reviews" -> json(mapOf("reviews" to reviews.filter { it.package_name == app!!.packageName }.reversed()))
            "POST api/apps/{pkg}/reviews" -> {
                val user = users.find { it.id == body!!["user_id"].asInt } ?: return error(400, "unknown_user", "Нет такого пользователя")
                val rating = body!!["rating"].asInt
                val comment = body["comment"].asString
                if (rating !in 1..5 || comment.isBlank()) return error(400, "bad_review", "Нужны оценка от 1 до 5 и текст")
                reviews += Review(reviews.maxOf { it.id } + 1, app!!.packageName, user.display_name, rating, comment, LocalDate.now().toString())
                json(mapOf("success" to true, "message" to "Отзыв добавлен"))
            }
            "POST api/login" -> users.find { it.username == body!!["username"].asString && it.password == body["password"].asString }
                ?.let { json(auth(it)) } ?: error(401, "wrong_credentials", "Неверный логин или пароль")
            "POST api/register" -> {
                val username = body!!["username"].asString.trim()
                val password = body["password"].asString
                if (username.isEmpty() || password.isEmpty()) return error(400, "bad_request", "Нужны логин и пароль")
                if (users.any { it.username == username }) return error(409, "user_exists", "Логин занят")
                val name = body["display_name"]?.takeIf { !it.isJsonNull }?.asString?.takeIf { it.isNotBlank() } ?: username
                val user = User(users.maxOf { it.id } + 1, username, password, name)
                users += user
                json(auth(user))
            }
            "GET api/updates" -> json(mapOf("updates" to (query["packages"] ?: "").split(',').mapNotNull { entry ->
                val newer = apps[entry.substringBefore(':')]?.takeIf { it.versionCode > entry.substringAfter(':').toLong() }
                newer?.let { mapOf("packageName" to it.packageName, "name" to it.name, "latestVersion" to latest(it)) }
            }))
            "POST api/bug_reports" -> {
                if (body!!["message"]?.asString.isNullOrBlank()) return error(400, "bad_request", "Пустой отчёт")
                bugReports += body
                json(mapOf("success" to true))
            }
            else -> when {
                exchange.requestMethod == "GET" && path.size == 2 && path[0] == "apk" && path[1].removeSuffix(".apk") in apks -> {
                    val pkg = path[1].removeSuffix(".apk")
                    downloads[pkg] = downloads.getValue(pkg) + 1
                    Reply(200, apks.getValue(pkg), "application/vnd.android.package-archive")
                }
                exchange.requestMethod == "GET" && path[0] == "img" -> Reply(200, placeholder, "image/png")
                else -> error(404, "not_found", "Нет такого адреса")
            }
        }
    }

    // The summary of an app (AppInfo); the rating is the mean of its reviews once it has any.
    private fun info(app: App): Map<String, Any?> {
        val rated = reviews.filter { it.package_name == app.packageName }
        return mapOf(
            "packageName" to app.packageName, "name" to app.name, "developer" to app.developer,
            "category" to app.category, "iconUrl" to "$url/img/${app.packageName}.png",
            "shortDescription" to app.shortDescription,
            "rating" to if (rated.isEmpty()) app.rating else rated.map { it.rating }.average(),
            "downloads" to downloads[app.packageName], "isPrivate" to (app.password != null),
            "latestVersion" to latest(app)
        )
    }

    // None for an app in store.json without a versionCode, which has no version out yet.
    private fun latest(app: App): Map<String, Any?>? {
        return if (app.versionCode == 0) null else mapOf(
            "versionCode" to app.versionCode, "versionName" to app.versionName, "size" to apks.getValue(app.packageName).size,
            "minSdk" to app.minSdk, "apkUrl" to "$url/apk/${app.packageName}.apk", "sha256" to sha256.getValue(app.packageName)
        )
    }

    private fun auth(user: User) = mapOf("success" to true, "user" to mapOf("id" to user.id, "username" to user.username, "display_name" to user.display_name))

    private fun apk(app: App): ByteArray = ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use { zip ->
            zip.putNextEntry(ZipEntry("AndroidManifest.xml"))
            // These bytes are a plain zip whose only entry is a text AndroidManifest.xml, unlike a
            // real APK, which carries a compiled binary-XML manifest, dex code and a signature, so
            // Android's package installer would not install what this server serves.
            zip.write("package=${app.packageName} versionCode=${app.versionCode} versionName=${app.versionName}".toByteArray())
        }
    }.toByteArray()

    private fun json(value: Any) = Reply(200, gson.toJson(value).toByteArray())

    private fun error(status: Int, code: String, message: String) = Reply(status, gson.toJson(mapOf("error" to code, "message" to message)).toByteArray())
}

fun main(args: Array<String>) {
    val stub = StoreStub(port = args.firstOrNull()?.toInt() ?: 8080).start()
    println("Store stub backend on ${stub.url}/ (set -Dpririvik.api.url=${stub.url}/ for the app)")
}
