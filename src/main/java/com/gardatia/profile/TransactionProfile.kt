/*
 * Holds a payment profile made of the transaction types it allows (purchase only by default) and
 * the product configurations it supports, with both lists bound to JSON keys through Gson field
 * annotations. equals, hashCode and toString work on those two lists, and each of them also writes
 * to counters in the companion object that every instance shares. toString builds its text from
 * three labels produced by decodeString. decodeString runs each pair of chars through 16 rounds,
 * calling round functions that ReflectionLoader loads and that are cached under integer keys.
 */
package com.gardatia.profile

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.gardatia.codec.DecoderState
import com.gardatia.runtime.ReflectionLoader
import com.google.gson.annotations.SerializedName
import com.mastercard.terminalsdk.objects.TransactionType

import java.lang.reflect.Method

class TransactionProfile(
    @field:SerializedName(value = "transactionType")
    private val transactionTypes: List<TransactionType> = listOf(TransactionType.TRANSACTION_TYPE_PURCHASE),

    @field:SerializedName(value = "supportedCombinations")
    private val supportedCombinations: List<ProductConfig>
) {

    /**
     * Checks in this order: same reference, then type, then the two lists. List equality is
     * element by element and depends on order.
     */
    override fun equals(other: Any?): Boolean {
        var result = true
        if (this === other) {
            return true
        }
        // null also lands here. The counter update has no effect on the false result.
        if (other !is TransactionProfile) {
            val i4 = stateCounter + 51
            cycleIndex = i4 % 128
            return false
        }
        if (transactionTypes != other.transactionTypes) {
            return false
        }
        if (supportedCombinations != other.supportedCombinations) {
            val i6 = stateCounter + 43
            cycleIndex = i6 % 128
            if (i6 % 2 == 0) {
                result = false
            }
        }
        return result
    }

    /**
     * With stateCounter at its initial 1, i3 is 120, which is even, so the result is
     * supportedCombinations.hashCode() + 31 * transactionTypes.hashCode().
     */
    override fun hashCode(): Int {
        val i3 = stateCounter + 119
        cycleIndex = i3 % 128
        val i4 = i3 % 2
        val hashCode = transactionTypes.hashCode()
        return if (i4 != 0) hashCode / 126 shr supportedCombinations.hashCode() else supportedCombinations.hashCode() + hashCode * 31
    }

    /**
     * Produces label1 + transactionTypes + label2 + supportedCombinations + label3. intern()
     * returns the pooled copy of each label, and 91 is only the builder's starting capacity.
     */
    override fun toString(): String {
        val list = transactionTypes
        val list1 = supportedCombinations
        val sb = StringBuilder(91)
        val length1 = 32 - ImageFormat.getBitsPerPixel(0)
        val result1 = arrayOfNulls<Any>(1)
        decodeString("", length1, result1)
        val append = sb.append((result1[0] as String).intern()).append(list)
        val length2 = TextUtils.getOffsetBefore("", 0) + 25
        val result2 = arrayOfNulls<Any>(1)
        decodeString("", length2, result2)
        val append2 = append.append((result2[0] as String).intern()).append(list1)
        // getMaxKeyCode() is well below 65536, so shifting it right by 16 gives 0 and length3 is
        // 1.
        val length3 = 1 - (KeyEvent.getMaxKeyCode() shr 16)
        val result3 = arrayOfNulls<Any>(1)
        decodeString("", length3, result3)
        val obj = append2.append((result3[0] as String).intern()).toString()
        val i2 = stateCounter + 5
        cycleIndex = i2 % 128
        return obj
    }

    /**
     * These fields are shared by all instances and are never reset. The % 128 keeps each counter
     * in 0..127 after its first update.
     */
    private companion object {
        private var decodeIndex = 0
        private var decodeCounter = 1
        private var lowMask = '\u3deb'
        private var highMask = '\u8aa7'
        private var lowKey = '\u2a81'
        private var cycleIndex = 0
        private var stateCounter = 1
        private var highKey = '\u25c2'

        // Decodes an obfuscated string in two-char blocks with a 16-round cipher
        // whose round functions are loaded and invoked through reflection.
        private fun decodeString(encoded: String?, length: Int, result: Array<Any?>) {
            // When encoded is null, source stays null and the chars!! below throws
            // NullPointerException.
            val source: CharArray?
            if (encoded != null) {
                val i2 = decodeCounter + 115
                decodeIndex = i2 % 128
                if (i2 % 2 != 0) {
                    source = encoded.toCharArray()
                    val i3 = 45 / 0
                } else {
                    source = encoded.toCharArray()
                }
            } else {
                source = null
            }
            val chars = source
            val state = DecoderState()
            // Each input slot has its own output slot. Pairs are read as index and index + 1, so
            // an odd-length input makes chars[index + 1] throw ArrayIndexOutOfBoundsException.
            val output = CharArray(chars!!.size)
            state.index = 0
            val block = CharArray(2)
            while (state.index < chars.size) {
                block[0] = chars[state.index]
                block[1] = chars[state.index + 1]
                // sum starts at 58224 and drops by 40503 each round. After 16 rounds it is 58224 -
                // 648048 = -589824, well inside Int range.
                var sum = 58224
                var round = 0
                while (round < 16) {
                    val i4 = decodeIndex + 59
                    decodeCounter = i4 % 128
                    val right = block[1]
                    val left = block[0]
                    // toInt().toChar() keeps only the low 16 bits of the 64-bit XOR before it is
                    // added to the shifted left char.
                    val mixed = (left.code + sum) xor ((left.code shl 4) + (highMask.code.toLong() xor 0x61d88bb6ea20fec3L).toInt().toChar().code)
                    val shifted = left.code ushr 5
                    val key = highKey
                    val newRight: Char
                    try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = key.code
                        args[2] = shifted
                        args[1] = mixed
                        args[0] = right.code
                        // On a cache miss, the class is loaded once, its four-int static method is
                        // stored under this key, and every later round reuses it.
                        var method: Any? = ReflectionLoader.methodCache.get(2112948874)
                        if (method == null) {
                            val maxVolume = AudioTrack.getMaxVolume()
                            method = (ReflectionLoader.loadClass((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
                                    + 21, (KeyEvent.getDeadChar(0, 0) + 47473).toChar(),
                                    (ViewConfiguration.getLongPressTimeout() shr 16) + 26582) as Class<*>)
                                    .getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            ReflectionLoader.methodCache.put(2112948874, method)
                        }
                        // Invoking with a null receiver means the method is static. Its boxed
                        // result must be a Char, or the cast throws ClassCastException.
                        newRight = (method as Method).invoke(null, *args) as Char
                    } catch (th: Throwable) {
                        // Reflection wraps the callee's exception in InvocationTargetException,
                        // and throwing the cause lets the real error reach the caller.
                        throw th.cause ?: th
                    }
                    // The right half is updated from the old left first. The left half is then
                    // updated from that new right, so the order matters.
                    block[1] = newRight
                    val currentLeft = block[0]
                    val mixed1 = (newRight.code + sum) xor ((newRight.code shl 4) + (lowMask.code.toLong() xor 0x61d88bb6ea20fec3L).toInt().toChar().code)
                    val shifted1 = newRight.code ushr 5
                    val key1 = lowKey
                    val newLeft: Char
                    try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = key1.code
                        args[2] = shifted1
                        args[1] = mixed1
                        args[0] = currentLeft.code
                        // This uses the same cache key as the first half, so whichever half misses
                        // first fills the entry for both.
                        var method: Any? = ReflectionLoader.methodCache.get(2112948874)
                        if (method == null) {
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val classIndex = 23 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)
                            val classKey = (47473 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar()
                            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                            method = (ReflectionLoader.loadClass(classIndex, classKey,
                                    26582
                                    - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1)) as Class<*>)
                                    .getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            ReflectionLoader.methodCache.put(2112948874, method)
                        }
                        newLeft = (method as Method).invoke(null, *args) as Char
                    } catch (th: Throwable) {
                        throw th.cause ?: th
                    }
                    block[0] = newLeft
                    sum -= 40503
                    round++
                    val i10 = decodeCounter + 75
                    decodeIndex = i10 % 128
                }
                // The transformed pair goes back at the same index it was read from.
                output[state.index] = block[0]
                output[state.index + 1] = block[1]
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    // This call gets the decoder state as both arguments. No other step in the
                    // loop changes state.index, so the loop relies on it to move forward.
                    var method: Any? = ReflectionLoader.methodCache.get(-631107915)
                    if (method == null) {
                        method = (ReflectionLoader.loadClass(16 - Color.red(0),
                                (52285 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toChar(),
                                24375 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)) as Class<*>)
                                .getMethod("", Any::class.java, Any::class.java)
                        ReflectionLoader.methodCache.put(-631107915, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (th: Throwable) {
                    throw th.cause ?: th
                }
            }
            // The caller gets the text through result[0]. length may be shorter than output to
            // drop trailing chars, and a length larger than output.size makes the String
            // constructor throw.
            result[0] = String(output, 0, length)
        }
    }
}
