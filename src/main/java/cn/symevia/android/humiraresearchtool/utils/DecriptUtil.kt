/*
 * Hashes strings to lowercase hex, encrypts and decrypts text with AES-GCM under a
 * password-derived key, and checks mobile numbers against a pattern. The three hash methods share
 * one hex loop over the digest. encryptAES writes a salt, IV and ciphertext layout that decryptAES
 * reads back at fixed offsets, so the sizes and PBKDF2 settings in both must stay equal. The
 * caught provider exceptions are printed and turned into an empty string or null rather than
 * thrown.
 */
package cn.symevia.android.humiraresearchtool.utils

import android.text.TextUtils

import java.io.UnsupportedEncodingException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.spec.InvalidKeySpecException
import java.util.regex.Pattern

import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

object DecriptUtil{

    /**
     * SHA-1(Secure Hash Algorithm 1，安全散列算法1) 是美国国家安全局(NSA)设计、美国国家标准与技术研究院(NIST)发布的一系列密码散列函数(SHA-0、SHA-1、SHA-2(包含SHA-224，SHA-256，SHA-384，SHA-512), SHA-3) 中的1个。
     * @param input 原串
     * @return 散列串(40位)
     */
    fun SHA1(input: String):String{
        try {
            val instance = MessageDigest.getInstance("SHA-1")
            // toByteArray encodes with UTF-8, so the digest depends on that encoding of the text.
            instance.update(input.toByteArray())
            val digest = instance.digest()
            val stringBuffer = StringBuffer()

            digest.forEach {
                // Masking with 0xFF turns a negative byte into 0..255, so -1 becomes ff. A value
                // below 16, such as 10, gives one digit, so a 0 is prepended to make 0a; this
                // keeps the 20 digest bytes at 40 characters.
                val toHexString = Integer.toHexString(it.toInt() and 0xFF)
                if (toHexString.length<2){
                    stringBuffer.append(0)
                }
                stringBuffer.append(toHexString)
            }
            return stringBuffer.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return ""
    }


    /**
     * SHA(Secure Hash Algorithm，安全散列算法)
     * @param input 原串
     * @return 散列串(40位)
     */
    fun SHA(input:String):String{
        try {
            // 确定计算方法
            val sha = MessageDigest.getInstance("SHA")
            // Java's MessageDigest treats "SHA" as another name for SHA-1, so this returns the
            // same 40 characters as SHA1.
            sha.update(input.toByteArray())
            val digest = sha.digest()
            val stringBuffer = StringBuffer()

            digest.forEach {
                val toHexString = Integer.toHexString(it.toInt() and 0xFF)
                if (toHexString.length<2){
                    stringBuffer.append(0)
                }
                stringBuffer.append(toHexString)
            }
            return stringBuffer.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * MD5（message-digest algorithm 5，消息摘要算法5）
     *
     * 一种被广泛使用的密码散列函数，可以产生出一个128位(16 字节)的散列值，用于确保信息传输完整一致
     *
     * @return String
     */
    fun MD5(input: String): String {
        try {
            //创建一个提供信息摘要算法的对象，初始化为md5算法对象
            val md = MessageDigest.getInstance("MD5")
            //计算后获得字节数组
            md.update(input.toByteArray())
            val bytes = md.digest()
            //把数组每一字节换成16进制连成md5字符串
            val sb = StringBuffer()
            // MD5 gives 16 bytes, so the same padded hex loop yields 32 characters.
            bytes.forEach {
                val hex = Integer.toHexString(it.toInt() and 0xFF)
                if (hex.length<2){
                    sb.append("0")
                }
                sb.append(hex)
            }
            return sb.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }

        return ""
    }

    /**
     * 未实现，始终返回空串
     */
    fun decryptBASE64(key: String): String {
        return ""
    }

    /**
     * 未实现，始终返回空串
     */
    fun encryptBASE64(key: String): String {
        return ""
    }

    /**
     * 使用AES加密原始字符串
     *
     * The key is derived from the password with PBKDF2 over a random salt, and AES/GCM takes a
     * random IV. The result is salt (16 bytes), IV (12 bytes), then the ciphertext.
     */
    fun encryptAES(content: String, password: String): ByteArray? {
        try {
            // A fresh random salt and IV on each call make two encryptions of the same text under
            // the same password differ.
            val salt = ByteArray(16).also { SecureRandom().nextBytes(it) }
            val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
            // PBKDF2 with 10000 iterations and a 128-bit length yields a 16-byte AES-128 key, and
            // decryptAES repeats these exact settings.
            val keyBytes = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(PBEKeySpec(password.toCharArray(), salt, 10000, 128)).encoded
            val key = SecretKeySpec(keyBytes, "AES")
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            val byteContent = content.toByteArray(charset("utf-8"))
            cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(128, iv))
            // doFinal appends the 16-byte GCM tag, so encrypting "abc" (3 bytes) gives 16 + 12 + 3
            // + 16 = 47 bytes.
            return salt + iv + cipher.doFinal(byteContent)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: NoSuchPaddingException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        } catch (e: InvalidKeySpecException) {
            e.printStackTrace()
        } catch (e: InvalidAlgorithmParameterException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: IllegalBlockSizeException) {
            e.printStackTrace()
        } catch (e: BadPaddingException) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * 使用AES解密数据 (salt, IV and ciphertext as encryptAES returns them)
     */
    fun decryptAES(content: ByteArray, password: String): ByteArray? {
        try {
            // The salt is read from bytes 0..15, and the offsets below need at least 28 bytes. A
            // valid input holds at least 44 bytes: salt, IV and tag.
            val keyBytes = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(PBEKeySpec(password.toCharArray(), content.copyOfRange(0, 16), 10000, 128)).encoded
            val key = SecretKeySpec(keyBytes, "AES")
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")// 创建密码器
            // The IV is the 12 bytes at offset 16, and the ciphertext with its tag starts at
            // offset 28.
            cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, content, 16, 12))// 初始化
            // With a wrong password or altered bytes, the tag check fails and throws
            // AEADBadTagException, which is a BadPaddingException, so null is returned.
            return cipher.doFinal(content, 28, content.size - 28)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: NoSuchPaddingException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        } catch (e: InvalidKeySpecException) {
            e.printStackTrace()
        } catch (e: InvalidAlgorithmParameterException) {
            e.printStackTrace()
        } catch (e: IllegalBlockSizeException) {
            e.printStackTrace()
        } catch (e: BadPaddingException) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * 验证手机号码
     *
     * @param phoneNum
     * @return
     */
    fun regexPhone(phoneNum: String): Boolean {
        // Empty input returns false before any pattern work.
        if (TextUtils.isEmpty(phoneNum))
            return false
        // Accepts 11 digits: a 1, then two digits from the listed groups, then eight more. For
        // example, 13800000000 passes via 38, while any number starting with 12 fails.
        val regexPhone = "^1([358][0-9]|4[579]|66|7[0135678]|9[89])[0-9]{8}$"
        val matcher = Pattern.compile(regexPhone).matcher(phoneNum)
        println("" + matcher.matches() + "---")
        return matcher.matches()
    }
}
