/*
 * Holds a Gson-mapped pair of a name and a list of DataItem values, plus a shared default instance
 * whose name is produced at class load by decodeString. The companion's init runs once: it seeds
 * the decoding tables, builds sentinel through a cached reflected constructor, then decodes the
 * default name. decodeString turns a key, length and offset into a string by passing table
 * characters through two reflected static methods cached in ReflectionCache, and toString reuses
 * it for the text around the name and data. The companion counters are shared by every instance
 * and are rewritten mod 128 on most calls, and their parity decides which branch several methods
 * take.
 */
package com.gardatia.profile

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName
import com.gardatia.reflect.ReflectionCache
import com.gardatia.util.LoopCounter
import java.lang.reflect.Constructor
import java.lang.reflect.Method
import kotlin.jvm.internal.DefaultConstructorMarker

data class NamedData(
    @SerializedName("name") private var name: String,
    @SerializedName("data") private var data: List<DataItem>
) {
    companion object {
        /**
         * rotationA and rotationB feed each other inside decodeString: each loop step writes one
         * from the other plus a constant mod 128, and the parity of that sum picks a branch or a
         * throw.
         */
        private var rotationA: Int = 0
        private var rotationB: Int = 1
        private var keyChars: CharArray = charArrayOf()
        /**
         * stateIndex and stateCache are rolling counters kept mod 128 in every update shown; init,
         * getDefault, equals and hashCode let their parity change the outcome, while name() and
         * toString only update them.
         */
        private var stateIndex: Int = 1
        private var seed: Long = 0

        @JvmField
        val sentinel: Any?
        private val instance: NamedData
        private var stateCache: Int = 0

        /**
         * Order matters here: initTables must run before decodeString reads keyChars and seed, and
         * instance is assigned only after its name has been decoded.
         */
        init {
            initTables()
            sentinel = try {
                val arguments = arrayOfNulls<Any>(1)
                // The constructor is looked up once and stored in ReflectionCache.cache under a
                // fixed key; every reflected member below follows the same look-up-then-store
                // pattern, so later calls skip resolveClass and getMethod.
                var constructor = ReflectionCache.cache[425066322]
                if (constructor == null) {
                    constructor = (ReflectionCache.resolveClass(
                        25 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                        (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
                        12842 - TextUtils.indexOf("", "")
                    ) as Class<*>).getDeclaredConstructor(DefaultConstructorMarker::class.java)
                    ReflectionCache.cache[425066322] = constructor
                }
                (constructor as Constructor<*>).newInstance(*arguments)
            } catch (e: Throwable) {
                // Reflective calls wrap the target's exception in InvocationTargetException;
                // rethrowing its cause surfaces the original exception, and a failure with no
                // cause is rethrown unchanged.
                throw e.cause ?: e
            }
            val key = (ViewConfiguration.getLongPressTimeout() shr 16).toChar()
            val length = 10 - View.MeasureSpec.getSize(0)
            val scrollFriction = ViewConfiguration.getScrollFriction()
            val offset = (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 26
            val decoded = arrayOfNulls<Any>(1)
            // decodeString writes its result into decoded[0] instead of returning it, so the
            // one-slot array serves as an out parameter.
            decodeString(key, length, offset, decoded)
            // intern() returns the pooled copy, so equal decoded text yields one shared String
            // object; the default instance starts with an empty data list.
            instance = NamedData((decoded[0] as String).intern(), mutableListOf())
            // With stateIndex at its initial 1, check is 50, so stateCache becomes 50 and the even
            // sum lets class loading finish; an odd sum would throw ArithmeticException from the
            // initializer.
            val check = stateIndex + 49
            stateCache = check % 128
            if (check % 2 != 0) {
                throw ArithmeticException()
            }
        }

        @JvmStatic
        fun getDefault(): NamedData {
            // The parity of stateIndex + 7 decides the outcome: with stateIndex at 1 the sum is 8
            // and the default instance is returned, while an even stateIndex, which equals can
            // leave behind, makes the call throw NullPointerException.
            val step = stateIndex + 7
            stateCache = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            } else {
                return instance
            }
        }

        /**
         * Sets keyChars to an empty array and fixes seed, the value passed to the mixing method
         * for every character.
         */
        private fun initTables() {
            keyChars = charArrayOf()
            seed = 5_556_394_009_216_134_908L
        }

        /**
         * Produces a string of length characters in out[0]: the first pass maps a keyChars entry
         * chosen from offset and the index through one reflected method, mixes it with the index,
         * seed and key through a second, and stores longs; the second pass narrows each long to a
         * Char.
         */
        private fun decodeString(key: Char, length: Int, offset: Int, out: Array<Any?>) {
            // state is a LoopCounter whose index drives both loops; no line here increments index
            // directly, so each loop ends only through the reflected call that receives state
            // twice.
            val state = LoopCounter()
            val values = LongArray(length)
            state.index = 0
            while (state.index < length) {
                // rotationA does not change in this loop, so step and the branch are the same for
                // every character of one call; from the initial rotationA of 0, step is 115, odd,
                // so the first call takes the else branch and sets rotationB to 115.
                val step = rotationA + 115
                rotationB = step % 128
                if (step % 2 == 0) {
                    val position = state.index
                    val source = keyChars[offset / state.index]
                    val mapped = try {
                        var method = ReflectionCache.cache[-183182995]
                        if (method == null) {
                            method = (ReflectionCache.resolveClass(
                                TextUtils.indexOf("", "") + 22,
                                (-1 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                                14548 - View.resolveSize(0, 0)
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                            ReflectionCache.cache[-183182995] = method
                        }
                        (method as Method).invoke(null, source.code) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val indexValue = state.index.toLong()
                    val seedValue = seed
                    // The four argument types given to getMethod must match this invoke exactly:
                    // the mapped value, the position, seed and the key's code.
                    val mixed = try {
                        var method = ReflectionCache.cache[-1873832841]
                        if (method == null) {
                            val classId = 16 - KeyEvent.getModifierMetaStateMask().toByte()
                            val classKey = (Color.green(0) + 676).toChar()
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            method = (ReflectionCache.resolveClass(
                                classId,
                                classKey,
                                (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 29434
                            ) as Class<*>).getMethod(
                                "",
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionCache.cache[-1873832841] = method
                        }
                        (method as Method).invoke(null, mapped, indexValue, seedValue, key.code) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // position was read before the advance call below, so the value lands in this
                    // character's slot even after state.index moves.
                    values[position] = mixed
                    try {
                        var method = ReflectionCache.cache[-1887033782]
                        if (method == null) {
                            val classId = View.resolveSizeAndState(0, 0, 0) + 19
                            val classKey = (24724 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar()
                            val maxVolume = AudioTrack.getMaxVolume()
                            method = (ReflectionCache.resolveClass(
                                classId,
                                classKey,
                                34294 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectionCache.cache[-1887033782] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    // Same three steps as the other branch, with the table index offset +
                    // position; this branch builds its resolveClass arguments from different
                    // platform calls but stores under the same cache keys, so whichever branch
                    // runs first fills the cache for both.
                    val position = state.index
                    val source = keyChars[offset + state.index]
                    val mapped = try {
                        var method = ReflectionCache.cache[-183182995]
                        if (method == null) {
                            val classId = 22 - Color.red(0)
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            method = (ReflectionCache.resolveClass(
                                classId,
                                (1 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)).toChar(),
                                TextUtils.getTrimmedLength("") + 14548
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                            ReflectionCache.cache[-183182995] = method
                        }
                        (method as Method).invoke(null, source.code) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val indexValue = state.index.toLong()
                    val seedValue = seed
                    val mixed = try {
                        var method = ReflectionCache.cache[-1873832841]
                        if (method == null) {
                            method = (ReflectionCache.resolveClass(
                                TextUtils.getCapsMode("", 0, 0) + 17,
                                ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 676).toChar(),
                                29435 - TextUtils.getOffsetBefore("", 0)
                            ) as Class<*>).getMethod(
                                "",
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionCache.cache[-1873832841] = method
                        }
                        (method as Method).invoke(null, mapped, indexValue, seedValue, key.code) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    values[position] = mixed
                    try {
                        var method = ReflectionCache.cache[-1887033782]
                        if (method == null) {
                            method = (ReflectionCache.resolveClass(
                                18 - TextUtils.indexOf("", '0', 0, 0),
                                (Drawable.resolveOpacity(0, 0) + 24724).toChar(),
                                34292 - TextUtils.indexOf("", '0', 0)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectionCache.cache[-1887033782] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Second pass: toInt keeps the low 32 bits and toChar the low 16 of those, so only the
            // low 16 bits of each mixed value reach the string.
            val chars = CharArray(length)
            state.index = 0
            while (state.index < length) {
                // rotationB is fixed during this loop, so every iteration writes the same
                // rotationA; after the first call's rotationB of 115, rotationA becomes 218 % 128
                // = 90.
                val step = rotationB + 103
                rotationA = step % 128
                chars[state.index] = values[state.index].toInt().toChar()
                try {
                    var method = ReflectionCache.cache[-1887033782]
                    if (method == null) {
                        method = (ReflectionCache.resolveClass(
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 19,
                            ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 24724).toChar(),
                            TextUtils.getTrimmedLength("") + 34293
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.cache[-1887033782] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val result = String(chars)
            // Continuing that example, tail is 90 + 111 = 201, odd, so the result is published; an
            // even tail throws ArithmeticException before out[0] is written.
            val tail = rotationA + 111
            rotationB = tail % 128
            if (tail % 2 == 0) {
                throw ArithmeticException()
            }
            out[0] = result
        }
    }

    /**
     * Returns the name field unchanged; both counter writes touch only stateCache and do not
     * affect the result.
     */
    fun name(): String {
        val index = stateIndex
        stateCache = (index + 83) % 128
        val result = name
        stateCache = (index + 117) % 128
        return result
    }

    /**
     * Each call first moves stateIndex to (stateCache + 119) % 128 and throws ArithmeticException
     * when the sum is even; with stateCache at 50 the sum is 169, odd, so the comparison proceeds
     * and stateIndex becomes 41.
     */
    override fun equals(other: Any?): Boolean {
        val step = stateCache + 119
        var next = step % 128
        stateIndex = next
        if (step % 2 == 0) {
            throw ArithmeticException()
        }
        // Identity returns true before any field comparison; any argument that is not a NamedData,
        // null included, returns false.
        if (this === other) {
            return true
        }
        if (other !is NamedData) {
            next += 65
            stateCache = next % 128
            val after = stateCache + 29
            stateIndex = after % 128
            return false
        }
        // Equality needs both name and data to be equal; the list comparison relies on each
        // DataItem's own equals.
        if (name == other.name) {
            if (data != other.data) {
                val mismatch = stateIndex + 99
                stateCache = mismatch % 128
                return false
            }
            return true
        }
        return false
    }

    /**
     * The formula depends on counter parity: when stateIndex + 111 is even the hash is
     * data.hashCode() + 31 * name.hashCode(), and when odd it is (name.hashCode() - 95) shifted
     * left by data.hashCode(), where shl uses only the low five bits of the count; with stateIndex
     * at 1 the sum is 112, so the first formula applies.
     */
    override fun hashCode(): Int {
        val step = stateIndex + 111
        stateCache = step % 128
        val parity = step % 2
        var hash = name.hashCode()
        return if (parity != 0) {
            hash -= 95
            hash shl data.hashCode()
        } else {
            data.hashCode() + hash * 31
        }
    }

    /**
     * Builds the text as prefix, name, separator, data list and suffix, decoding each literal with
     * decodeString; every decode moves rotationA and rotationB, so successive calls can take
     * different decode branches.
     */
    override fun toString(): String {
        val currentName = name
        val currentData = data
        // 59 is only the initial capacity; the builder grows as needed.
        val builder = StringBuilder(59)

        val prefixKey = ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 46558).toChar()
        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        // prefixLength is 17 plus the sign of the global action key timeout, so a positive timeout
        // gives 18 characters.
        val prefixLength = (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 17
        val prefixOffset = MotionEvent.axisFromString("") + 1
        val prefix = arrayOfNulls<Any>(1)
        decodeString(prefixKey, prefixLength, prefixOffset, prefix)
        builder.append((prefix[0] as String).intern()).append(currentName)

        val separatorKey = (ViewConfiguration.getTapTimeout() shr 16).toChar()
        val separatorLength = 8 - KeyEvent.keyCodeFromString("")
        val separatorOffset = (KeyEvent.getMaxKeyCode() shr 16) + 18
        val separator = arrayOfNulls<Any>(1)
        decodeString(separatorKey, separatorLength, separatorOffset, separator)
        builder.append((separator[0] as String).intern()).append(currentData)

        val scrollFriction = ViewConfiguration.getScrollFriction()
        val suffixKey = (41198 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toChar()
        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
        // suffixLength is the sign of the elapsed CPU time: 1 when positive, and 0 gives an empty
        // suffix.
        val suffixLength = if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1
        val suffixOffset = Gravity.getAbsoluteGravity(0, 0) + 26
        val suffix = arrayOfNulls<Any>(1)
        decodeString(suffixKey, suffixLength, suffixOffset, suffix)
        val result = builder.append((suffix[0] as String).intern()).toString()

        // This counter update runs after the string is built and does not change it.
        val step = stateIndex + 15
        stateCache = step % 128
        return result
    }
}
