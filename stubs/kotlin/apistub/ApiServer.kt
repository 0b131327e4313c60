// Stand-in for the app's API server: answers every call of kotlin/api/ApiService (login by SMS code,
// survey definition and answers, patients, hospital ranking, image upload) and serves the pages and
// images the app opens, on 127.0.0.1 with the JDK's com.sun.net.httpserver, keeping its state in
// memory. Seed data: resources apistub/seed.json; survey definition: apistub/survey.json.
package apistub

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** A stored patient as a test sees it; answers are keyed by question id (problems and sub-questions). */
data class StoredPatient(
    val id: String,
    val doctorMobile: String,
    val hospitalName: String,
    val real_name: String,
    val mobile: String,
    val age: Int,
    val gender: String,
    val record_no: String,
    val diagnose: String,
    val fill_date: String,
    val finished: Boolean,
    /** module id -> updated_at of that module's last save */
    val filledModules: Map<Int, String>,
    val answers: Map<Int, List<StoredValue>>
)

class ApiServer(isPublic: Int = 1) {

    /** What GET /api/module/set answers as is_public. */
    @Volatile
    var isPublic: Int = isPublic

    private class Hospital(val id: Int, val name: String)
    private class User(val id: Int, val mobile: String, val name: String, val hospital: Hospital, val department: String, val role: String)
    private class Session(val user: User, val issuedAt: Long)
    private class SmsCode(val code: String)
    private class Patient(val id: Int, val doctor: User) {
        var realName = ""
        var mobile = ""
        var age = 0
        var gender = ""
        var recordNo = ""
        var diagnose = ""
        var fillDate = ""
        var finished = false
        val modules = LinkedHashMap<Int, String>()
        val answers = HashMap<Int, List<StoredValue>>()
    }

    private class Reply(val status: Int, val contentType: String, val body: ByteArray)
    private class ApiError(val code: Int, val msg: String) : Exception(msg)
    private class Req(val params: Map<String, String>, val exchange: HttpExchange, val body: ByteArray, val user: User?) {
        fun param(name: String): String = params[name] ?: ""
    }
    private class Route(val method: String, val needsLogin: Boolean, val handle: (Req) -> Any)

    private val lock = Any()
    private val gson: Gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val random = SecureRandom()
    private val survey = SurveyDefinition.load()
    private val pages = Pages.load()
    private val createdAt = minuteFormat().format(Date())

    private val hospitals = ArrayList<Hospital>()
    private val users = ArrayList<User>()
    private val sessions = HashMap<String, Session>()
    private val smsCodes = HashMap<String, SmsCode>()
    private val patientList = ArrayList<Patient>()
    private val uploads = HashMap<String, ByteArray>()
    private val images = HashMap<String, ByteArray>()

    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    init {
        val seed = ApiServer::class.java.getResourceAsStream("/apistub/seed.json")
            ?: error("resource apistub/seed.json not found")
        val root = seed.reader(Charsets.UTF_8).use { JsonParser.parseReader(it).asJsonObject }
        for (h in arr(root, "hospitals")) hospitals.add(Hospital(int(h.asJsonObject, "id", 0), str(h.asJsonObject, "name")))
        for (u in arr(root, "users")) {
            val o = u.asJsonObject
            users.add(User(int(o, "id", 0), str(o, "mobile"), str(o, "name"), hospitalNamed(str(o, "hospital")),
                str(o, "department"), str(o, "role").ifEmpty { "doctor" }))
        }
    }

    /** "http://127.0.0.1:<port>/", the base URL the app is given. */
    val url: String
        get() = "http://127.0.0.1:" + (server ?: error("ApiServer is not started")).address.port + "/"

    /** Binds 127.0.0.1:[port] (0 picks a free port) and starts answering. */
    fun start(port: Int = 0): ApiServer {
        check(server == null) { "ApiServer is already started" }
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        val pool = Executors.newCachedThreadPool { r -> Thread(r, "apistub").apply { isDaemon = true } }
        s.executor = pool
        s.createContext("/") { ex -> serve(ex) }
        server = s
        executor = pool
        s.start()
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    /** The last SMS code issued for [mobile] and not yet used, as the user would read it in the SMS. */
    fun lastCode(mobile: String): String? = synchronized(lock) { smsCodes[mobile]?.code }

    /** All stored patients of all doctors, by id. */
    val patients: List<StoredPatient>
        get() = synchronized(lock) {
            patientList.map {
                StoredPatient(it.id.toString(), it.doctor.mobile, it.doctor.hospital.name, it.realName, it.mobile, it.age,
                    it.gender, it.recordNo, it.diagnose, it.fillDate, it.finished, LinkedHashMap(it.modules), HashMap(it.answers))
            }
        }

    // ---- transport ----

    private val routes: Map<String, Route> = mapOf(
        "/api/sms/send" to Route("GET", false) { r -> sendSms(r) },
        "/api/user/register" to Route("POST", false) { r -> register(r) },
        "/api/user/login" to Route("POST", false) { r -> login(r) },
        "/api/user/logout" to Route("GET", false) { r -> logout(r) },
        "/api/module/set" to Route("GET", true) { _ -> mapOf("is_public" to this.isPublic) },
        // Open without a login: the register screen lists hospitals before anyone is logged in.
        "/api/hospital/rank" to Route("GET", false) { _ -> hospitalRank() },
        "/api/survey/category" to Route("GET", true) { r -> categories(r) },
        "/api/survey/list" to Route("GET", true) { r -> surveyList(r) },
        "/api/survey/save" to Route("POST", true) { r -> saveSurvey(r) },
        "/api/patient/list" to Route("GET", true) { r -> patientLog(r) },
        "/api/upload/images" to Route("POST", true) { r -> upload(r) }
    )

    private fun serve(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path.replace(Regex("/+"), "/")
            val body = ex.requestBody.readBytes()
            val reply = try {
                synchronized(lock) { route(ex, path, body) }
            } catch (e: Exception) {
                e.printStackTrace()
                envelope(500, 500, "服务器内部错误", null)
            }
            ex.responseHeaders.set("Content-Type", reply.contentType)
            ex.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
            if (reply.body.isNotEmpty()) ex.responseBody.write(reply.body)
        } finally {
            ex.close()
        }
    }

    private fun route(ex: HttpExchange, path: String, body: ByteArray): Reply {
        val method = ex.requestMethod.uppercase(Locale.ROOT)
        val query = parseUrlEncoded(ex.requestURI.rawQuery)
        when {
            path == "/agreement.html" -> return html(200, pages.agreement())
            path == "/echarts.html" -> return html(200, pages.echarts(stats()))
            path == "/api/article" -> {
                val page = pages.article(query["id"].orEmpty().trim())
                return if (page != null) html(200, page) else html(404, pages.notFound())
            }
            path.startsWith("/static/") -> return image(path.removePrefix("/static/"))
            path.startsWith("/uploads/") -> {
                val name = path.removePrefix("/uploads/")
                val bytes = uploads[name] ?: return html(404, pages.notFound())
                return Reply(200, mimeOf(name), bytes)
            }
        }
        val r = routes[path]
            ?: return if (path.startsWith("/api/")) envelope(404, 404, "接口不存在", null) else html(404, pages.notFound())
        if (method != r.method) return envelope(405, 405, "请求方式错误", null)
        val contentType = ex.requestHeaders.getFirst("Content-Type").orEmpty()
        val params = LinkedHashMap(query)
        if (contentType.startsWith("application/x-www-form-urlencoded", ignoreCase = true)) {
            params.putAll(parseUrlEncoded(String(body, Charsets.UTF_8)))
        }
        // The app's interceptor adds the header with addHeader, so a request may carry it twice.
        val user = ex.requestHeaders["X-USER-TOKEN"].orEmpty().mapNotNull { sessionUser(it) }.firstOrNull()
        if (r.needsLogin && user == null) return envelope(200, 401, "登录失效，请重新登录", null)
        return try {
            envelope(200, 200, "成功", r.handle(Req(params, ex, body, user)))
        } catch (e: ApiError) {
            envelope(200, e.code, e.msg, null)
        }
    }

    private fun envelope(status: Int, code: Int, msg: String, data: Any?): Reply {
        val o = JsonObject()
        o.addProperty("code", code)
        o.addProperty("msg", msg)
        o.add("data", if (data is JsonElement) data else gson.toJsonTree(data))
        return Reply(status, "application/json; charset=utf-8", gson.toJson(o).toByteArray(Charsets.UTF_8))
    }

    private fun html(status: Int, page: String) = Reply(status, "text/html; charset=utf-8", page.toByteArray(Charsets.UTF_8))

    private fun image(name: String): Reply {
        val m = Regex("(icon|ref)_(\\d+)\\.png").matchEntire(name) ?: return html(404, pages.notFound())
        val colors = intArrayOf(0x3b8fd9, 0x2fb38a, 0xf0a030, 0xd9534f, 0x8e6cc9, 0x5bc0de)
        val bytes = images.getOrPut(name) {
            val n = m.groupValues[2].toInt() + if (m.groupValues[1] == "ref") 3 else 0
            makePng(if (m.groupValues[1] == "ref") 160 else 96, colors[n % colors.size])
        }
        return Reply(200, "image/png", bytes)
    }

    private fun sessionUser(token: String): User? {
        val s = sessions[token] ?: return null
        if (System.currentTimeMillis() - s.issuedAt > EXPIRE_SECONDS * 1000L) {
            sessions.remove(token)
            return null
        }
        return s.user
    }

    // ---- login ----

    private fun sendSms(r: Req): Any {
        val mobile = r.param("mobile").trim()
        if (!MOBILE.matches(mobile)) throw ApiError(400, "手机号格式错误")
        val code = (1000 + random.nextInt(9000)).toString()
        smsCodes[mobile] = SmsCode(code)
        println("SMS code for $mobile: $code")
        return mapOf("code" to code.toInt(), "mobile" to mobile)
    }

    /** Checks the code against the last one sent to [mobile]; a matching code is used up by [useCode]. */
    private fun checkCode(mobile: String, code: String) {
        val sent = smsCodes[mobile]
        if (sent == null || sent.code != code.trim()) throw ApiError(400, "验证码错误")
    }

    private fun useCode(mobile: String) {
        smsCodes.remove(mobile)
    }

    private fun register(r: Req): Any {
        val mobile = r.param("mobile").trim()
        checkCode(mobile, r.param("code"))
        if (users.any { it.mobile == mobile }) throw ApiError(400, "该手机号已注册")
        val name = r.param("name").trim()
        val hospital = r.param("hospital").trim()
        val department = r.param("department").trim()
        if (name.isEmpty()) throw ApiError(400, "请填写姓名")
        if (hospital.isEmpty()) throw ApiError(400, "请选择医院")
        if (department.isEmpty()) throw ApiError(400, "请填写科室")
        val user = User((users.maxOfOrNull { it.id } ?: 0) + 1, mobile, name, hospitalNamed(hospital), department, "doctor")
        users.add(user)
        useCode(mobile)
        return loginBean(user)
    }

    private fun login(r: Req): Any {
        val mobile = r.param("mobile").trim()
        checkCode(mobile, r.param("code"))
        val user = users.firstOrNull { it.mobile == mobile } ?: throw ApiError(400, "该手机号未注册")
        useCode(mobile)
        return loginBean(user)
    }

    private fun loginBean(user: User): Any {
        val token = UUID.randomUUID().toString().replace("-", "")
        sessions[token] = Session(user, System.currentTimeMillis())
        return mapOf(
            "access_token" to token,
            "expire_time" to EXPIRE_SECONDS,
            "user" to mapOf(
                "hospital_id" to user.hospital.id,
                "hospital_name" to user.hospital.name,
                "id" to user.id,
                "mobile" to user.mobile,
                "name" to user.name,
                "role" to user.role
            )
        )
    }

    private fun logout(r: Req): Any {
        for (t in r.exchange.requestHeaders["X-USER-TOKEN"].orEmpty()) sessions.remove(t)
        return JsonNull.INSTANCE
    }

    private fun hospitalNamed(name: String): Hospital =
        hospitals.firstOrNull { it.name == name }
            ?: Hospital((hospitals.maxOfOrNull { it.id } ?: 0) + 1, name).also { hospitals.add(it) }

    // ---- hospitals, survey, patients ----

    private fun hospitalRank(): Any {
        val counts = patientList.groupingBy { it.doctor.hospital.id }.eachCount()
        val ranked = hospitals.sortedWith(compareByDescending<Hospital> { counts[it.id] ?: 0 }.thenBy { it.id })
        return mapOf("data" to ranked.map { mapOf("key" to it.id.toString(), "value" to it.name) })
    }

    /** The logged-in doctor's patient [id], null for "" (a new patient). */
    private fun ownPatient(r: Req, id: String): Patient? {
        if (id.isBlank()) return null
        return patientList.firstOrNull { it.id.toString() == id.trim() && it.doctor === r.user }
            ?: throw ApiError(404, "患者不存在")
    }

    private fun categories(r: Req): Any {
        val patient = ownPatient(r, r.param("patient_id"))
        val list = survey.modules.map { m ->
            val o = m.asJsonObject
            val id = o.get("id").asInt
            val updated = patient?.modules?.get(id)
            mapOf(
                "category_name" to o.get("title").asString,
                "created_at" to createdAt,
                "id" to id,
                "question_total" to o.getAsJsonArray("problems").size(),
                "status" to 1,
                "updated_at" to (updated ?: ""),
                "is_fill" to if (updated != null) 1 else 0,
                "icon" to url + "static/icon_" + id + ".png"
            )
        }
        return mapOf("list" to list)
    }

    private fun surveyList(r: Req): Any {
        val patient = ownPatient(r, r.param("patient_id"))
        return survey.render(url, patient?.answers ?: emptyMap())
    }

    private fun saveSurvey(r: Req): Any {
        val isCommit = r.param("is_commit").trim()
        if (isCommit != "0" && isCommit != "1") throw ApiError(400, "参数错误")
        val data = try {
            JsonParser.parseString(r.param("survey_data")).asJsonObject.getAsJsonArray("survey")
        } catch (e: Exception) {
            null
        } ?: throw ApiError(400, "问卷数据格式错误")
        val existing = ownPatient(r, r.param("patient_id"))
        val patient = existing ?: Patient((patientList.maxOfOrNull { it.id } ?: 0) + 1, r.user!!)
        val now = Date()
        val moduleIds = survey.modules.map { it.asJsonObject.get("id").asInt }.toSet()
        for (m in data) {
            if (!m.isJsonObject) continue
            val moduleId = int(m.asJsonObject, "id", -1)
            var answered = false
            for (p in arr(m.asJsonObject, "problems")) {
                if (!p.isJsonObject) continue
                answered = store(patient, p.asJsonObject) or answered
                for (s in arr(p.asJsonObject, "sub_question_list")) if (s.isJsonObject) answered = store(patient, s.asJsonObject) or answered
            }
            // A module counts as filled once any of its questions holds an answer.
            if (moduleId in moduleIds && answered) patient.modules[moduleId] = minuteFormat().format(now)
        }
        fun field(name: String): String =
            survey.patientFields[name]?.let { patient.answers[it]?.firstOrNull()?.answer_txt }.orEmpty().trim()
        patient.realName = field("real_name")
        patient.mobile = field("mobile")
        patient.age = field("age").toDoubleOrNull()?.toInt() ?: 0
        patient.gender = field("gender")
        patient.recordNo = field("record_no")
        patient.diagnose = field("diagnose")
        patient.fillDate = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(now)
        if (isCommit == "1") patient.finished = true
        if (existing == null) patientList.add(patient)
        return mapOf("patient_id" to patient.id.toString())
    }

    /** Stores the value list of one problem or sub-question of the definition; true when it holds an answer. */
    private fun store(patient: Patient, q: JsonObject): Boolean {
        val id = intOf(q.get("question_id")) ?: return false
        if (id !in survey.questionIds) return false
        val values = arr(q, "value").filter { it.isJsonObject }.map {
            val v = it.asJsonObject
            StoredValue(int(v, "answer_id", 0), str(v, "answer_txt"), int(v, "is_skip", 0))
        }
        patient.answers[id] = values
        return values.isNotEmpty()
    }

    private fun patientLog(r: Req): Any {
        val mine = patientList.filter { it.doctor === r.user }
        val finish = r.param("is_finish").trim()
        val search = r.param("search").trim()
        val lastId = r.param("last_id").trim().toIntOrNull()
        val rows = mine.asSequence()
            .filter { finish.isEmpty() || it.finished == (finish == "1") }
            .filter { search.isEmpty() || it.realName.contains(search) || it.mobile.contains(search) || it.recordNo.contains(search) }
            .sortedBy { it.id }
            .filter { lastId == null || it.id > lastId }
            .take(PAGE_SIZE)
            .map {
                mapOf(
                    "age" to it.age, "fill_date" to it.fillDate, "id" to it.id.toString(), "mobile" to it.mobile,
                    "real_name" to it.realName, "record_no" to it.recordNo, "gender" to it.gender, "diagnose" to it.diagnose
                )
            }.toList()
        return mapOf("list" to rows, "not_finished_total" to mine.count { !it.finished }, "patient_total" to mine.size)
    }

    private fun upload(r: Req): Any {
        val parts = parseMultipart(r.body, r.exchange.requestHeaders.getFirst("Content-Type"))
            ?: throw ApiError(400, "上传数据格式错误")
        val files = parts.filter { it.filename != null && it.name.removeSuffix("[]") == "file" }
        if (files.isEmpty()) throw ApiError(400, "请选择要上传的图片")
        val list = files.map { part ->
            val original = part.filename!!
            val ext = original.substringAfterLast('.', "").lowercase(Locale.ROOT).filter { it.isLetterOrDigit() }.ifEmpty { "bin" }
            val name = (uploads.size + 1).toString() + "." + ext
            uploads[name] = part.body
            mapOf("data" to original, "url" to "uploads/$name")
        }
        return mapOf("file_list" to list)
    }

    private fun stats(): Stats {
        val genders = listOf("男", "女").map { g -> g to patientList.count { it.gender == g } } +
            ("未填写" to patientList.count { it.gender != "男" && it.gender != "女" })
        val byHospital = hospitals.map { h -> h.name to patientList.count { it.doctor.hospital === h } }
            .sortedByDescending { it.second }
        return Stats(patientList.size, patientList.count { it.finished }, genders, byHospital)
    }

    private fun mimeOf(name: String): String = when (name.substringAfterLast('.')) {
        "jpg", "jpeg" -> "image/jpeg"
        "png" -> "image/png"
        "gif" -> "image/gif"
        "webp" -> "image/webp"
        "bmp" -> "image/bmp"
        else -> "application/octet-stream"
    }

    private fun minuteFormat() = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)

    private companion object {
        const val EXPIRE_SECONDS = 7200
        const val PAGE_SIZE = 10
        val MOBILE = Regex("1\\d{10}")
    }
}
