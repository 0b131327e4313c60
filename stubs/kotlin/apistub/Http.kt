// Stand-in for the app's API server: request helpers (query/form decoding, multipart parsing) and the
// small PNG images the server hands out as icons and reference images.
package apistub

import java.io.ByteArrayOutputStream
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

/** Decodes "a=1&b=%E4%B8%AD" (query string or x-www-form-urlencoded body) as UTF-8; the last value of a name wins. */
internal fun parseUrlEncoded(raw: String?): Map<String, String> {
    val out = LinkedHashMap<String, String>()
    if (raw.isNullOrEmpty()) return out
    for (pair in raw.split('&')) {
        if (pair.isEmpty()) continue
        val i = pair.indexOf('=')
        val name = if (i < 0) pair else pair.substring(0, i)
        val value = if (i < 0) "" else pair.substring(i + 1)
        out[URLDecoder.decode(name, "UTF-8")] = URLDecoder.decode(value, "UTF-8")
    }
    return out
}

/** One part of a multipart/form-data body. */
internal class Part(val name: String, val filename: String?, val body: ByteArray)

/**
 * Splits a multipart/form-data body on the boundary given in [contentType]. Returns null when the
 * content type has no boundary or the body does not start with one.
 */
internal fun parseMultipart(body: ByteArray, contentType: String?): List<Part>? {
    val boundary = contentType?.split(';')?.map { it.trim() }
        ?.firstOrNull { it.startsWith("boundary=", ignoreCase = true) }
        ?.substring("boundary=".length)?.trim('"') ?: return null
    if (boundary.isEmpty()) return null
    val delimiter = "--$boundary".toByteArray(Charsets.ISO_8859_1)
    val nextDelimiter = "\r\n--$boundary".toByteArray(Charsets.ISO_8859_1)
    var pos = indexOf(body, delimiter, 0)
    if (pos < 0) return null
    val parts = ArrayList<Part>()
    pos += delimiter.size
    while (true) {
        // "--" right after a delimiter closes the body.
        if (pos + 1 < body.size && body[pos] == '-'.code.toByte() && body[pos + 1] == '-'.code.toByte()) break
        if (pos + 1 < body.size && body[pos] == '\r'.code.toByte() && body[pos + 1] == '\n'.code.toByte()) pos += 2
        val end = indexOf(body, nextDelimiter, pos)
        if (end < 0) return null
        val headerEnd = indexOf(body, "\r\n\r\n".toByteArray(Charsets.ISO_8859_1), pos)
        if (headerEnd < 0 || headerEnd > end) return null
        val headers = String(body, pos, headerEnd - pos, Charsets.UTF_8).split("\r\n")
        var name = ""
        var filename: String? = null
        for (line in headers) {
            val colon = line.indexOf(':')
            if (colon < 0) continue
            val key = line.substring(0, colon).trim()
            val value = line.substring(colon + 1).trim()
            if (key.equals("Content-Disposition", ignoreCase = true)) {
                name = headerParam(value, "name") ?: ""
                filename = headerParam(value, "filename")
            }
        }
        parts.add(Part(name, filename, body.copyOfRange(headerEnd + 4, end)))
        pos = end + nextDelimiter.size
    }
    return parts
}

/** Reads name="value" (or name=value) out of a header such as Content-Disposition. */
private fun headerParam(header: String, param: String): String? {
    val m = Regex("(?:^|;)\\s*" + Regex.escape(param) + "=(\"([^\"]*)\"|[^;]*)").find(header) ?: return null
    return if (m.groupValues[2].isNotEmpty() || m.groupValues[1].startsWith("\"")) m.groupValues[2] else m.groupValues[1].trim()
}

private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
    var i = from
    while (i <= data.size - pattern.size) {
        var j = 0
        while (j < pattern.size && data[i + j] == pattern[j]) j++
        if (j == pattern.size) return i
        i++
    }
    return -1
}

/**
 * A size×size RGB PNG: a rounded square of [color] on white with a lighter dot in the middle.
 * Written by hand (IHDR, one zlib IDAT, IEND) so no desktop graphics classes are needed.
 */
internal fun makePng(size: Int, color: Int): ByteArray {
    val r = (color shr 16) and 0xff
    val g = (color shr 8) and 0xff
    val b = color and 0xff
    val raw = ByteArrayOutputStream()
    val radius = size / 6
    val dot = size / 5
    val c = size / 2
    for (y in 0 until size) {
        raw.write(0) // filter: none
        for (x in 0 until size) {
            val dx = if (x < radius) radius - x else if (x >= size - radius) x - (size - radius - 1) else 0
            val dy = if (y < radius) radius - y else if (y >= size - radius) y - (size - radius - 1) else 0
            val inside = dx * dx + dy * dy <= radius * radius
            val inDot = (x - c) * (x - c) + (y - c) * (y - c) <= dot * dot
            when {
                !inside -> { raw.write(255); raw.write(255); raw.write(255) }
                inDot -> { raw.write((r + 255) / 2); raw.write((g + 255) / 2); raw.write((b + 255) / 2) }
                else -> { raw.write(r); raw.write(g); raw.write(b) }
            }
        }
    }
    val compressed = ByteArrayOutputStream()
    DeflaterOutputStream(compressed).use { it.write(raw.toByteArray()) }
    val out = ByteArrayOutputStream()
    out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
    val ihdr = ByteBuffer.allocate(13).putInt(size).putInt(size)
        .put(8).put(2).put(0).put(0).put(0).array() // 8-bit, truecolor, deflate, no filter, no interlace
    writeChunk(out, "IHDR", ihdr)
    writeChunk(out, "IDAT", compressed.toByteArray())
    writeChunk(out, "IEND", ByteArray(0))
    return out.toByteArray()
}

private fun writeChunk(out: ByteArrayOutputStream, type: String, data: ByteArray) {
    val typeBytes = type.toByteArray(Charsets.ISO_8859_1)
    out.write(ByteBuffer.allocate(4).putInt(data.size).array())
    out.write(typeBytes)
    out.write(data)
    val crc = CRC32()
    crc.update(typeBytes)
    crc.update(data)
    out.write(ByteBuffer.allocate(4).putInt(crc.value.toInt()).array())
}

/** Escapes text for HTML element content and attribute values. */
internal fun esc(s: String): String =
    s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
