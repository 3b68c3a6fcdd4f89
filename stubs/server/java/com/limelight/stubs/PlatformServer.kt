/*
 * Stand-in for the platform server (sign-in, catalogue, queue and host assignment, payments,
 * messages, questions, pages, update), which cannot be had here. It answers on this machine, at
 * the ports the app uses, from its own data file (stubs/server/data/platform.json) and the
 * requests it has seen. Sign-in prints the SMS code it makes; billing answers unpaid: an order is
 * paid only when a test's own call to markPaid says so. A test's own calls may also fail or delay
 * one request, or change the banners it lists.
 */
package com.limelight.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

class PlatformServer(private val host: StreamingHost, dataFile: File = File("stubs/server/data/platform.json")) {
    private val data: JsonObject = JsonParser.parseString(dataFile.readText()).asJsonObject
    private val random = SecureRandom()
    private val servers = mutableListOf<HttpServer>()
    private val smsCodes = mutableMapOf<String, String>()
    private val tokens = mutableMapOf<String, String>()
    private val queues = mutableMapOf<String, Int>()
    private val records = mutableListOf<JsonObject>()
    private val orders = mutableListOf<JsonObject>()
    private val readMessages = mutableSetOf<String>()
    private val questionLogs = mutableListOf<JsonObject>()
    private val closedTypes = mutableMapOf<Int, Boolean>()
    private var coins = data["member"].asJsonObject["coins"].asLong
    private var version = data["version"].asJsonObject.deepCopy()
    private var banners = data["banners"].asJsonArray.deepCopy()
    private val failures = mutableMapOf<String, Int>()
    private val lateAnswers = mutableMapOf<String, Long>()
    private var nextId = 1

    @Synchronized
    fun start(): PlatformServer {
        if (servers.isNotEmpty()) return this
        listen(32108) { ex, path, query, body ->
            synchronized(this) { lateAnswers.remove("$path?" + query.entries.joinToString("&")) }?.let { Thread.sleep(it) }
            api(ex, path, query, body)
        }
        listen(32109) { ex, _, _, _ -> send(ex, 200, "image/png", host.placeholderImage()) }
        listen(32007) { ex, path, _, _ ->
            when (path) {
                "/latest/version" -> sendJson(ex, ok(synchronized(this) { version.deepCopy() }))
                "/download/app.apk" -> send(ex, 200, "application/vnd.android.package-archive", ByteArray(64 * 1024) { (it % 251).toByte() })
                else -> sendJson(ex, error(404, "未找到"))
            }
        }
        listen(30105) { ex, path, _, _ ->
            if (path == "/applist") send(ex, 200, "text/xml", appList().toByteArray()) else sendJson(ex, error(404, "未找到"))
        }
        return this
    }

    fun stop() {
        servers.forEach { it.stop(0) }
        servers.clear()
    }

    /** A token for this phone, as /member/login gives after the right code. */
    @Synchronized
    fun tokenFor(mobile: String): String = tokens.entries.firstOrNull { it.value == mobile }?.key
        ?: randomHex(16).also { tokens[it] = mobile }

    /** The code /sms last made for this phone, as the stand-in printed it. */
    @Synchronized
    fun smsCodeFor(mobile: String): String? = smsCodes[mobile]

    /** A test's own call: the billing of this order says paid from now on. */
    @Synchronized
    fun markPaid(orderNo: String) {
        orders.first { it["order_no"].asString == orderNo }.apply {
            addProperty("status", 1)
            addProperty("payed_at", now())
        }
    }

    @Synchronized
    fun orders(): List<JsonObject> = orders.map { it.deepCopy() }

    /** A test's own call: the member's coin balance. */
    @Synchronized
    fun setCoins(value: Long) {
        coins = value
    }

    /** A test's own call: the version /latest/version announces. */
    @Synchronized
    fun publishVersion(versionCode: Int, updateType: Int = 0) {
        version.addProperty("version_code", versionCode)
        version.addProperty("version_name", "1.0.$versionCode")
        version.addProperty("update_type", updateType)
        version.addProperty("url", "http://${host.address}:32007/download/app.apk")
    }

    /** A test's own call: /banner lists the data file's banners of these names, in this order. */
    @Synchronized
    fun showBanners(vararg names: String) {
        val byName = data["banners"].asJsonArray.associateBy { it.asJsonObject["name"].asString }
        banners = JsonArray().apply { names.forEach { add(byName.getValue(it).deepCopy()) } }
    }

    /** A test's own call: the next request for this path is answered with this error code. */
    @Synchronized
    fun failNext(path: String, code: Int) {
        failures[path] = code
    }

    /** A test's own call: the next request for this path and query ("/game?name=x") is answered this late. */
    @Synchronized
    fun answerLate(pathAndQuery: String, millis: Long) {
        lateAnswers[pathAndQuery] = millis
    }

    private fun listen(port: Int, handler: (HttpExchange, String, Map<String, String>, String) -> Unit) {
        val server = HttpServer.create(InetSocketAddress(host.address, port), 0)
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") { ex ->
            try {
                val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
                handler(ex, ex.requestURI.path, query(ex.requestURI.rawQuery), body)
            } catch (e: Exception) {
                e.printStackTrace()
                send(ex, 500, "text/plain", e.toString().toByteArray())
            }
        }
        server.start()
        servers.add(server)
    }

    private fun query(raw: String?): Map<String, String> = raw.orEmpty().split("&").filter { it.contains("=") }
        .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun sendJson(ex: HttpExchange, json: JsonObject) =
        send(ex, 200, "application/json; charset=utf-8", json.toString().toByteArray())

    private fun ok(data: JsonElement? = null) = JsonObject().apply {
        addProperty("code", "200")
        addProperty("msg", "success")
        if (data != null) add("data", data)
    }

    private fun error(code: Int, msg: String) = JsonObject().apply {
        addProperty("code", code.toString())
        addProperty("msg", msg)
    }

    private fun page(list: List<JsonElement>, query: Map<String, String>): JsonObject {
        val index = query["pageIndex"]?.toIntOrNull() ?: 1
        val size = query["pageSize"]?.toIntOrNull() ?: 10
        return JsonObject().apply {
            add("list", JsonArray().apply { list.drop((index - 1) * size).take(size).forEach { add(it) } })
            addProperty("count", list.size)
        }
    }

    @Synchronized
    private fun api(ex: HttpExchange, path: String, query: Map<String, String>, body: String) {
        val json = if (body.isBlank()) JsonObject() else JsonParser.parseString(body).asJsonObject
        failures.remove(path)?.let { return sendJson(ex, error(it, "服务繁忙")) }
        when (path) {
            "/sms" -> {
                val mobile = json["mobile"].asString
                val code = (100000 + random.nextInt(900000)).toString()
                smsCodes[mobile] = code
                println("[platform stand-in] SMS code for $mobile: $code")
                return sendJson(ex, ok())
            }
            "/member/login" -> {
                val mobile = json["mobile"].asString
                if (smsCodes[mobile] == null || smsCodes[mobile] != json["code"]?.asString) {
                    return sendJson(ex, error(501, "验证码错误"))
                }
                smsCodes.remove(mobile)
                return sendJson(ex, ok(JsonObject().apply { addProperty("token", tokenFor(mobile)) }))
            }
            "/category" -> {
                val content = data["pages"].asJsonObject[query["name"]]
                    ?: return sendJson(ex, error(404, "页面不存在"))
                return sendJson(ex, ok(JsonObject().apply {
                    addProperty("name", query["name"])
                    addProperty("content", content.asString)
                }))
            }
        }
        val token = ex.requestHeaders.getFirst("Authorization")
        if (token == null || !tokens.containsKey(token)) {
            return sendJson(ex, error(401, "登录过期"))
        }
        sendJson(ex, signedIn(ex.requestMethod, path, query, json, token))
    }

    private fun signedIn(method: String, path: String, query: Map<String, String>, json: JsonObject, token: String): JsonObject {
        return when {
            path == "/banner" -> ok(JsonArray().apply {
                banners.forEach { add(it.asJsonObject.deepCopy().apply { addProperty("image_url", "/banner/${it.asJsonObject["name"].asString}.png") }) }
            })
            path == "/game" -> ok(page(games(query), query))
            path == "/game-categories" -> ok(JsonObject().apply {
                add("game_type", data["game_types"])
                add("play_type", data["play_types"])
            })
            path == "/dict/data" -> ok(JsonObject().apply { add("list", data["game_types"]) })
            path == "/game_record" && method == "POST" -> queue(token, json["game_id"].asString)
            path == "/game_record" -> ok(page(records.filter { it["token"].asString == token }.reversed().map { rec ->
                rec.deepCopy().apply { remove("token") }
            }, query))
            path == "/game_record/cancel_queue" -> ok().also { queues.remove(token) }
            path == "/member/coin_info" -> ok(JsonObject().apply {
                addProperty("total_coins", coins)
                add("gpu_list", data["gpu_list"])
            })
            path == "/member" -> ok(JsonObject().apply {
                add("member", JsonObject().apply {
                    addProperty("uid", data["member"].asJsonObject["uid"].asString)
                    addProperty("coins", coins)
                })
            })
            path == "/member/tk" -> ok(JsonObject().apply { addProperty("member", "") })
            path == "/coin/packages" -> ok(JsonObject().apply { add("list", data["coin_packages"]) })
            path == "/coin/recharge" -> {
                val pkg = data["coin_packages"].asJsonArray.map { it.asJsonObject }
                    .firstOrNull { it["id"].asInt == json["package_id"].asInt } ?: return error(400, "套餐不存在")
                order(json["pay_type"].asInt, pkg.deepCopy().apply { addProperty("kind", "coin") })
            }
            path == "/recharge/items" -> ok(JsonObject().apply {
                add("list", JsonArray().apply {
                    data["recharge_items"].asJsonArray.filter { it.asJsonObject["card_type"].asString == query["card_type"] }.forEach { add(it) }
                })
            })
            path == "/recharge" && method == "POST" -> {
                val item = data["recharge_items"].asJsonArray.map { it.asJsonObject }
                    .firstOrNull { it["id"].asString == json["item_id"].asString } ?: return error(400, "充值项不存在")
                order(json["pay_type"].asInt, JsonObject().apply {
                    addProperty("kind", "card")
                    addProperty("card_type", item["card_type"].asInt)
                    addProperty("discount_amount", item["discount_amount"].asString)
                    add("recharge_items", item)
                })
            }
            path == "/recharge" -> {
                val type = query["type"]
                ok(page(orders.filter { if (type == null) it["kind"].asString == "coin" else it["kind"].asString == "card" && it["card_type"].asString == type }
                    .reversed(), query))
            }
            path.startsWith("/recharge/") && path != "/recharge/qrcode" -> {
                val order = orders.firstOrNull { it["order_no"].asString == path.removePrefix("/recharge/") }
                    ?: return error(404, "订单不存在")
                ok(JsonObject().apply {
                    addProperty("order_no", order["order_no"].asString)
                    addProperty("status", order["status"].asInt)
                })
            }
            path == "/recharge/qrcode" -> {
                val amount = data["coupon_codes"].asJsonObject[json["code"]?.asString ?: ""] ?: return error(400, "无效的兑换码")
                coins += amount.asLong
                ok(JsonObject().apply { addProperty("coins", amount.asLong) })
            }
            path == "/message" -> ok(page(data["messages"].asJsonArray.map { msg ->
                msg.asJsonObject.deepCopy().apply {
                    addProperty("is_read", readMessages.contains(this["id"].asString))
                    addProperty("game_logo", "/logo/${this["game_no"].asString}.png")
                }
            }, query))
            path == "/message/read" -> {
                val id = json["message_id"].asInt
                if (id == -1) data["messages"].asJsonArray.forEach { readMessages.add(it.asJsonObject["id"].asString) }
                else readMessages.add(id.toString())
                ok()
            }
            path == "/message-type-to-user/close" -> ok().also { closedTypes[json["dict_code"].asInt] = json["close"].asBoolean }
            path == "/message-type-to-user" -> ok(JsonObject().apply {
                add("list", JsonArray().apply {
                    closedTypes.forEach { (code, closed) -> add(JsonObject().apply { addProperty("dict_code", code); addProperty("close", closed) }) }
                })
            })
            path == "/question/ask" -> ok(JsonObject().apply { add("list", ask(token, json["question"]?.asString ?: "")) })
            path == "/question/logs" -> {
                val lastId = query["lastId"]?.toIntOrNull() ?: Int.MAX_VALUE
                val mine = questionLogs.filter { it["token"].asString == token && it["id"].asInt <= lastId }
                val size = query["pageSize"]?.toIntOrNull() ?: 10
                val index = query["pageIndex"]?.toIntOrNull() ?: 1
                val end = (mine.size - (index - 1) * size).coerceAtLeast(0)
                ok(JsonObject().apply {
                    add("list", JsonArray().apply { mine.subList((end - size).coerceAtLeast(0), end).forEach { add(it.deepCopy().apply { remove("token") }) } })
                })
            }
            else -> error(404, "未找到")
        }
    }

    private fun games(query: Map<String, String>): List<JsonObject> {
        val types = data["game_types"].asJsonArray.associateBy { it.asJsonObject["id"].asInt }
        return data["games"].asJsonArray.map { it.asJsonObject }.filter { game ->
            (query["is_recommend"]?.toIntOrNull()?.let { r -> game["recommend"].asJsonArray.any { it.asInt == r } } ?: true) &&
                (query["is_hot"] != "1" || game["hot"].asBoolean) &&
                (query["sys_dict_data_id"]?.toIntOrNull()?.let { t -> game["types"].asJsonArray.any { it.asInt == t } } ?: true) &&
                (query["play_type"]?.toIntOrNull()?.takeIf { it != -1 }?.let { p -> game["play_types"].asJsonArray.any { it.asInt == p } } ?: true) &&
                (query["name"]?.let { game["name"].asString.contains(it) } ?: true)
        }.map { game -> gameJson(game, types) }
    }

    private fun gameJson(game: JsonObject, types: Map<Int, JsonElement>) = JsonObject().apply {
        for (key in listOf("id", "name", "game_no", "rec_logo", "rec_desc")) add(key, game[key])
        addProperty("isHot", game["hot"].asBoolean)
        addProperty("logo", "/logo/${game["game_no"].asString}.png")
        addProperty("img_url", "/img/${game["game_no"].asString}.png")
        add("game_types", JsonArray().apply { game["types"].asJsonArray.forEach { t -> types[t.asInt]?.let { add(it) } } })
    }

    /** Queue polls answer queuing with a shrinking position, then the host stand-in's pod. */
    private fun queue(token: String, gameId: String): JsonObject {
        val game = data["games"].asJsonArray.map { it.asJsonObject }.firstOrNull { it["id"].asString == gameId }
            ?: return error(400, "游戏不存在")
        val left = queues.getOrPut(token) { data["queue_polls"].asInt }
        if (left > 0) {
            queues[token] = left - 1
            return ok(JsonObject().apply {
                addProperty("status", "queuing")
                addProperty("position", left)
            })
        }
        queues.remove(token)
        val types = data["game_types"].asJsonArray.associateBy { it.asJsonObject["id"].asInt }
        records.add(JsonObject().apply {
            addProperty("id", nextId++)
            addProperty("token", token)
            addProperty("started_at_str", now())
            add("game", gameJson(game, types))
        })
        return ok(JsonObject().apply {
            addProperty("status", "success")
            addProperty("show_loading", 1)
            add("pod_info", host.podInfo())
        })
    }

    private fun order(payType: Int, detail: JsonObject): JsonObject {
        val orderNo = "JS" + System.currentTimeMillis() + (nextId++)
        orders.add(detail.apply {
            addProperty("order_no", orderNo)
            addProperty("pay_type", payType)
            addProperty("status", 0)
            addProperty("payed_at", "")
            if (detail["kind"].asString == "card") addProperty("id", orderNo)
        })
        return ok(JsonObject().apply {
            addProperty("order_no", orderNo)
            if (payType == 1) {
                add("wechat", JsonObject().apply {
                    addProperty("partnerid", "1900000109")
                    addProperty("prepayid", "wx" + orderNo)
                    addProperty("package", "Sign=WXPay")
                    addProperty("noncestr", randomHex(8))
                    addProperty("timestamp", (System.currentTimeMillis() / 1000).toString())
                    addProperty("sign", randomHex(16))
                })
            } else {
                addProperty("ali", "out_trade_no=$orderNo&total_amount=${detail["amount"] ?: detail["discount_amount"]}")
            }
        })
    }

    private fun ask(token: String, question: String): JsonArray {
        val questions = data["questions"].asJsonArray.map { it.asJsonObject }
        val answers = JsonArray()
        if (question.isEmpty()) {
            answers.add(JsonObject().apply {
                addProperty("id", nextId++)
                addProperty("user_type", "bot")
                addProperty("desc_type", 1)
                addProperty("desc", "猜你想问")
                addProperty("created_at", now())
                add("guess_list", JsonArray().apply {
                    questions.forEachIndexed { i, q -> add(JsonObject().apply { addProperty("id", i + 1); add("title", q["title"]) }) }
                })
            })
            return answers
        }
        questionLogs.add(JsonObject().apply {
            addProperty("id", nextId++)
            addProperty("token", token)
            addProperty("user_type", "user")
            addProperty("content", question)
            addProperty("created_at", now())
        })
        val match = questions.firstOrNull { q -> q["title"].asString == question }
            ?: questions.firstOrNull { q -> question.length >= 2 && q["title"].asString.contains(question.take(4)) }
        answers.add(JsonObject().apply {
            addProperty("id", nextId++)
            addProperty("user_type", "bot")
            addProperty("desc_type", 2)
            addProperty("desc", match?.get("title")?.asString ?: question)
            addProperty("content", match?.get("content")?.asString ?: "<p>暂未找到相关答案，请换个问法。</p>")
            addProperty("created_at", now())
        })
        answers.forEach { questionLogs.add(it.asJsonObject.deepCopy().apply { addProperty("token", token) }) }
        return answers
    }

    private fun appList(): String = buildString {
        append("<?xml version=\"1.0\" encoding=\"utf-8\"?><root status_code=\"200\">")
        data["games"].asJsonArray.forEach {
            append("<App><AppTitle>${it.asJsonObject["name"].asString}</AppTitle><ID>${it.asJsonObject["game_no"].asString}</ID><IsHdrSupported>0</IsHdrSupported></App>")
        }
        append("</root>")
    }

    private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())

    private fun randomHex(bytes: Int) = ByteArray(bytes).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

}
