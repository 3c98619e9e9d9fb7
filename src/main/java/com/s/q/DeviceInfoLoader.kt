/*
 * Reads a set of values from an RpcRequest by reflection and packs them, with the caller's session
 * id, into a RequestInfo. The request's class, its field names and several constructor parameter
 * types are not written in load; they come from rotateDecode or tableDecode, each of which writes
 * one string into a one-slot out array. Both decoders call static methods that MethodCache loads
 * once and then keeps under integer keys. When the request's DeviceInfo or VersionInfoPb field is
 * null, load builds a default instance through the Kotlin default-arguments constructor.
 * tableDecode calls byteDecode to get a method name, and all three helpers read the key fields
 * held in this object.
 */
package com.s.q

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.s.l.CharCursor
import com.sdk.cursor.IndexCursor
import com.sdk.reflect.MethodCache
import com.stripe.proto.model.common.DeviceInfo
import com.stripe.proto.model.common.VersionInfoPb
import com.stripe.proto.net.rpc.base.RpcRequest

import java.lang.reflect.Method

import kotlin.jvm.internal.DefaultConstructorMarker

import okio.ByteString

object DeviceInfoLoader {

    /**
     * Bytes whose running sums byteDecode turns into characters; reading begins at index start +
     * 5.
     */
    private var seedBytes: ByteArray? = byteArrayOf()
    private var byteKey = 13

    /**
     * Second argument to the per-character transform in rotateDecode, read afresh for every
     * character.
     */
    private var rotateKey = -1349765517
    /**
     * Source table for tableDecode. Each call copies it through a per-char transform into a local
     * array, so this field keeps its contents.
     */
    private var charTable: CharArray? = CharArray(0)
    /**
     * Passed once per tableDecode call through a reflected int-to-int method; the result is
     * subtracted from every looked-up char.
     */
    private var tableKey = -412892354
    /**
     * Together with decodeBytes, picks the branch in tableDecode. decodeBytes is tested first, so
     * while it is set the char and index inputs are never read.
     */
    private var decodeChars = true
    private var decodeBytes = true

    // Class and field names are decoded at runtime and read from the request by reflection.
    fun load(sessionId: String, request: RpcRequest): RequestInfo {
        // Each decode writes its string into slot 0 of a fresh one-element array, which is read
        // back and cast right after the call.
        val className = arrayOfNulls<Any>(1)
        // The numeric arguments come from platform calls at runtime rather than literals, so
        // changing any of these expressions changes the string that is produced.
        rotateDecode(
            (ViewConfiguration.getTapTimeout() shr 16) + 6, "", false,
            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 261,
            40 - (ViewConfiguration.getMaximumFlingVelocity() shr 16), className
        )
        // This name is resolved again with Class.forName before each field read below. getField
        // only finds public fields, so every field read here must be public on that class.
        val requestClassName = className[0] as String

        val kField = arrayOfNulls<Any>(1)
        rotateDecode(
            View.MeasureSpec.getSize(0) + 1, "", false,
            266 - SystemClock.currentThreadTimeMillis().compareTo(-1L),
            2 - Color.argb(0, 0, 0, 0), kField
        )
        // getLong reads the field as a primitive long. It throws if the field can't widen to long
        // or if the request isn't an instance of the resolved class.
        val k: Long = Class.forName(requestClassName)
            .getField(kField[0] as String).getLong(request)

        val productNameField = arrayOfNulls<Any>(1)
        rotateDecode(
            SystemClock.elapsedRealtime().compareTo(0L) + 9, "", true,
            TextUtils.getOffsetBefore("", 0) + 271,
            (android.os.Process.myTid() shr 22) + 13, productNameField
        )
        // The nullable cast lets an absent value reach RequestInfo as null, while a value of
        // another type throws ClassCastException.
        val productName: String? = Class.forName(requestClassName)
            .getField(productNameField[0] as String).get(request) as String?

        val buildTypeField = arrayOfNulls<Any>(1)
        rotateDecode(
            KeyEvent.getModifierMetaStateMask().toByte() + 4, "", false,
            267 - View.getDefaultSize(0, 0),
            16 - (ViewConfiguration.getDoubleTapTimeout() shr 16), buildTypeField
        )
        val buildType: String? = Class.forName(requestClassName)
            .getField(buildTypeField[0] as String).get(request) as String?

        val scrollFriction = ViewConfiguration.getScrollFriction()
        val pointLength = PointF.length(0.0f, 0.0f)
        val deviceInfoField = arrayOfNulls<Any>(1)
        rotateDecode(
            (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 5, "", false,
            267 - View.MeasureSpec.getMode(0),
            (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 11, deviceInfoField
        )
        // Declared var so that a default instance can replace a null value in the block below.
        var deviceInfo: DeviceInfo? = Class.forName(requestClassName)
            .getField(deviceInfoField[0] as String).get(request) as DeviceInfo?

        if (deviceInfo == null) {
            try {
                // The 18 slots follow Kotlin's default-arguments constructor: 16 regular
                // parameters, then an int bitmask, then a DefaultConstructorMarker. The slots left
                // null all belong to object-typed parameters.
                val arguments = arrayOfNulls<Any>(18)
                // 65535 sets all 16 low bits, one for each regular parameter, so every value in
                // the new DeviceInfo takes its declared default.
                arguments[16] = 65535

                val deviceInfoClassName = arrayOfNulls<Any>(1)
                tableDecode(
                    ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 126,
                    null, null, "", deviceInfoClassName
                )
                val deviceInfoClass = Class.forName(deviceInfoClassName[0] as String)

                // The types must match the constructor exactly in count, order and primitive
                // versus boxed form, or getDeclaredConstructor throws NoSuchMethodException.
                val parameterTypes = arrayOfNulls<Class<*>>(18)
                val firstType = arrayOfNulls<Any>(1)
                rotateDecode(
                    SystemClock.uptimeMillis().compareTo(0L) + 48, "", false,
                    259 - TextUtils.lastIndexOf("", '0', 0),
                    (ViewConfiguration.getWindowTouchSlop() shr 8) + 52, firstType
                )
                parameterTypes[0] = Class.forName(firstType[0] as String)
                parameterTypes[1] = String::class.java
                val thirdType = arrayOfNulls<Any>(1)
                rotateDecode(
                    32 - MotionEvent.axisFromString(""), "", false,
                    262 - View.resolveSizeAndState(0, 0, 0),
                    43 - (android.os.Process.myPid() shr 22), thirdType
                )
                parameterTypes[2] = Class.forName(thirdType[0] as String)
                val fourthType = arrayOfNulls<Any>(1)
                rotateDecode(
                    37 - android.os.Process.getElapsedCpuTime().compareTo(0L), "", true,
                    262 - ExpandableListView.getPackedPositionGroup(0L),
                    (KeyEvent.getMaxKeyCode() shr 16) + 46, fourthType
                )
                parameterTypes[3] = Class.forName(fourthType[0] as String)
                parameterTypes[4] = String::class.java
                parameterTypes[5] = String::class.java
                parameterTypes[6] = String::class.java
                parameterTypes[7] = String::class.java
                val ninthType = arrayOfNulls<Any>(1)
                tableDecode(TextUtils.indexOf("", '0', 0, 0) + 128, null, null, "", ninthType)
                parameterTypes[8] = Class.forName(ninthType[0] as String)
                parameterTypes[9] = String::class.java
                parameterTypes[10] = String::class.java
                parameterTypes[11] = String::class.java
                parameterTypes[12] = String::class.java
                parameterTypes[13] = String::class.java
                val fifteenthType = arrayOfNulls<Any>(1)
                rotateDecode(
                    ExpandableListView.getPackedPositionType(0L) + 20, "", true,
                    TextUtils.indexOf("", "", 0) + 262,
                    TextUtils.lastIndexOf("", '0', 0) + 39, fifteenthType
                )
                parameterTypes[14] = Class.forName(fifteenthType[0] as String)
                parameterTypes[15] = ByteString::class.java
                // The mask slot is a primitive int, so the argument in slot 16 must be a non-null
                // Int.
                parameterTypes[16] = Int::class.javaPrimitiveType
                parameterTypes[17] = DefaultConstructorMarker::class.java
                // The cast fails with ClassCastException if the resolved class is not DeviceInfo
                // or a subtype of it.
                deviceInfo = deviceInfoClass.getDeclaredConstructor(*parameterTypes)
                    .newInstance(*arguments) as DeviceInfo
            } catch (e: Throwable) {
                // A failure inside the constructor arrives wrapped by reflection, so it is
                // unwrapped and the caller sees the original exception. Any other throwable with a
                // cause is unwrapped the same way, and one without a cause is rethrown unchanged.
                throw e.cause ?: e
            }
        }

        val versionInfoField = arrayOfNulls<Any>(1)
        // While decodeBytes is set, only the bytes argument feeds the decode, and the null indices
        // and chars are never dereferenced.
        tableDecode(126 - KeyEvent.getModifierMetaStateMask().toByte(), null, null, "", versionInfoField)
        var versionInfo: VersionInfoPb? = Class.forName(requestClassName)
            .getField(versionInfoField[0] as String).get(request) as VersionInfoPb?

        if (versionInfo == null) {
            try {
                // Six slots: four regular parameters, the bitmask at slot 4 and the marker at slot
                // 5.
                val arguments = arrayOfNulls<Any>(6)
                // 15 sets the four low bits, so all four regular parameters take their defaults.
                arguments[4] = 15
                // Slot 2 is a primitive int parameter, and reflection rejects null for a
                // primitive, so it gets 0. Because the mask is set, the constructor still uses the
                // default value for that slot.
                arguments[2] = 0

                val versionInfoClassName = arrayOfNulls<Any>(1)
                tableDecode(
                    127 - View.MeasureSpec.makeMeasureSpec(0, 0),
                    null, null, "", versionInfoClassName
                )
                val versionInfoClass = Class.forName(versionInfoClassName[0] as String)

                val parameterTypes = arrayOfNulls<Class<*>>(6)
                val firstType = arrayOfNulls<Any>(1)
                rotateDecode(
                    32 - ExpandableListView.getPackedPositionChild(0L), "", false,
                    260 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L),
                    53 - ImageFormat.getBitsPerPixel(0), firstType
                )
                parameterTypes[0] = Class.forName(firstType[0] as String)
                parameterTypes[1] = String::class.java
                parameterTypes[2] = Int::class.javaPrimitiveType
                parameterTypes[3] = ByteString::class.java
                parameterTypes[4] = Int::class.javaPrimitiveType
                parameterTypes[5] = DefaultConstructorMarker::class.java
                versionInfo = versionInfoClass.getDeclaredConstructor(*parameterTypes)
                    .newInstance(*arguments) as VersionInfoPb
            } catch (e: Throwable) {
                // Unwraps causes the same way as the DeviceInfo construction above.
                throw e.cause ?: e
            }
        }

        val clientUserIdField = arrayOfNulls<Any>(1)
        rotateDecode(
            6 - (ViewConfiguration.getKeyRepeatDelay() shr 16), "", false,
            267 - Color.red(0),
            (ViewConfiguration.getJumpTapTimeout() shr 16) + 15, clientUserIdField
        )
        val clientUserId = Class.forName(requestClassName)
            .getField(clientUserIdField[0] as String).get(request) as String?

        val creationDateField = arrayOfNulls<Any>(1)
        rotateDecode(
            1 - KeyEvent.normalizeMetaState(0), "", false,
            268 - (ViewConfiguration.getWindowTouchSlop() shr 8),
            TextUtils.getTrimmedLength("") + 9, creationDateField
        )
        // Like the first field, this is read as a primitive long, so it cannot be null.
        val creationDate = Class.forName(requestClassName)
            .getField(creationDateField[0] as String).getLong(request)

        // The argument order must match RequestInfo's constructor. sessionId is passed through
        // untouched, and it is the only value that is neither read from the request nor built
        // here.
        return RequestInfo(k, productName, buildType, deviceInfo, versionInfo, clientUserId, creationDate, sessionId)
    }

    // Shifts each char by the base offset, transforms it, then optionally rotates and reverses the result.
    private fun rotateDecode(shift: Int, encoded: String?, reverse: Boolean, base: Int, length: Int, out: Array<Any?>) {
        // Each of the first length chars of encoded is read, so a null encoded, or one shorter
        // than length, throws at the first missing char.
        val source = encoded?.toCharArray()
        val cursor = CharCursor()
        // Declared var because the reverse step may replace this array with a new one.
        var result = CharArray(length)
        cursor.index = 0
        // Nothing in the loop body increments cursor.index. Only the reflected call at the end of
        // each pass can move it, so the loop ends only if that call advances the index.
        while (cursor.index < length) {
            cursor.current = source!![cursor.index]
            // First step for each char: add base to its code, keeping the low 16 bits through
            // toChar.
            result[cursor.index] = (base + cursor.current.code).toChar()
            val position = cursor.index
            val encodedChar = result[position]
            val key = rotateKey
            val transformed: Char
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = key
                args[0] = encodedChar.code
                // The method is looked up lazily and stored in MethodCache.methods under a fixed
                // key, so loadClass and getMethod run only on the first miss and later calls reuse
                // the stored Method.
                var method: Any? = MethodCache.methods.get(-1281567436)
                if (method == null) {
                    val quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    method = (MethodCache.loadClass(
                        (if (quartSec > 0.0) 1 else if (quartSec == 0.0) 0 else -1) + 30,
                        (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
                        TextUtils.indexOf("", '0', 0) + 23174
                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    MethodCache.methods.put(-1281567436, method)
                }
                // The null receiver means the method is static. It receives the char code and
                // rotateKey, and its Char result is written back at the same position.
                transformed = (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                // Unwraps causes the same way as load, so an error raised inside the reflected
                // method surfaces unwrapped.
                throw e.cause ?: e
            }
            result[position] = transformed
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = cursor
                args[0] = cursor
                // The reverse loop below uses the same key, so whichever loop misses first fills
                // the cache for both.
                var method: Any? = MethodCache.methods.get(-784843548)
                if (method == null) {
                    method = (MethodCache.loadClass(
                        (android.os.Process.myTid() shr 22) + 21,
                        (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
                        ExpandableListView.getPackedPositionGroup(0L) + 13962
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    MethodCache.methods.put(-784843548, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Rotates left by shift. With length 5 and shift 2, abcde becomes cdeab, because the first
        // two chars move to the end. A shift larger than length gives arraycopy a negative length
        // and throws IndexOutOfBoundsException. A zero or negative shift skips the rotation.
        if (shift > 0) {
            cursor.offset = shift
            // The copy is needed because both arraycopy calls overwrite result while still needing
            // the original order.
            val copy = CharArray(length)
            System.arraycopy(result, 0, copy, 0, length)
            System.arraycopy(copy, 0, result, length - cursor.offset, cursor.offset)
            System.arraycopy(copy, cursor.offset, result, 0, length - cursor.offset)
        }

        // Reversal runs after the rotation, so the cdeab from the example above ends as baedc.
        if (reverse) {
            val reversed = CharArray(length)
            cursor.index = 0
            // As in the first loop, only the reflected call can advance cursor.index.
            while (cursor.index < length) {
                reversed[cursor.index] = result[length - cursor.index - 1]
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    var method: Any? = MethodCache.methods.get(-784843548)
                    if (method == null) {
                        val complexValue = TypedValue.complexToFloat(0)
                        val quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        method = (MethodCache.loadClass(
                            TextUtils.indexOf("", "", 0) + 21,
                            (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1).toChar(),
                            13962 - (if (quartSec > 0.0) 1 else if (quartSec == 0.0) 0 else -1)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        MethodCache.methods.put(-784843548, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            result = reversed
        }

        // Only slot 0 of out is written, and every caller sizes out to one element.
        out[0] = String(result)
    }

    // Looks up each encoded index in the transformed char table, read backwards.
    private fun tableDecode(offset: Int, indices: IntArray?, chars: String?, bytes: String?, out: Array<Any?>) {
        // Both text inputs are converted up front, although each branch below reads only one of
        // the resulting arrays.
        val byteData = if (bytes != null) (bytes as java.lang.String).getBytes("") else null
        val charData = chars?.toCharArray()
        val cursor = IndexCursor()
        // The transformed table is held only in this local, so charTable is never replaced and the
        // transform runs again on every call.
        var table = charTable

        if (table != null) {
            val length = table.size
            val decoded = CharArray(length)
            for (i in 0 until length) {
                val c = table[i]
                val value: Char
                try {
                    val args = arrayOf<Any?>(c.code)
                    var method: Any? = MethodCache.methods.get(-660321291)
                    if (method == null) {
                        val realtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        method = (MethodCache.loadClass(
                            realtimeNanos.compareTo(0L) + 35,
                            (1 - threadTime.compareTo(-1L)).toChar(),
                            24883 - ImageFormat.getBitsPerPixel(0)
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                        MethodCache.methods.put(-660321291, method)
                    }
                    // A static Int-to-Char method maps each table char one for one, so decoded
                    // keeps the table's length and order.
                    value = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decoded[i] = value
            }
            table = decoded
        }

        // keyValue is computed once per call and subtracted from every output char.
        val key = tableKey
        val keyValue: Int
        try {
            val args = arrayOf<Any?>(key)
            var method: Any? = MethodCache.methods.get(-845715494)
            if (method == null) {
                val loaded = MethodCache.loadClass(
                    25 - KeyEvent.keyCodeFromString(""),
                    Color.green(0).toChar(),
                    (ViewConfiguration.getPressedStateDuration() shr 16) + 1711
                ) as Class<*>
                // byteDecode is called with start -1, base 0 and count 0, so it builds a single
                // byte and never reads seedBytes. The resulting string is used as the method name.
                val start: Byte = -1
                val next = (start + 1).toByte()
                val methodName = arrayOfNulls<Any>(1)
                byteDecode(start.toShort(), next.toInt(), next, methodName)
                method = loaded.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                MethodCache.methods.put(-845715494, method)
            }
            keyValue = (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        // Byte branch: the input is read from its last element to its first, so output position 0
        // comes from the final byte. Each byte is signed, from -128 to 127, and offset is added
        // before indexing. For example, a byte of 5 with offset 3 selects table[8], and keyValue
        // is then subtracted from that char's code.
        if (decodeBytes) {
            cursor.length = byteData!!.size
            val decoded = CharArray(cursor.length)
            cursor.index = 0
            // As in rotateDecode, this loop relies on the reflected call to advance cursor.index.
            while (cursor.index < cursor.length) {
                decoded[cursor.index] =
                    (table!![byteData[cursor.length - 1 - cursor.index] + offset].code - keyValue).toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    // The char branch uses the same cache key, so one lookup serves both branches.
                    var method: Any? = MethodCache.methods.get(-1101505528)
                    if (method == null) {
                        method = (MethodCache.loadClass(
                            16 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                            Color.argb(0, 0, 0, 0).toChar(),
                            TextUtils.indexOf("", "", 0, 0) + 20026
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        MethodCache.methods.put(-1101505528, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            out[0] = String(decoded)
            // Returning here stops the char and index branches from also running.
            return
        }

        // The char branch subtracts offset from each char code, where the byte branch adds it.
        if (decodeChars) {
            cursor.length = charData!!.size
            val decoded = CharArray(cursor.length)
            cursor.index = 0
            while (cursor.index < cursor.length) {
                decoded[cursor.index] =
                    (table!![charData[cursor.length - 1 - cursor.index].code - offset].code - keyValue).toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    var method: Any? = MethodCache.methods.get(-1101505528)
                    if (method == null) {
                        method = (MethodCache.loadClass(
                            15 - TextUtils.indexOf("", '0', 0, 0),
                            (ViewConfiguration.getTouchSlop() shr 8).toChar(),
                            Color.blue(0) + 20026
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        MethodCache.methods.put(-1101505528, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            out[0] = String(decoded)
            return
        }

        // Fallback when both flags are clear. It reads indices backwards and subtracts offset, and
        // it advances cursor.index directly instead of through a reflected call.
        cursor.length = indices!!.size
        val decoded = CharArray(cursor.length)
        cursor.index = 0
        while (cursor.index < cursor.length) {
            decoded[cursor.index] =
                (table!![indices[cursor.length - 1 - cursor.index] - offset].code - keyValue).toChar()
            cursor.index++
        }
        out[0] = String(decoded)
    }

    // Builds a string from running sums over the seed bytes.
    private fun byteDecode(start: Short, base: Int, count: Byte, out: Array<Any?>) {
        // Produces count*2 + 1 bytes. The first is the starting value, and each later byte adds
        // the next seed byte to the previous sum, so a start of 10 with seed bytes 3 and -1 gives
        // 10, 13, 12.
        var value = base * 2 + 108
        val last = count * 2
        // Seed reads begin at start + 5, because position is incremented before each read.
        var position = start + 4
        val source = seedBytes
        val result = ByteArray(last + 1)
        var index: Int
        if (source == null) {
            index = 0
            value = position + value
        } else {
            index = 0
        }
        while (true) {
            position++
            result[index] = value.toByte()
            val next = index + 1
            if (index == last) {
                // With hibyte 0, the String(byte[], hibyte) constructor maps each byte to the char
                // with its unsigned value, so byte -1 becomes char 255 and no charset is involved.
                out[0] = java.lang.String(result, 0).toString()
                return
            }
            // The seed byte is read only after the final-index check, so the last output byte
            // consumes none. With count 0 the method returns before it touches seedBytes.
            val step = source!![position]
            index = next
            value += step
        }
    }
}
