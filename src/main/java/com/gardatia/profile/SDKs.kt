/*
 * A Gson data model holds a string-to-list-of-strings map read from the "MANIFEST" field, and
 * equality and hashing depend only on that map. toString wraps the map between a prefix and a
 * suffix produced by the companion's decodeString. decodeString transforms its input two chars at
 * a time over 16 rounds, calling helper methods that are loaded by reflection on first use and
 * kept in ReflectionLoader.methodCache under fixed integer keys. All calls read the companion's
 * four key chars.
 */
package com.gardatia.profile

import android.graphics.Color
import android.media.AudioTrack
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import com.gardatia.codec.DecoderState
import com.gardatia.runtime.ReflectionLoader
import java.lang.reflect.Method

data class SDKs(@SerializedName("MANIFEST") val manifest: Map<String, List<String>>) : ProfileModel(null) {
    /**
     * Returns true for the same reference, then false for any non-SDKs value. Otherwise two
     * instances are equal exactly when their manifest maps are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SDKs) {
            return false
        }
        return manifest == other.manifest
    }

    /**
     * Hashes the manifest alone, so instances that equals treats as equal always get the same
     * hash.
     */
    override fun hashCode(): Int {
        return manifest.hashCode()
    }

    override fun toString(): String {
        val sb = StringBuilder(39)
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        // The sign of degrees (1, 0 or -1) is added to 22. Converting 0 quarter-seconds gives 0.0,
        // so the sign is 0 and prefixLength is 22.
        val prefixLength = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 22
        val prefix = arrayOfNulls<Any>(1)
        decodeString("", prefixLength, prefix)
        // intern returns the canonical pooled instance of the decoded prefix before the map's own
        // text is appended.
        val sb2 = sb.append((prefix[0] as String).intern()).append(manifest)
        // Color.green(0) extracts the green byte of 0, which is 0, so suffixLength is 1.
        val suffixLength = Color.green(0) + 1
        val objArr = arrayOfNulls<Any>(1)
        decodeString("", suffixLength, objArr)
        return sb2.append((objArr[0] as String).intern()).toString()
    }

    companion object {
        /**
         * These are vars in the companion, so every decodeString call in the process reads the
         * same four chars. In each round, a mask char is XORed with a 64-bit constant and then
         * truncated back to a char.
         */
        private var highMask = '\u4ac2'
        private var highKey = '\ua66a'
        private var lowKey = '\ucf3f'
        private var lowMask = '\ubcd4'

        /**
         * Decodes [str] two chars at a time in 16 rounds through reflectively loaded helpers
         * and stores the first [length] decoded chars as a String in objArr[0].
         */
        private fun decodeString(str: String, length: Int, objArr: Array<Any?>) {
            // The input is read in pairs through index and index + 1, so it must have an even
            // length. With an odd length, the last pair read raises
            // ArrayIndexOutOfBoundsException.
            val input = str.toCharArray()
            val state = DecoderState()
            val output = CharArray(input.size)
            state.index = 0
            val charArray = CharArray(2)
            while (state.index < input.size) {
                charArray[0] = input[state.index]
                charArray[1] = input[state.index + 1]
                // sum drops by 40503 after each round, so over 16 rounds it goes from 58224 to
                // 58224 - 16 * 40503 = -589824.
                var sum = 58224
                for (round in 0 until 16) {
                    val second = charArray[1]
                    val first = charArray[0]
                    val firstMix = (first.code + sum) xor
                            ((first.code shl 4) + (highMask.code.toLong() xor 0x61D88BB6EA20FEC3L).toInt().toChar().code)
                    val firstShift = first.code ushr 5
                    val firstKey = highKey
                    val newSecond: Char
                    try {
                        // Both half-rounds use cache key 2112948874. Whichever of them runs first
                        // loads the helper and stores it, and every later lookup reuses that
                        // stored helper.
                        var method = ReflectionLoader.methodCache.get(2112948874)
                        if (method == null) {
                            method = (ReflectionLoader.loadClass(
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
                            ReflectionLoader.methodCache.put(2112948874, method)
                        }
                        newSecond = (method as Method).invoke(null, second.code, firstMix, firstShift, firstKey.code) as Char
                    } catch (e: Throwable) {
                        // Reflective invoke wraps a helper's exception, so its cause is rethrown
                        // in place of the wrapper.
                        throw e.cause ?: e
                    }
                    // The updated second char must be stored before the next half-round, because
                    // secondMix and secondShift below are computed from it.
                    charArray[1] = newSecond
                    val current = charArray[0]
                    val secondMix = (newSecond.code + sum) xor
                            ((newSecond.code shl 4) + (lowMask.code.toLong() xor 0x61D88BB6EA20FEC3L).toInt().toChar().code)
                    val secondShift = newSecond.code ushr 5
                    val secondKey = lowKey
                    val newFirst: Char
                    try {
                        var method = ReflectionLoader.methodCache.get(2112948874)
                        if (method == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            method = (ReflectionLoader.loadClass(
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
                            ReflectionLoader.methodCache.put(2112948874, method)
                        }
                        newFirst = (method as Method).invoke(null, current.code, secondMix, secondShift, secondKey.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    charArray[0] = newFirst
                    sum -= 40503
                }
                // After all 16 rounds, the pair is written back at the positions it was read from.
                output[state.index] = charArray[0]
                output[state.index + 1] = charArray[1]
                // Advances the position held by state to the next pair
                try {
                    var method = ReflectionLoader.methodCache.get(-631107915)
                    if (method == null) {
                        method = (ReflectionLoader.loadClass(
                            16 - TextUtils.indexOf("", "", 0, 0),
                            (52285 - TextUtils.indexOf("", "", 0, 0)).toChar(),
                            ExpandableListView.getPackedPositionGroup(0L) + 24375
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionLoader.methodCache.put(-631107915, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars of output are kept. A length greater than the input size
            // makes the String constructor throw.
            objArr[0] = String(output, 0, length)
        }
    }
}
