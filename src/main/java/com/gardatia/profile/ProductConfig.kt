/*
 * Holds a product profile record whose fields map to JSON keys through Gson's SerializedName
 * annotations, with equals, hashCode and toString written out by hand over the same six fields.
 * Defaults for product and kernelId and every label in toString come from two private decoders in
 * the companion object. decodeSeeded expands an input with a keyed Permutation and then rewrites
 * characters from index 4 onward. decodeTable reads a run of encodedChars and passes each
 * character through two reflected methods. Counters in the companion are shared by all instances
 * and are updated by the overrides and by both decoders as they run.
 */
package com.gardatia.profile

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.google.gson.annotations.SerializedName
import com.gardatia.runtime.ReflectionCache
import com.s.l.Permutation
import com.gardatia.cipher.CipherIndex

import java.lang.reflect.Method
import java.util.ArrayList

/**
 * aid is the only parameter without a default, so every constructor call must supply it. The
 * product and kernelId defaults are decoded and interned each time a default is used. data is the
 * only var, so it is the one field that can be reassigned after construction.
 */
data class ProductConfig(
        @SerializedName("aid")
        private val aid: String,
        @SerializedName("minlen")
        private val minLength: Int = 7,
        @SerializedName("product")
        private val product: String = decodeSeeded("",
                1 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).intern(),
        @SerializedName("asi")
        private val asi: Boolean = true,
        @SerializedName("kernelID")
        private val kernelId: String = decodeTable(Color.argb(0, 0, 0, 0).toChar(),
                View.combineMeasuredStates(0, 0),
                (ViewConfiguration.getPressedStateDuration() shr 16) + 2).intern(),
        @SerializedName("data")
        private var data: List<String> = ArrayList()
) {

    /**
     * Compares aid, minLength, product, asi, kernelId and data in that order and returns false at
     * the first mismatch. These are the same fields hashCode combines, so equal objects hash
     * alike.
     */
    override fun equals ( other : Any?) : Boolean {
        var seed = hashSeed
        val step = seed + 35
        hashCounter = step % 128
        // An identical reference returns true before any field is read.
        if ( this === other ) {
            return true
        }
        // A null argument also fails this type check, so null is never equal.
        if ( other !is ProductConfig ) {
            seed += 107
            hashCounter = seed % 128
            return false
        }
        if ( !(this.aid == other.aid) ) {
            return false
        }
        if ( !(this.minLength == other.minLength) ) {
            return false
        }
        if ( !(this.product == other.product) ) {
            return false
        }
        if ( !(this.asi == other.asi) ) {
            return false
        }
        if ( !(this.kernelId == other.kernelId) ) {
            return false
        }
        // List equality checks the elements and their order, so the same strings in a different
        // order count as a mismatch.
        if ( !(this.data == other.data) ) {
            val dataStep = hashCounter + 95
            hashSeed = dataStep % 128
            return false
        }
        return true
    }

    /**
     * The counter updates do not feed into t, so the result depends only on the six fields.
     */
    override fun hashCode () : Int {
        val step = hashSeed + 63
        hashCounter = step % 128
        // Each step multiplies the running value by 31 and adds the next field's hash, letting Int
        // overflow wrap. For example, an aid hash of 2 and a minLength of 7 give 2*31+7 = 69
        // before product is folded in.
        var t : Int = this.aid.hashCode()
        t = t * 31 + this.minLength.hashCode()
        t = t * 31 + this.product.hashCode()
        t = t * 31 + this.asi.hashCode()
        t = t * 31 + this.kernelId.hashCode()
        t = t * 31 + this.data.hashCode()
        // With hashSeed at 1, the entry step sets hashCounter to 64, and this step then sets
        // hashSeed to 79. Reducing by 128 keeps both counters within 0..127.
        val endStep = hashCounter + 15
        hashSeed = endStep % 128
        return t
    }

    /**
     * Builds a label-and-value string for each field in declaration order, then appends a closing
     * decoded suffix. Every label is produced at call time by decodeSeeded or decodeTable and is
     * not stored.
     */
    override fun toString () : String {
        // 179 is only the starting capacity, and the builder grows if the text runs longer.
        val builder = StringBuilder(179)
        val uptime = SystemClock.uptimeMillis()
        // The if-chain reduces uptime to its sign, -1, 0 or 1, before 1 is added to form the start
        // index into encodedChars.
        builder.append(decodeTable((64595 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar(),
                (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 1,
                TextUtils.getCapsMode("", 0, 0) + 17).intern()).append(this.aid)
        builder.append(decodeSeeded("",
                -KeyEvent.getModifierMetaStateMask().toByte()).intern()).append(this.minLength)
        builder.append(decodeSeeded("",
                1 - (ViewConfiguration.getWindowTouchSlop() shr 8)).intern()).append(this.product)
        // The zoom timeout is likewise reduced to its sign before it is added into the run length.
        val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
        builder.append(decodeTable((TextUtils.lastIndexOf("", '0', 0) + 16504).toChar(),
                19 - (ViewConfiguration.getScrollBarSize() shr 8),
                (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1) + 32).intern()).append(this.asi)
        builder.append(decodeTable((17484 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                52 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                (ViewConfiguration.getPressedStateDuration() shr 16) + 12).intern()).append(this.kernelId)
        // The packed position is reduced to its sign and negated to form the decodeSeeded offset.
        val packedChild = ExpandableListView.getPackedPositionForChild(0, 0)
        builder.append(decodeSeeded("",
                -(if (packedChild < 0L) -1 else if (packedChild == 0L) 0 else 1)).intern()).append(this.data)
        val suffixChar = (ExpandableListView.getPackedPositionChild(0L) + 48115).toChar()
        val suffixStart = 64 - TextUtils.indexOf("", "")
        val minVolume = AudioTrack.getMinVolume()
        builder.append(decodeTable(suffixChar, suffixStart,
                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 1).intern())
        val t = builder.toString()
        val endStep = hashSeed + 121
        hashCounter = endStep % 128
        if (endStep % 2 != 0) {
            val trap = 57 / 0
        }
        return t
    }

    /**
     * These vars belong to the class rather than to any instance, so every ProductConfig and both
     * decoders read and overwrite the same values.
     */
    companion object {
        // Counters that steer the opaque branches of the decoders and the overrides.
        private var cycleCounter = 0
        private var cycleSeed = 1
        /**
         * stringKey is XORed with a fixed constant before it reaches Permutation.expand, and it is
         * also passed raw to the per-character method.
         */
        private var stringKey = 5518448425193914642L
        private var hashCounter = 0
        private var hashSeed = 1
        /**
         * decodeTable indexes this array directly, so every start plus length passed to it must
         * stay within the array's size.
         */
        private var encodedChars = charArrayOf()
        private var tableKey = -2930354194389821195L

        // Decodes a string from its scrambled characters, keyed by stringKey.
        private fun decodeSeeded(encoded: String?, offset: Int): String {
            // cycleSeed is also written by decodeTable, so the step taken here depends on how many
            // characters earlier decodes processed.
            val step = cycleSeed + 121
            cycleCounter = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            // A null encoded value is passed to expand as a null array.
            val chars = encoded?.toCharArray()
            val state = Permutation()
            val decoded = Permutation.expand(stringKey xor -0x7ad4da1e39590c4dL, chars, offset)
            // The first four decoded characters act as a rolling key and are dropped from the
            // result.
            state.index = 4
            while (state.index < decoded.size) {
                val loopStep = cycleSeed + 91
                cycleCounter = loopStep % 128
                // keyIndex counts output positions from zero. For example, index 6 gives keyIndex
                // 2.
                state.keyIndex = state.index - 4
                val position = state.index
                // Each character is XORed with one of the four key characters chosen by index % 4.
                // Index 6, for instance, is paired with decoded[2].
                val mixed = (decoded[state.index].code xor decoded[state.index % 4].code).toLong()
                val keyIndex = state.keyIndex.toLong()
                val key = stringKey
                // Each reflected Method is looked up once by its numeric id and kept in
                // ReflectionCache.methodCache, so later calls skip loadClass and getMethod.
                val value = try {
                    var method = ReflectionCache.methodCache.get(83345992)
                    if (method == null) {
                        val classId = 29 - (KeyEvent.getMaxKeyCode() shr 16)
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        method = (ReflectionCache.loadClass(classId,
                                ((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 33415).toChar(),
                                TextUtils.lastIndexOf("", '0', 0, 0) + 26805) as Class<*>)
                                .getMethod("", Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                                        Long::class.javaPrimitiveType)
                        ReflectionCache.methodCache.put(83345992, method)
                    }
                    (method as Method).invoke(null, mixed, keyIndex, key) as Char
                } catch (e: Throwable) {
                    // Reflection wraps a thrown exception in InvocationTargetException. Rethrowing
                    // its cause lets callers see the original error.
                    throw e.cause ?: e
                }
                decoded[position] = value
                // The loop body never changes state.index directly. It moves only through this
                // call, which receives state, so this call must advance it for the loop to end.
                try {
                    var method = ReflectionCache.methodCache.get(-762716725)
                    if (method == null) {
                        val classId = 20 - (ViewConfiguration.getEdgeSlop() shr 16)
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        method = (ReflectionCache.loadClass(classId,
                                (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar(),
                                2887 - ExpandableListView.getPackedPositionType(0L)) as Class<*>)
                                .getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methodCache.put(-762716725, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // A decoded array of 10 characters yields a 6-character string taken from indices 4
            // through 9.
            return String(decoded, 4, decoded.size - 4)
        }

        // Decodes a run of encodedChars, keyed by tableKey and the given character.
        private fun decodeTable(key: Char, start: Int, length: Int): String {
            // cursor.position is the loop index for both passes, and it is advanced only by the
            // reflected call that receives cursor.
            val cursor = CipherIndex()
            // Holds one Long per output character so the two passes can be separated.
            val values = LongArray(length)
            cursor.position = 0
            while (cursor.position < length) {
                val slot = cursor.position
                // A start + position beyond encodedChars throws ArrayIndexOutOfBoundsException.
                val encoded = encodedChars[start + cursor.position]
                // The character code is widened to a Long by the first method and then mixed with
                // its index, tableKey and the key character by the second.
                val expanded = try {
                    var method = ReflectionCache.methodCache.get(-183182995)
                    if (method == null) {
                        val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        method = (ReflectionCache.loadClass(
                                (if (actionTimeout < 0L) -1 else if (actionTimeout == 0L) 0 else 1) + 21,
                                (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar(),
                                TextUtils.indexOf("", '0', 0, 0) + 14549) as Class<*>)
                                .getMethod("", Int::class.javaPrimitiveType)
                        ReflectionCache.methodCache.put(-183182995, method)
                    }
                    (method as Method).invoke(null, encoded.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val index = cursor.position.toLong()
                val seed = tableKey
                val mixed = try {
                    var method = ReflectionCache.methodCache.get(-1873832841)
                    if (method == null) {
                        method = (ReflectionCache.loadClass(17 - ExpandableListView.getPackedPositionType(0L),
                                ((ViewConfiguration.getLongPressTimeout() shr 16) + 676).toChar(),
                                TextUtils.indexOf("", "") + 29435) as Class<*>)
                                .getMethod("", Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                                        Long::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        ReflectionCache.methodCache.put(-1873832841, method)
                    }
                    (method as Method).invoke(null, expanded, index, seed, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The result is written to slot, which was captured before the calls, so it stays
                // aligned even though those calls act on cursor.
                values[slot] = mixed
                // Id -1887033782 is also used in the second pass, so whichever pass misses the
                // cache first stores the method for both.
                try {
                    var method = ReflectionCache.methodCache.get(-1887033782)
                    if (method == null) {
                        val classId = MotionEvent.axisFromString("") + 20
                        val classChar = (Color.red(0) + 24724).toChar()
                        val friction = ViewConfiguration.getScrollFriction()
                        method = (ReflectionCache.loadClass(classId, classChar,
                                (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) + 34292) as Class<*>)
                                .getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methodCache.put(-1887033782, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val loopStep = cycleCounter + 81
                cycleSeed = loopStep % 128
                if (loopStep % 2 == 0) {
                    val filler = 4 % 4
                }
            }
            // The second pass starts again at zero because the first pass left position at length.
            val chars = CharArray(length)
            cursor.position = 0
            while (cursor.position < length) {
                val loopStep = cycleSeed + 109
                cycleCounter = loopStep % 128
                // Only the low 16 bits survive the conversion. For example, 0x10041 becomes 65
                // after the wrap.
                chars[cursor.position] = values[cursor.position].toInt().toChar()
                try {
                    var method = ReflectionCache.methodCache.get(-1887033782)
                    if (method == null) {
                        val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                        method = (ReflectionCache.loadClass(
                                20 - (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1),
                                (24724 - Color.alpha(0)).toChar(),
                                (ViewConfiguration.getEdgeSlop() shr 16) + 34293) as Class<*>)
                                .getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methodCache.put(-1887033782, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // A length of 0 skips both loops and returns an empty string.
            return String(chars)
        }
    }
}
