package com.gardatia.profile

import android.graphics.Color
import android.media.AudioTrack
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import com.gardatia.reflect.Dashboard
import com.gardatia.cipher.burden
import java.lang.reflect.Method

data class SDKs(@SerializedName("MANIFEST") val manifest: Map<String, List<String>>) : and(null) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SDKs) {
            return false
        }
        return if (manifest == other.manifest) {
            true
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return manifest.hashCode()
    }

    override fun toString(): String {
        val obj: Any = manifest
        val sb = StringBuilder(39)
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val prefixLength = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 22
        val prefix = arrayOfNulls<Any>(1)
        decodeString("", prefixLength, prefix)
        val sb2 = sb.append((prefix[0] as String).intern()).append(obj)
        val suffixLength = Color.green(0) + 1
        val objArr = arrayOfNulls<Any>(1)
        decodeString("", suffixLength, objArr)
        return sb2.append((objArr[0] as String).intern()).toString()
    }

    companion object {
        private var keyA = '\u4ac2'
        private var billing = '\ua66a'
        private var connect = '\ucf3f'
        private var dashboardKey = '\ubcd4'

        /**
         * Decodes [str] two chars at a time in 16 rounds through reflectively loaded helpers
         * and stores the first [length] decoded chars as a String in objArr[0].
         */
        private fun decodeString(str: String, length: Int, objArr: Array<Any?>) {
            val input = str.toCharArray()
            val index = burden()
            val output = CharArray(input.size)
            index.Build = 0
            val charArray = CharArray(2)
            while (index.Build < input.size) {
                charArray[0] = input[index.Build]
                charArray[1] = input[index.Build + 1]
                var sum = 58224
                for (round in 0 until 16) {
                    val second = charArray[1]
                    val first = charArray[0]
                    val firstMix = (first.code + sum) xor
                            ((first.code shl 4) + (keyA.code.toLong() xor 0x61D88BB6EA20FEC3L).toInt().toChar().code)
                    val firstShift = first.code ushr 5
                    val billingKey = billing
                    val newSecond: Char
                    try {
                        var method = Dashboard.connected.get(2112948874)
                        if (method == null) {
                            method = (Dashboard.Dashboard(
                                Gravity.getAbsoluteGravity(0, 0) + 22,
                                ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 47473).toChar(),
                                26582 - Color.argb(0, 0, 0, 0)
                            ) as Class<*>).getMethod(
                                "",
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            Dashboard.connected.put(2112948874, method)
                        }
                        newSecond = (method as Method).invoke(null, second.code, firstMix, firstShift, billingKey.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    charArray[1] = newSecond
                    val current = charArray[0]
                    val secondMix = (newSecond.code + sum) xor
                            ((newSecond.code shl 4) + (dashboardKey.code.toLong() xor 0x61D88BB6EA20FEC3L).toInt().toChar().code)
                    val secondShift = newSecond.code ushr 5
                    val connectKey = connect
                    val newFirst: Char
                    try {
                        var method = Dashboard.connected.get(2112948874)
                        if (method == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            method = (Dashboard.Dashboard(
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 22,
                                (47473 - Color.alpha(0)).toChar(),
                                TextUtils.indexOf("", '0', 0) + 26583
                            ) as Class<*>).getMethod(
                                "",
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            Dashboard.connected.put(2112948874, method)
                        }
                        newFirst = (method as Method).invoke(null, current.code, secondMix, secondShift, connectKey.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    charArray[0] = newFirst
                    sum -= 40503
                }
                output[index.Build] = charArray[0]
                output[index.Build + 1] = charArray[1]
                // Advances the position held by index to the next pair
                try {
                    var method = Dashboard.connected.get(-631107915)
                    if (method == null) {
                        method = (Dashboard.Dashboard(
                            16 - TextUtils.indexOf("", "", 0, 0),
                            (52285 - TextUtils.indexOf("", "", 0, 0)).toChar(),
                            ExpandableListView.getPackedPositionGroup(0L) + 24375
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        Dashboard.connected.put(-631107915, method)
                    }
                    (method as Method).invoke(null, index, index)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            objArr[0] = String(output, 0, length)
        }
    }
}
