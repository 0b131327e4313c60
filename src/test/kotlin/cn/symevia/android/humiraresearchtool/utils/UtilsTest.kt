/*
 * Tests two utilities directly: AES sealing with a password opens only with that same password,
 * and a countdown whose time text cannot be parsed comes back as an empty string.
 */
package cn.symevia.android.humiraresearchtool.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UtilsTest {

    @Test
    fun aesOpensWhatItSealedWithTheSamePasswordOnly() {
        val sealed = DecriptUtil.encryptAES("患者资料", "口令")!!
        assertEquals("患者资料", String(DecriptUtil.decryptAES(sealed, "口令")!!))
        assertNull(DecriptUtil.decryptAES(sealed, "别的口令"))
        // Sealing the same text with the same password twice must give different bytes.
        assertFalse(sealed.contentEquals(DecriptUtil.encryptAES("患者资料", "口令")!!))
    }

    @Test
    fun countdownOfAnUnreadableTimeIsBlank() {
        assertEquals("", TimeUtils.timeCountDown("明天上午", "2099-01-01 10:00:00"))
    }
}
