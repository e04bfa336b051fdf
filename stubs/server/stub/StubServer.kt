// Stand-in for the app's backend (app-api, the ntyyap/agmbrv/... endpoints) and the "history of
// today" service (todayhistory/query): one small in-process HTTP server on a free loopback port.
// It keeps users and tokens, SMS codes (printed), books, bills with day, month and year sums,
// statistics, secure settings, feedback, agreement pages and a version record in memory.
package stub

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong

class StubServer {
    class User(val id: Long, var token: String, var phoneNumber: String? = null) {
        val books = sortedSetOf(1)
        val bills = mutableListOf<Bill>()
        var privacyPassword: String? = null
        val feedback = mutableListOf<String>()
    }

    class Bill(
        val id: Long, var billType: Int, var billName: String, var billAmount: BigDecimal, var billDate: String,
        var remarks: String?, var tagName: String?, var booksType: Int,
    )

    private val gson = Gson()
    private val ids = AtomicLong(100)
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val users = mutableListOf<User>()
    val smsCodes = mutableMapOf<String, String>()
    val wxCodes = mutableMapOf<String, String?>()
    private val wxUuids = mutableMapOf<String, String>()
    private val dayIds = mutableMapOf<String, Long>()

    /** Config records by configKey; version_message_info is the version record (versionId, versionBody, downloadUrl, mustUpdate). */
    val configs = mutableMapOf<String, Any>("version_message_info" to mapOf("versionId" to "1.0.0",
        "versionBody" to "修复已知问题", "downloadUrl" to "https://download.example/app.apk", "mustUpdate" to false))

    val url get() = "http://127.0.0.1:${server.address.port}/"

    fun start(): StubServer {
        server.createContext("/") { exchange ->
            val (code, body) = try {
                synchronized(this) { 200 to handle(exchange) }
            } catch (e: Exception) {
                e.printStackTrace()
                500 to gson.toJson(mapOf("code" to 500, "message" to e.toString()))
            }
            val bytes = body.toByteArray()
            val html = body.startsWith("<")
            exchange.responseHeaders.add("Content-Type", if (html) "text/html; charset=utf-8" else "application/json; charset=utf-8")
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        return this
    }

    fun userOf(phone: String) = users.first { it.phoneNumber == phone }

    private fun ok(data: Any?) = gson.toJson(mapOf("code" to 200, "message" to "成功", "data" to data))
    private fun fail(code: Int, message: String) = gson.toJson(mapOf("code" to code, "message" to message))

    private fun newUser(phone: String? = null) = User(ids.incrementAndGet(), UUID.randomUUID().toString(), phone).also { users.add(it) }

    private fun userJson(user: User, uuid: String? = null) = mapOf("token" to user.token, "uuid" to uuid,
        "phoneNumber" to user.phoneNumber, "nickname" to null, "headPicture" to null,
        "activeDayCnt" to user.bills.map { it.billDate }.distinct().size)

    private fun handle(ex: HttpExchange): String {
        val method = ex.requestMethod
        val path = ex.requestURI.path.removePrefix("/").removePrefix("ntyyap/agmbrv/")
        val query = params(ex.requestURI.rawQuery)
        val raw = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val contentType = ex.requestHeaders.getFirst("Content-Type") ?: ""
        val form = if (contentType.startsWith("application/x-www-form-urlencoded")) params(raw) else emptyMap()
        val json: JsonObject? = if (contentType.startsWith("application/json")) JsonParser.parseString(raw).asJsonObject else null
        val token = ex.requestHeaders.getFirst("token") ?: query["token"]
        val user = users.firstOrNull { token != null && it.token == token }

        if (path == "todayhistory/query") return todayHistory(query["month"]!!.toInt(), query["day"]!!.toInt())
        if (path.startsWith("agreement/")) return "<html><head><title>${path.substringAfter('/')}</title></head><body>${path}</body></html>"
        when (path) {
            "user/touristsRegisterOrGetInfo.json" -> return ok(userJson(user ?: newUser()))
            "user/sendAuthSms.json" -> {
                val phone = Regex("name=\"phoneNumber\"[^\\n]*\\r?\\n(?:[^\\n]*\\r?\\n)*?\\r?\\n([^\\r\\n]*)").find(raw)?.groupValues?.get(1)?.trim()
                if (phone == null || !phone.matches(Regex("1[3-9]\\d{9}"))) return fail(400, "手机号格式错误")
                val code = (1000 + (Math.random() * 9000).toInt()).toString()
                smsCodes[phone] = code
                println("stub: SMS code for $phone is $code")
                return ok(null)
            }
            "user/phoneLoginAccount.json" -> {
                val phone = form["phoneNumber"] ?: ""
                if (smsCodes[phone] == null || smsCodes[phone] != form["code"]) return fail(400, "验证码错误")
                return ok(userJson(loginPhone(phone)))
            }
            "userAuth/wxAuth.json" -> {
                val code = form["code"] ?: return fail(400, "缺少code")
                val phone = wxCodes[code]
                if (phone != null) return ok(userJson(loginPhone(phone)))
                val uuid = UUID.randomUUID().toString()
                wxUuids[uuid] = code
                return ok(mapOf("token" to "", "uuid" to uuid))
            }
            "userAuth/wxAuthBindMobile.json" -> {
                val phone = json!!["phoneNumber"].asString
                val code = wxUuids[json["uuid"].asString] ?: return fail(400, "微信授权已失效")
                if (smsCodes[phone] == null || smsCodes[phone] != json["code"].asString) return fail(400, "验证码错误")
                wxCodes[code] = phone
                return ok(userJson(loginPhone(phone)))
            }
            "protocol/config/getConfig.json" -> return ok(listOf("user_agreement", "privacy_agreement", "sdk_list_agreement",
                "detailed_list_agreement").map { mapOf("configKey" to it, "configValue" to "${url}agreement/$it.html") })
            "configInfo/list.json" -> return ok(configs[json!!["configKey"].asString]?.let { mapOf("status" to 1, "configValue" to gson.toJson(it)) })
        }
        if (user == null) return fail(501, "请先登录")
        return when {
            path == "user/outAccount.json" -> ok(userJson(newUser()))
            path == "user/writeOff.json" -> { users.remove(user); ok(null) }
            path == "feedback/add.json" -> { user.feedback.add(json!!["content"].asString); ok("反馈成功") }
            path == "user/secureSetting/queryUserSecureSetting.json" -> ok(mapOf("privacyPassword" to user.privacyPassword))
            path == "user/secureSetting/settingPrivacyPassword.json" -> { user.privacyPassword = json!!["privacyPassword"].asString; ok(null) }
            path == "user/secureSetting/cancelPrivacyPassword.json" -> {
                if (json!!["privacyPassword"]?.asString != user.privacyPassword) fail(400, "密码错误")
                else { user.privacyPassword = null; ok(null) }
            }
            path == "user/books/list.json" -> ok(user.books.map { mapOf("booksType" to it) })
            path == "user/books/create.json" -> {
                val type = json!!["booksType"].asInt
                if (!user.books.add(type)) fail(400, "该账本已存在") else ok(null)
            }
            path.startsWith("user/books/delUserBooks/") -> {
                val type = path.substringAfterLast('/').removeSuffix(".json").toInt()
                user.books.remove(type)
                user.bills.removeAll { it.booksType == type }
                ok(null)
            }
            path == "user/accountBooks/monthlyList.json" -> ok(month(user, query["month"]!!, query["booksType"]!!.toInt()))
            path == "user/accountBooks.json" && method == "POST" -> {
                user.bills.add(bill(ids.incrementAndGet(), json!!))
                ok(null)
            }
            path == "user/accountBooks.json" && method == "PUT" -> {
                val id = json!!["id"].asLong
                val index = user.bills.indexOfFirst { it.id == id }
                if (index < 0) fail(400, "账单不存在") else { user.bills[index] = bill(id, json); ok(month(user, user.bills[index].billDate.take(7), user.bills[index].booksType)) }
            }
            path.startsWith("user/accountBooks/yearBillList/") -> {
                val year = path.substringAfterLast('/').removeSuffix(".json")
                ok(year(user, year, query["booksType"]!!.toInt()))
            }
            path == "user/accountBooks/page.json" -> ok(select(user, query).filter { it.billDate == query["billDate"] }.map { billJson(user, it) })
            path == "user/accountBooks/statistics.json" -> ok(statistics(select(user, query)))
            path.startsWith("user/accountBooks/") && method == "DELETE" -> {
                val id = path.substringAfterLast('/').removeSuffix(".json").toLong()
                if (user.bills.removeAll { it.id == id }) ok(null) else fail(400, "账单不存在")
            }
            else -> fail(404, "未知接口 $path")
        }
    }

    private fun loginPhone(phone: String): User {
        val user = users.firstOrNull { it.phoneNumber == phone } ?: newUser(phone)
        user.token = UUID.randomUUID().toString()
        smsCodes.remove(phone)
        return user
    }

    private fun bill(id: Long, json: JsonObject) = Bill(id, json["billType"].asInt, json["billName"].asString,
        BigDecimal(json["billAmount"].asString), json["billDate"].asString, json["remarks"]?.asString,
        json["tagName"]?.asString, json["booksType"].asInt)

    private fun dayId(user: User, booksType: Int, date: String) = dayIds.getOrPut("${user.id}/$booksType/$date") { ids.incrementAndGet() }

    private fun money(value: BigDecimal) = value.setScale(2, RoundingMode.HALF_UP).toPlainString()

    private fun sum(bills: List<Bill>, type: Int) = bills.filter { it.billType == type }.fold(BigDecimal.ZERO) { a, b -> a + b.billAmount }

    private fun billJson(user: User, b: Bill) = mapOf("id" to b.id, "dailyBillId" to dayId(user, b.booksType, b.billDate),
        "billType" to b.billType, "billTypeName" to if (b.billType == 1) "收入" else "支出", "billName" to b.billName,
        "billAmount" to money(b.billAmount), "billDate" to b.billDate, "remarks" to b.remarks, "tagName" to b.tagName,
        "booksType" to b.booksType)

    private fun month(user: User, month: String, booksType: Int): Map<String, Any> {
        val bills = user.bills.filter { it.booksType == booksType && it.billDate.startsWith(month) }
        val weeks = arrayOf("星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日")
        val days = bills.groupBy { it.billDate }.toSortedMap(reverseOrder()).map { (date, dayBills) ->
            mapOf("id" to dayId(user, booksType, date), "billDate" to date,
                "weekFlag" to weeks[LocalDate.parse(date).dayOfWeek.value - 1],
                "incomeAmount" to money(sum(dayBills, 1)), "expenditureAmount" to money(sum(dayBills, 2)),
                "userAccountBooks" to dayBills.map { billJson(user, it) })
        }
        return mapOf("totalIncomeAmount" to money(sum(bills, 1)), "totalExpenditureAmount" to money(sum(bills, 2)),
            "dailyBillDetailList" to days)
    }

    private fun year(user: User, year: String, booksType: Int): Map<String, Any> {
        val bills = user.bills.filter { it.booksType == booksType && it.billDate.startsWith("$year-") }
        val months = bills.groupBy { it.billDate.substring(5, 7).toInt() }.toSortedMap().map { (m, monthBills) ->
            mapOf("month" to "${m}月", "incomeAmount" to money(sum(monthBills, 1)),
                "expenditureAmount" to money(sum(monthBills, 2)), "balance" to money(sum(monthBills, 1) - sum(monthBills, 2)))
        }
        return mapOf("totalIncomeAmount" to money(sum(bills, 1)), "totalExpenditureAmount" to money(sum(bills, 2)),
            "totalBalance" to money(sum(bills, 1) - sum(bills, 2)), "yearBillList" to months)
    }

    /** The bills of the query's book and bill type between startTime and endTime (when given). */
    private fun select(user: User, query: Map<String, String>) = user.bills.filter {
        it.booksType == (query["booksType"]?.toInt() ?: 1) && it.billType == (query["billType"]?.toInt() ?: 2) &&
            (query["startTime"] == null || it.billDate >= query["startTime"]!!) &&
            (query["endTime"] == null || it.billDate <= query["endTime"]!!)
    }

    private fun statistics(bills: List<Bill>): Map<String, Any> {
        val total = bills.fold(BigDecimal.ZERO) { a, b -> a + b.billAmount }
        fun share(amount: BigDecimal) = if (total.signum() == 0) "0.00%"
            else money(amount.multiply(BigDecimal(100)).divide(total, 2, RoundingMode.HALF_UP)) + "%"
        fun group(key: (Bill) -> String?, name: String) = bills.filter { !key(it).isNullOrEmpty() }.groupBy { key(it)!! }
            .map { (k, v) -> val amount = v.fold(BigDecimal.ZERO) { a, b -> a + b.billAmount }
                mapOf(name to k, "totalAmount" to money(amount), "percentage" to share(amount)) }
        return mapOf("totalAmount" to money(total), "typeStatisticsList" to group({ it.billName }, "billName"),
            "tagStatisticsList" to group({ it.tagName }, "tagName"),
            "dayStatisticsList" to bills.groupBy { it.billDate }.toSortedMap().map { (d, v) ->
                mapOf("billDate" to d, "totalAmount" to money(v.fold(BigDecimal.ZERO) { a, b -> a + b.billAmount })) })
    }

    /** Events by "month-day": year and title, from today_history.json. */
    val history: MutableMap<String, MutableList<Pair<Int, String>>> =
        JsonParser.parseString(javaClass.getResource("/stub/today_history.json")!!.readText()).asJsonObject.entrySet()
            .associate { (key, value) -> key to value.asJsonArray.map { it.asJsonArray[0].asInt to it.asJsonArray[1].asString }.toMutableList() }
            .toMutableMap()

    private fun todayHistory(month: Int, day: Int): String {
        val events = history["$month-$day"].orEmpty().map { mapOf("year" to it.first, "title" to it.second) }
        return gson.toJson(mapOf("status" to 0, "msg" to "ok", "result" to events))
    }

    private fun params(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { '=' in it }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
}
