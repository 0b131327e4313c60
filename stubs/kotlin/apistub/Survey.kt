// Stand-in for the app's API server: the survey definition (resource apistub/survey.json), made
// complete for the app's Gson beans and rendered with one patient's saved answers.
package apistub

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive

/** One saved answer, in the app's Value shape. */
data class StoredValue(val answer_id: Int, val answer_txt: String, val is_skip: Int)

internal class SurveyDefinition(root: JsonObject) {
    /** The modules with every bean field present; reference_image paths stay as written in the file. */
    val modules: JsonArray = JsonArray()
    /** Every question id (problems and sub-questions) that answers are stored under. */
    val questionIds = HashSet<Int>()
    /** patient_field name -> question id whose first value gives it. */
    val patientFields = LinkedHashMap<String, Int>()

    init {
        val nums = HashSet<Int>()
        val skips = ArrayList<Pair<Int, Int>>()
        for (m in arr(root, "survey")) {
            val src = m.asJsonObject
            val moduleId = int(src, "id", 0)
            val module = JsonObject()
            module.addProperty("num", int(src, "num", modules.size()))
            module.addProperty("id", moduleId)
            module.addProperty("title", str(src, "title"))
            module.addProperty("type", str(src, "type"))
            module.addProperty("is_base", int(src, "is_base", 0))
            val problems = JsonArray()
            for (p in arr(src, "problems")) {
                val problem = question(p.asJsonObject, false)
                problem.addProperty("category_id", moduleId)
                val num = int(p.asJsonObject, "num", 0)
                problem.addProperty("num", num)
                check(nums.add(num)) { "survey.json: num $num is used twice" }
                for (a in problem.getAsJsonArray("answer_list")) {
                    val skip = a.asJsonObject.get("skip_category").asInt
                    if (skip != 0) skips.add(num to skip)
                }
                val subs = JsonArray()
                for (s in arr(p.asJsonObject, "sub_question_list")) subs.add(question(s.asJsonObject, true))
                problem.add("sub_question_list", subs)
                problems.add(problem)
            }
            module.add("problems", problems)
            modules.add(module)
        }
        for ((from, to) in skips) check(to > from && to in nums) { "survey.json: skip from $from to $to" }
    }

    /** The fields shared by a Problem and a SubQuestionBean; only a sub-question has a unit. */
    private fun question(src: JsonObject, isSub: Boolean): JsonObject {
        val q = JsonObject()
        val id = int(src, "question_id", 0)
        check(questionIds.add(id)) { "survey.json: question_id $id is used twice" }
        q.addProperty("question_id", id)
        q.addProperty("question", str(src, "question"))
        q.addProperty("question_type", str(src, "question_type"))
        q.addProperty("is_required", int(src, "is_required", 0))
        if (isSub) q.addProperty("unit", str(src, "unit"))
        val refs = JsonArray()
        for (r in arr(src, "reference_image")) {
            val ref = JsonObject()
            ref.addProperty("title", str(r.asJsonObject, "title"))
            ref.addProperty("path", str(r.asJsonObject, "path"))
            refs.add(ref)
        }
        q.add("reference_image", refs)
        val answers = JsonArray()
        for (a in arr(src, "answer_list")) {
            val ans = JsonObject()
            ans.addProperty("answer_id", int(a.asJsonObject, "answer_id", 0))
            ans.addProperty("answer", str(a.asJsonObject, "answer"))
            ans.addProperty("answer_type", str(a.asJsonObject, "answer_type").ifEmpty { "select" })
            ans.addProperty("skip_category", int(a.asJsonObject, "skip_category", 0))
            answers.add(ans)
        }
        q.add("answer_list", answers)
        val score = JsonArray()
        for (s in arr(src, "score")) score.add(s.asInt)
        q.add("score", score)
        q.add("value", JsonArray())
        val field = str(src, "patient_field")
        q.addProperty("patient_field", field)
        if (field.isNotEmpty()) patientFields[field] = id
        return q
    }

    /**
     * QuestionBean {"survey":[...]} for [baseUrl] (absolute reference image paths) with [answers]
     * (question id -> values) filled into every problem and sub-question.
     */
    fun render(baseUrl: String, answers: Map<Int, List<StoredValue>>): JsonObject {
        val copy = modules.deepCopy()
        for (m in copy) for (p in m.asJsonObject.getAsJsonArray("problems")) {
            fill(p.asJsonObject, baseUrl, answers)
            for (s in p.asJsonObject.getAsJsonArray("sub_question_list")) fill(s.asJsonObject, baseUrl, answers)
        }
        val out = JsonObject()
        out.add("survey", copy)
        return out
    }

    private fun fill(q: JsonObject, baseUrl: String, answers: Map<Int, List<StoredValue>>) {
        for (r in q.getAsJsonArray("reference_image")) {
            val ref = r.asJsonObject
            val path = ref.get("path").asString
            if (path.isNotEmpty() && !path.startsWith("http://") && !path.startsWith("https://")) {
                ref.addProperty("path", baseUrl + path.removePrefix("/"))
            }
        }
        val values = JsonArray()
        for (v in answers[q.get("question_id").asInt].orEmpty()) {
            val o = JsonObject()
            o.addProperty("answer_id", v.answer_id)
            o.addProperty("answer_txt", v.answer_txt)
            o.addProperty("is_skip", v.is_skip)
            values.add(o)
        }
        q.add("value", values)
    }

    companion object {
        fun load(): SurveyDefinition {
            val stream = SurveyDefinition::class.java.getResourceAsStream("/apistub/survey.json")
                ?: error("resource apistub/survey.json not found")
            return SurveyDefinition(stream.reader(Charsets.UTF_8).use { JsonParser.parseReader(it).asJsonObject })
        }
    }
}

internal fun arr(o: JsonObject, name: String): JsonArray {
    val e = o.get(name)
    return if (e != null && e.isJsonArray) e.asJsonArray else JsonArray()
}

internal fun str(o: JsonObject, name: String): String {
    val e = o.get(name)
    return if (e != null && e.isJsonPrimitive) e.asString else ""
}

/** Reads an int leniently, as the app's Gson does: a number or a numeric string. */
internal fun int(o: JsonObject, name: String, def: Int): Int = intOf(o.get(name)) ?: def

internal fun intOf(e: JsonElement?): Int? {
    if (e == null || !e.isJsonPrimitive) return null
    val p: JsonPrimitive = e.asJsonPrimitive
    // A fractional value such as 1.5 or "2.7" is cut to 1 or 2 here, and a number beyond the Int
    // range is clamped to Int.MAX_VALUE or Int.MIN_VALUE, whereas Gson's JsonReader.nextInt, which
    // Gson's default int adapter reads through, throws NumberFormatException for any value that is
    // not a whole number that fits in an int.
    return if (p.isNumber) p.asDouble.toInt() else p.asString.trim().toDoubleOrNull()?.toInt()
}
