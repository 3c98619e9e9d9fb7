/*
 * Defines an Activity whose lifecycle callbacks, touch handling, display checks and drawing are
 * native methods; the static initializer makes them callable after it fills the name tables and
 * loads the securepin_ library. Before the activity is used, attachBaseContext runs two phases.
 * Each phase reads a cached result and a stamp from static fields of a reflectively resolved
 * class, and recomputes and stores both when the stamp is absent or lags the current reading by
 * more than a margin. It then compares two int slots of the result and passes the result through
 * two chained reflective calls. Class, field and method names come from decodeFieldName,
 * decodeMethodName and decodeClassName, resolved Method and Constructor objects are kept in
 * ClassResolver.methodCache under fixed int keys, and failures are unwrapped to their cause and
 * rethrown unchecked through sneakyThrow.
 */
package com.selrifen.securepin;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.media.AudioTrack;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowInsetsController;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.shield.resolve.ClassResolver;
import com.shield.state.LoopCounter;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import securepin_.Loader;

/**
 * The Java-bodied code here runs the checks in attachBaseContext, the name decoding, and the
 * flowState/flowSeed updates in onStart and createInsetsListener. Every other lifecycle callback
 * (onCreate, onResume, onNewIntent, onPause, onStop, onDestroy, onWindowFocusChanged) is declared
 * native.
 */
public class TuiActivity extends Activity
{
    private static int TEE_SUCCESS;
    private static String LOG_TAG;
    /**
     * Carries one touch as five int fields, none of which is assigned by Java code. The
     * constructor hands its arguments to a native builder that returns a state array, and a second
     * native call applies that state to the new object.
     */
    static class TouchEvent {
        public int type;
        public int seconds;
        public int millis;
        public int x;
        public int y;
        /**
         * The builder runs in the constructor body after the implicit Object super call, and its
         * state is applied before the constructor returns. Its parameter list (type, x, y,
         * touchTime) is the same as that of TuiActivity.queueEvent.
         */
        public TouchEvent (int type, int x, int y, long touchTime)
        {
            Object[] state = $securepin_$B6a37b482(type, x, y, touchTime);
            $securepin_$E6a37b482(this, state);
        }
        private static native Object[] $securepin_$B6a37b482 (int type, int x, int y, long touchTime);
        private static native void $securepin_$E6a37b482 (Object instance, Object state);
        /**
         * This overload does not override Object.equals. The static type of the argument decides
         * at compile time which of the two runs, so a TouchEvent passed as an Object reaches the
         * overriding version below.
         */
        public native boolean equals (TouchEvent other);
        @Override
        public native boolean equals (Object obj);
        static {
            Loader.l(-422515872);
        }
    }

    // Tables and keys used to decode the obfuscated reflection names.
    private static byte[] fieldNameTable;
    /**
     * Set to 0 and then to 77 by initFieldNameTable during static initialization. Only its low
     * bits are read: 77 & 3 = 1 becomes the phase-one cache field key, and 77 & 0x17 = 5 becomes
     * the phase-two name seed.
     */
    private static int fieldNameKey;
    /**
     * decodeMethodName walks this array from index 11 - offset. attachBaseContext also reads
     * entries 12 and 17 directly to build name arguments, so those indexes must exist when those
     * paths run.
     */
    private static byte[] methodNameTable;
    private static int methodNameKey;
    /**
     * decodeClassName sets decodeState to (decodeSeed + 109) % 128 once per encoded character, and
     * to (decodeSeed + 83) % 128 once per copied character. With decodeSeed at 0 the second value
     * is 83, which is odd, so the copy step takes the path after the if block.
     */
    private static int decodeSeed;
    private static int decodeState;
    /**
     * decodeClassName reads classNameChars[offset + i] for i from 0 to length - 1, so every
     * caller's offset + length must stay within the array. The time-source lookups use positions 0
     * to 36, and the index lookups use positions 37 to 68.
     */
    private static char[] classNameChars;
    /**
     * Passed unchanged, as a long, to the per-character mixing method in decodeClassName, together
     * with the character's position and the caller's key.
     */
    private static long classNameKey;
    // Counters driving the opaque branches of the protection layer.
    private static int flowState;
    /**
     * Most updates compute (flowSeed + k) % 128 into flowState, and onStart computes (flowState +
     * 125) % 128 back into flowSeed. For non-negative inputs both results stay in 0..127. With
     * flowSeed at its initial 1, attachBaseContext computes 66, so flowState becomes 66 and the
     * even-valued path continues.
     */
    private static int flowSeed;

    private static int DISPLAY_COUNT;
    private static Object lock;
    private static int[] mAnimations;
    private static Point displaySize;
    /**
     * Declared volatile, so a write made on one thread is seen by reads on other threads without
     * any lock.
     */
    private static volatile TuiActivity activeInstance;
    /**
     * A WeakReference does not keep the Context reachable on its own, so get() can return null
     * once nothing else holds the Context.
     */
    private static WeakReference<Context> mContext;
    /**
     * No Java-bodied method here reads or writes these instance fields. access$000 and access$100
     * return a Bitmap and a TuiView for a given activity, matching the types of bitmap and
     * tuiview.
     */
    private TuiView tuiview;
    private Bitmap bitmap;
    private List<TouchEvent> eventQueue;
    private TouchEvent lastEvent;
    private NfcAdapter adapter;
    private PendingIntent pendingIntent;
    private DisplayManager.DisplayListener displayListener;
    private DisplayManager displayManager;

    // Runs the protection layer's integrity checks through reflective calls before the activity is used.
    @Override
    public void attachBaseContext(Context context) {
        // Everything after the flow update runs inside this try, so any Throwable, checked or not,
        // leaves the method through sneakyThrow in the final catch.
        try {
            // With flowSeed at 1 this is 66; flowState becomes 66, and the even result skips the
            // block below.
            int flow = flowSeed + 65;
            flowState = flow % 128;
            if (flow % 2 != 0) {
                super.attachBaseContext(context);
                ((Object) null).hashCode();
                throw null;
            }
            // The superclass call comes before any check, so the activity already has its base
            // context when `this` is passed to the reflective index lookups further down.
            super.attachBaseContext(context);
            // Two labelled blocks separate failures. decodeFailed receives errors from name
            // decoding and from stamp and time reads; callFailed receives errors from the
            // reflective invocations. Each break carries its Throwable to the unwrapping code at
            // the end of its block.
            Throwable decodeError;
            decodeFailed: {
                Throwable callError;
                callFailed: {
                    Object[] firstResult;
                    // Breaking out of firstDone means a cached result was reused. Breaking out of
                    // firstStale means the stamp was absent or old, and the result must be
                    // recomputed below.
                    firstDone: {
                        byte fieldSeed;
                        byte fieldOffset;
                        firstStale: {
                            try {
                                // The phase-one holder class is resolved four times, and each
                                // triple comes out as (20, 0, 1071). Here the fade duration
                                // shifted right by 16 is 0, and AudioTrack.getMaxVolume() is 1.0,
                                // so the offset is 1072 - 1. At the stamp write, lastIndexOf("",
                                // '0', 0) is -1, giving 21 - 1 = 20. So the stamp and the cached
                                // result always live on one class.
                                int holderLength = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 20;
                                char holderKey = (char) View.resolveSizeAndState(0, 0, 0);
                                float maxVolume = AudioTrack.getMaxVolume();
                                Class holderClass = (Class) ClassResolver.resolve(holderLength, holderKey,
                                        1072 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1));
                                // decodeFieldName(0, 11, 0) yields a two-byte name: it starts at
                                // table index 14 - 11 = 3 with value 0 + 65, then adds one byte
                                // from table[4]. The stamp write further down calls it with these
                                // same three arguments, so it targets the same field.
                                fieldSeed = (byte) 0;
                                fieldOffset = (byte) (fieldSeed | 0xb);
                                Object[] fieldName = new Object[1];
                                decodeFieldName(fieldSeed, fieldOffset, fieldSeed, fieldName);
                                // getLong(null) reads a static field. A missing field or a
                                // non-long value throws inside this try, and the catch below
                                // handles it.
                                long stored = holderClass.getField((String) fieldName[0]).getLong(null);
                                // A stored value of -1 marks an absent stamp and forces a
                                // recompute.
                                if (stored == -1L) {
                                    break firstStale;
                                }
                                // The current reading comes from a static no-argument method. Its
                                // class name is 22 characters from offset 0 with key 0, and its
                                // method name is 15 characters from offset 22 with key 7971. All
                                // four time reads in both phases reduce to these same positions;
                                // for example, the sign of
                                // CdmaCellLocation.convertQuartSecToDecDegrees(0) is 0, so the key
                                // stays 7971.
                                char sourceKey = (char) View.resolveSizeAndState(0, 0, 0);
                                int deadChar = KeyEvent.getDeadChar(0, 0);
                                int sourceLength = 22 - (ViewConfiguration.getScrollBarSize() >> 8);
                                Object[] sourceClassName = new Object[1];
                                decodeClassName(sourceKey, deadChar, sourceLength, sourceClassName);
                                Class<?> sourceClass = Class.forName((String) sourceClassName[0]);
                                double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                                char valueKey = (char) (7971 - (convertQuartSecToDecDegrees > 0.0 ? 1
                                        : convertQuartSecToDecDegrees == 0.0 ? 0 : -1));
                                float complexToFloat = TypedValue.complexToFloat(0);
                                int valueOffset = (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 22;
                                int valueLength = (android.os.Process.myTid() >> 22) + 15;
                                Object[] valueMethodName = new Object[1];
                                decodeClassName(valueKey, valueOffset, valueLength, valueMethodName);
                                // The stamp counts as old when stamp + 4611686018427387893 (2^62 -
                                // 11) is strictly below the current reading. Otherwise control
                                // falls through to the cached path. The Long returned by invoke is
                                // unboxed for the comparison.
                                if (stored + 4611686018427387893L < (Long) sourceClass.getDeclaredMethod((String) valueMethodName[0]).invoke(null)) {
                                    break firstStale;
                                }
                            } catch (Exception caught) {
                                try {
                                    throw (Throwable) RuntimeException.class.getDeclaredConstructor(null)
                                            .newInstance(null);
                                } catch (Throwable thrown) {
                                    decodeError = thrown;
                                    break decodeFailed;
                                }
                            }
                            // This is the cached path: resolve the same holder class again and
                            // read the stored result object from its static field.
                            int holderLength = 20 - (ViewConfiguration.getScrollBarSize() >> 8);
                            float minVolume = AudioTrack.getMinVolume();
                            Class holderClass = (Class) ClassResolver.resolve(holderLength,
                                    (char) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
                                    1071 - KeyEvent.keyCodeFromString(""));
                            // The cache field name is decodeFieldName(table[14] + 1, 10, 77 & 3 =
                            // 1). The write-back in the stale path uses the identical arguments,
                            // so reads and writes share one field.
                            byte cachedSeed = (byte) (fieldNameTable[14] + 1);
                            byte cachedKey = (byte) (fieldNameKey & 3);
                            Object[] fieldName = new Object[1];
                            decodeFieldName(cachedSeed, (byte) 10, cachedKey, fieldName);
                            Object cached = holderClass.getField((String) fieldName[0]).get(null);
                            try {
                                // The cached path passes (cached result, -1784195841, 0). The
                                // stale path passes the same constant as the last argument of its
                                // recompute call.
                                Object[] args = new Object[3];
                                args[2] = 0;
                                args[1] = -1784195841;
                                args[0] = cached;
                                // The Method is looked up under key -1724744815 and resolved only
                                // on a miss. Every lookup site for this key computes resolve(18,
                                // 36796, 2179); for example, 66 - AndroidCharacter.getMirror('0')
                                // is 66 - 48 = 18, because '0' has no mirror. So whichever site
                                // fills the cache first stores the method the others would also
                                // find.
                                Object method = ClassResolver.methodCache.get(-1724744815);
                                if (method == null) {
                                    method = ((Class) ClassResolver.resolve(18 - KeyEvent.keyCodeFromString(""),
                                            (char) ((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 36796),
                                            2179 - (ViewConfiguration.getJumpTapTimeout() >> 16)))
                                            .getMethod("Billing", Object[].class, int.class, int.class);
                                    ClassResolver.methodCache.put(-1724744815, method);
                                }
                                // The method is static, so the receiver is null. A result that is
                                // not an Object[] throws ClassCastException, which this catch
                                // stores in callError like an invocation failure.
                                firstResult = (Object[]) ((Method) method).invoke(null, args);
                                break firstDone;
                            } catch (Throwable caught) {
                                callError = caught;
                                break callFailed;
                            }
                        }
                        // This is the stale path. The lookup class name is 16 characters from
                        // offset 37 with key 0, and the method name is 16 characters from offset
                        // 53 (101 - 48) with key 0. The method is then invoked with this activity,
                        // and its Integer result is unboxed.
                        float pointLength = PointF.length(0.0F, 0.0F);
                        char lookupKey = (char) (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1);
                        int lookupOffset = (ViewConfiguration.getJumpTapTimeout() >> 16) + 37;
                        int lookupLength = 16 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
                        Object[] lookupClassName = new Object[1];
                        decodeClassName(lookupKey, lookupOffset, lookupLength, lookupClassName);
                        Class<?> lookupClass = Class.forName((String) lookupClassName[0]);
                        char indexKey = (char) (android.os.Process.myTid() >> 22);
                        int indexOffset = 101 - AndroidCharacter.getMirror('0');
                        int indexLength = Drawable.resolveOpacity(0, 0) + 16;
                        Object[] indexMethodName = new Object[1];
                        decodeClassName(indexKey, indexOffset, indexLength, indexMethodName);
                        int intValue = (Integer) lookupClass.getMethod((String) indexMethodName[0], Object.class).invoke(null, this);
                        try {
                            // The recompute call takes an object built by a resolved class's int
                            // constructor from the constant 1491938772. That Constructor is cached
                            // under -716976814 and resolved at (15, 0, 1056); there, -1 -
                            // getPackedPositionChild(0L) is -1 - (-1) = 0.
                            Object[] ctorArgs = {1491938772};
                            Object constructor = ClassResolver.methodCache.get(-716976814);
                            if (constructor == null) {
                                int ctorLength = 15 - View.MeasureSpec.getSize(0);
                                char ctorKey = (char) (-1 - ExpandableListView.getPackedPositionChild(0L));
                                float complexToFloat = TypedValue.complexToFloat(0);
                                constructor = ((Class) ClassResolver.resolve(ctorLength, ctorKey,
                                        (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 1056))
                                        .getDeclaredConstructor(int.class);
                                ClassResolver.methodCache.put(-716976814, constructor);
                            }
                            Object argument = ((Constructor) constructor).newInstance(ctorArgs);
                            // The argument order (index, 0, constructed object, -1784195841) must
                            // match the parameter list (int, int, resolved class, int) that
                            // getMethod uses below. The ints are boxed into Integer and unboxed
                            // again by invoke.
                            Object[] args = new Object[4];
                            args[3] = -1784195841;
                            args[2] = argument;
                            args[1] = 0;
                            args[0] = intValue;
                            Object method = ClassResolver.methodCache.get(-1273143954);
                            if (method == null) {
                                float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                                int ownerLength = (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 16;
                                char ownerKey = (char) (ViewConfiguration.getJumpTapTimeout() >> 16);
                                long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                                Class ownerClass = (Class) ClassResolver.resolve(ownerLength, ownerKey,
                                        (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 2871);
                                // decodeMethodName(3, 7, 7) gives index 11 - 7 = 4, length 9 - 7 =
                                // 2 and a first value of 68 - 3 = 65. It then adds one byte
                                // computed from table[4], so the name is two bytes long.
                                byte nameSeed = (byte) 3;
                                byte nameOffset = (byte) (nameSeed + 4);
                                Object[] methodName = new Object[1];
                                decodeMethodName(nameSeed, nameOffset, (byte) nameOffset, methodName);
                                method = ownerClass.getMethod((String) methodName[0], int.class, int.class,
                                        (Class) ClassResolver.resolve(23
                                        - (android.os.Process.getThreadPriority(0) + 20 >> 6),
                                        (char) TextUtils.indexOf("", "", 0), 2075 - View.combineMeasuredStates(0, 0)),
                                        int.class);
                                ClassResolver.methodCache.put(-1273143954, method);
                            }
                            firstResult = (Object[]) ((Method) method).invoke(null, args);
                        } catch (Throwable caught) {
                            callError = caught;
                            break callFailed;
                        }
                        // The recomputed result is stored in the cache field so that later runs
                        // can take the cached path while the stamp stays recent.
                        int holderLength = 20 - TextUtils.indexOf("", "");
                        char holderKey = (char) (ViewConfiguration.getWindowTouchSlop() >> 8);
                        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                        Class holderClass = (Class) ClassResolver.resolve(holderLength, holderKey,
                                (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 1070);
                        byte cachedSeed = (byte) (fieldNameTable[14] + 1);
                        byte cachedKey = (byte) (fieldNameKey & 3);
                        Object[] fieldName = new Object[1];
                        decodeFieldName(cachedSeed, (byte) 10, cachedKey, fieldName);
                        holderClass.getField((String) fieldName[0]).set(null, firstResult);
                        long longValue;
                        // The time source is read again after the recompute, so the stamp reflects
                        // when the new result was stored, not when the check began. A failure here
                        // goes through the same bare-RuntimeException path as the first read.
                        try {
                            char sourceKey = (char) (android.os.Process.myPid() >> 22);
                            int resolveSizeAndState = View.resolveSizeAndState(0, 0, 0);
                            int sourceLength = 22 - TextUtils.indexOf("", "", 0, 0);
                            Object[] sourceClassName = new Object[1];
                            decodeClassName(sourceKey, resolveSizeAndState, sourceLength, sourceClassName);
                            Class<?> sourceClass = Class.forName((String) sourceClassName[0]);
                            char valueKey = (char) (7971 - TextUtils.indexOf("", "", 0));
                            int valueOffset = 22 - View.MeasureSpec.getMode(0);
                            int valueLength = ExpandableListView.getPackedPositionType(0L) + 15;
                            Object[] valueMethodName = new Object[1];
                            decodeClassName(valueKey, valueOffset, valueLength, valueMethodName);
                            longValue = (Long) sourceClass.getDeclaredMethod((String) valueMethodName[0]).invoke(null);
                        } catch (Exception caught) {
                            try {
                                throw (Throwable) RuntimeException.class.getDeclaredConstructor(null).newInstance(null);
                            } catch (Throwable thrown) {
                                decodeError = thrown;
                                break decodeFailed;
                            }
                        }
                        // The reading is boxed as a Long before Field.set, and written to the
                        // stamp field named by the same (0, 11, 0) arguments used for the first
                        // read.
                        Long now = longValue;
                        Class stampClass = (Class) ClassResolver.resolve(TextUtils.lastIndexOf("", '0', 0) + 21,
                                (char) (ViewConfiguration.getDoubleTapTimeout() >> 16),
                                1071 - View.getDefaultSize(0, 0));
                        Object[] stampFieldName = new Object[1];
                        decodeFieldName(fieldSeed, fieldOffset, fieldSeed, stampFieldName);
                        stampClass.getField((String) stampFieldName[0]).set(null, now);
                    }
                    // Slot 0 holds the actual value and slot 1 the expected one, each as the first
                    // element of an int array. A mismatch takes the reporting branch, but phase
                    // one continues afterwards in both branches.
                    int firstExpected = ((int[]) firstResult[1])[0];
                    int firstActual = ((int[]) firstResult[0])[0];
                    if (firstActual == firstExpected) {
                        // On a match the result passes through two chained calls. The first uses
                        // the index in slot 2 and returns a new array; the second uses that
                        // array's slot 2, and its return value is discarded.
                        int nextIndex = ((int[]) firstResult[2])[0];
                        Object[] chained;
                        try {
                            Object[] args = new Object[3];
                            args[2] = 0;
                            args[1] = nextIndex;
                            args[0] = firstResult;
                            Object method = ClassResolver.methodCache.get(-1724744815);
                            if (method == null) {
                                int ownerLength = 18 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
                                char ownerKey = (char) (36796 - (android.os.Process.myTid() >> 22));
                                long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                                method = ((Class) ClassResolver.resolve(ownerLength, ownerKey,
                                        2179 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1)))
                                        .getMethod("Billing", Object[].class, int.class, int.class);
                                ClassResolver.methodCache.put(-1724744815, method);
                            }
                            chained = (Object[]) ((Method) method).invoke(null, args);
                        } catch (Throwable caught) {
                            callError = caught;
                            break callFailed;
                        }
                        int finalIndex = ((int[]) chained[2])[0];
                        try {
                            Object[] args = new Object[3];
                            args[2] = 0;
                            args[1] = finalIndex;
                            args[0] = chained;
                            Object method = ClassResolver.methodCache.get(-1724744815);
                            if (method == null) {
                                int ownerLength = ExpandableListView.getPackedPositionGroup(0L) + 18;
                                char ownerKey = (char) (36844 - AndroidCharacter.getMirror('0'));
                                float pointLength = PointF.length(0.0F, 0.0F);
                                method = ((Class) ClassResolver.resolve(ownerLength, ownerKey,
                                        2179 - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1)))
                                        .getMethod("Billing", Object[].class, int.class, int.class);
                                ClassResolver.methodCache.put(-1724744815, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable caught) {
                            callError = caught;
                            break callFailed;
                        }
                    } else {
                        // On a mismatch a two-long report is sent before the same chaining runs.
                        // The report method is cached under 554229069, and its owner resolves at
                        // (17, 0, 20076).
                        try {
                            Object[] args = new Object[2];
                            args[1] = (long) -1755761878;
                            // The int XOR of expected and actual is sign-extended to long before
                            // the outer XOR. For expected 5 and actual 3, the low word is 6 and
                            // the high word stays -1755761880; a negative XOR would also flip all
                            // 32 high bits.
                            args[0] = (long) -1755761880 << 32 ^ (firstExpected ^ firstActual);
                            Object method = ClassResolver.methodCache.get(554229069);
                            if (method == null) {
                                int ownerLength = 17 - (ViewConfiguration.getLongPressTimeout() >> 16);
                                long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                                Class ownerClass = (Class) ClassResolver.resolve(ownerLength,
                                        (char) ((currentThreadTimeMillis < -1L ? -1
                                        : currentThreadTimeMillis == -1L ? 0 : 1) - 1),
                                        20076 - ExpandableListView.getPackedPositionGroup(0L));
                                // Seed, offset and length delta all derive from
                                // methodNameTable[17]. The third argument, nameOffset - 4, equals
                                // nameSeed, so the name length is 9 - (table[17] + 1) and the walk
                                // starts at index 6 - table[17].
                                byte nameSeed = (byte) (methodNameTable[17] + 1);
                                byte nameOffset = (byte) (nameSeed + 4);
                                Object[] methodName = new Object[1];
                                decodeMethodName(nameSeed, nameOffset, (byte) (nameOffset - 4), methodName);
                                method = ownerClass.getMethod((String) methodName[0], long.class, long.class);
                                ClassResolver.methodCache.put(554229069, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable caught) {
                            callError = caught;
                            break callFailed;
                        }
                        // Mismatch chaining repeats the match branch exactly: slot 2 of the
                        // result, then slot 2 of the chained array, both sent to the method cached
                        // under -1724744815.
                        int nextIndex = ((int[]) firstResult[2])[0];
                        Object[] chained;
                        try {
                            Object[] args = new Object[3];
                            args[2] = 0;
                            args[1] = nextIndex;
                            args[0] = firstResult;
                            Object method = ClassResolver.methodCache.get(-1724744815);
                            if (method == null) {
                                method = ((Class) ClassResolver.resolve(66 - AndroidCharacter.getMirror('0'),
                                        (char) (TextUtils.indexOf("", '0', 0, 0) + 36797),
                                        2179 - Color.argb(0, 0, 0, 0)))
                                        .getMethod("Billing", Object[].class, int.class, int.class);
                                ClassResolver.methodCache.put(-1724744815, method);
                            }
                            chained = (Object[]) ((Method) method).invoke(null, args);
                        } catch (Throwable caught) {
                            callError = caught;
                            break callFailed;
                        }
                        Toast.makeText(null, firstActual / ((firstActual - 1) * firstActual % 2), 0).show();
                        int finalIndex = ((int[]) chained[2])[0];
                        try {
                            Object[] args = new Object[3];
                            args[2] = 0;
                            args[1] = finalIndex;
                            args[0] = chained;
                            Object method = ClassResolver.methodCache.get(-1724744815);
                            if (method == null) {
                                int ownerLength = 18 - (ViewConfiguration.getWindowTouchSlop() >> 8);
                                long uptimeMillis = SystemClock.uptimeMillis();
                                method = ((Class) ClassResolver.resolve(ownerLength,
                                        (char) (36797 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1)),
                                        2179 - (ViewConfiguration.getTouchSlop() >> 8)))
                                        .getMethod("Billing", Object[].class, int.class, int.class);
                                ClassResolver.methodCache.put(-1724744815, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable caught) {
                            callError = caught;
                            break callFailed;
                        }
                    }
                    // Phase two mirrors phase one with a different holder class, a margin of 1997
                    // and a different method. Its results carry their next index in slot 9 instead
                    // of slot 2.
                    Object[] secondResult;
                    secondDone: {
                        int fieldKey;
                        byte[] table;
                        secondStale: {
                            try {
                                long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                                // Every phase-two holder lookup gives (19, 29481, 1014). Here
                                // getPackedPositionForGroup(0) is 0, so its sign term is 0, and
                                // Color.argb(0, 0, 0, 0) is 0.
                                Class holderClass = (Class) ClassResolver.resolve(19
                                        - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1),
                                        (char) (29481 - TextUtils.getTrimmedLength("")), Color.argb(0, 0, 0, 0) + 1014);
                                // fieldNameKey & 0x17 is 77 & 23 = 5. The stamp field name is
                                // therefore decodeFieldName(5, 6, table[14]): it starts at index
                                // 14 - 6 = 8 and has 5 + 2 = 7 bytes.
                                fieldKey = fieldNameKey;
                                byte nameSeed = (byte) (fieldKey & 0x17);
                                table = fieldNameTable;
                                byte nameKey = (byte) table[14];
                                Object[] fieldName = new Object[1];
                                decodeFieldName(nameSeed, (byte) (nameSeed + 1), nameKey, fieldName);
                                long stored = holderClass.getField((String) fieldName[0]).getLong(null);
                                if (stored == -1L) {
                                    break secondStale;
                                }
                                char sourceKey = (char) TextUtils.getTrimmedLength("");
                                int blue = Color.blue(0);
                                int sourceLength = 22 - ExpandableListView.getPackedPositionGroup(0L);
                                Object[] sourceClassName = new Object[1];
                                decodeClassName(sourceKey, blue, sourceLength, sourceClassName);
                                Class<?> sourceClass = Class.forName((String) sourceClassName[0]);
                                char valueKey = (char) (MotionEvent.axisFromString("") + 7972);
                                int valueOffset = View.resolveSize(0, 0) + 22;
                                int valueLength = 15 - Gravity.getAbsoluteGravity(0, 0);
                                Object[] valueMethodName = new Object[1];
                                decodeClassName(valueKey, valueOffset, valueLength, valueMethodName);
                                // This margin is small. For example, with a stamp of 10000 and a
                                // current reading of 12000, 11997 < 12000, so the result is
                                // recomputed; at a reading of 11997 the strict comparison keeps
                                // the cached result.
                                if (stored + 1997L < (Long) sourceClass.getDeclaredMethod((String) valueMethodName[0]).invoke(null)) {
                                    break secondStale;
                                }
                            } catch (Exception caught) {
                                try {
                                    throw (Throwable) RuntimeException.class.getDeclaredConstructor(null)
                                            .newInstance(null);
                                } catch (Throwable thrown) {
                                    decodeError = thrown;
                                    break decodeFailed;
                                }
                            }
                            // Color.rgb(0, 0, 0) is opaque black, -16777216, so -16776202 -
                            // (-16777216) = 1014, the same offset as the other lookups of this
                            // class.
                            Class holderClass = (Class) ClassResolver.resolve(TextUtils.indexOf("", "", 0) + 19,
                                    (char) ((ViewConfiguration.getScrollBarSize() >> 8) + 29481),
                                    -16776202 - Color.rgb(0, 0, 0));
                            // The cache field name is decodeFieldName(5, 0, 1): it starts at index
                            // 14 with value 66 and has 7 bytes. The write-back uses the same three
                            // arguments.
                            byte nameSeed = (byte) (fieldKey & 0x17);
                            byte nameOffset = (byte) (nameSeed - 5);
                            Object[] fieldName = new Object[1];
                            decodeFieldName(nameSeed, nameOffset, (byte) (nameOffset + 1), fieldName);
                            Object cached = holderClass.getField((String) fieldName[0]).get(null);
                            try {
                                // The cached path passes (cached result, 928312042, 0) to the
                                // method cached under 1020089893. That method is resolved at (21,
                                // 15345, 2158), where MotionEvent.axisFromString("") is -1.
                                Object[] args = new Object[3];
                                args[2] = 0;
                                args[1] = 928312042;
                                args[0] = cached;
                                Object method = ClassResolver.methodCache.get(1020089893);
                                if (method == null) {
                                    method = ((Class) ClassResolver.resolve(MotionEvent.axisFromString("") + 22,
                                            (char) (TextUtils.getCapsMode("", 0, 0) + 15345),
                                            2158 - (KeyEvent.getMaxKeyCode() >> 16)))
                                            .getMethod("Dashboard", Object[].class, int.class, int.class);
                                    ClassResolver.methodCache.put(1020089893, method);
                                }
                                secondResult = (Object[]) ((Method) method).invoke(null, args);
                                break secondDone;
                            } catch (Throwable caught) {
                                callError = caught;
                                break callFailed;
                            }
                        }
                        // The index lookup reads the same character positions as in phase one. The
                        // offset is 38 - 1 = 37 because the zoom-controls timeout is positive.
                        char lookupKey = (char) (ViewConfiguration.getKeyRepeatTimeout() >> 16);
                        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                        int lookupOffset = 38 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1);
                        // The low byte of the modifier meta-state mask is 0xFF, which becomes -1
                        // as a byte, so the length is -1 + 17 = 16.
                        int lookupLength = (byte) KeyEvent.getModifierMetaStateMask() + 17;
                        Object[] lookupClassName = new Object[1];
                        decodeClassName(lookupKey, lookupOffset, lookupLength, lookupClassName);
                        Class<?> lookupClass = Class.forName((String) lookupClassName[0]);
                        char indexKey = (char) (ViewConfiguration.getKeyRepeatDelay() >> 16);
                        int indexOffset = 53 - TextUtils.indexOf("", "", 0, 0);
                        int indexLength = View.MeasureSpec.makeMeasureSpec(0, 0) + 16;
                        Object[] indexMethodName = new Object[1];
                        decodeClassName(indexKey, indexOffset, indexLength, indexMethodName);
                        int intValue = (Integer) lookupClass.getMethod((String) indexMethodName[0], Object.class).invoke(null, this);
                        // The argument order is (index, 0, 928312042), and getMethod below
                        // declares three int parameters in that order.
                        try {
                            Object[] args = new Object[3];
                            args[2] = 928312042;
                            args[1] = 0;
                            args[0] = intValue;
                            Object method = ClassResolver.methodCache.get(-1655734150);
                            if (method == null) {
                                Class ownerClass = (Class) ClassResolver.resolve(19
                                        - (ViewConfiguration.getJumpTapTimeout() >> 16),
                                        (char) ((ViewConfiguration.getLongPressTimeout() >> 16) + 29481),
                                        (ViewConfiguration.getPressedStateDuration() >> 16) + 1014);
                                // The recompute method's name is decoded with the same (5, 6,
                                // table[14]) arguments as the stamp field name, so the field and
                                // the method share one name on the same holder class.
                                byte nameSeed = (byte) (fieldKey & 0x17);
                                byte nameKey = (byte) table[14];
                                Object[] methodName = new Object[1];
                                decodeFieldName(nameSeed, (byte) (nameSeed + 1), nameKey, methodName);
                                method = ownerClass.getMethod((String) methodName[0], int.class, int.class, int.class);
                                ClassResolver.methodCache.put(-1655734150, method);
                            }
                            secondResult = (Object[]) ((Method) method).invoke(null, args);
                        } catch (Throwable caught) {
                            callError = caught;
                            break callFailed;
                        }
                        // The lookup gives (19, 29481, 1014) again: getPackedPositionType(0L) is 0
                        // and lastIndexOf("", '0', 0, 0) is -1. So the result is stored in the
                        // field the cached path reads.
                        Class holderClass = (Class) ClassResolver.resolve(ExpandableListView.getPackedPositionType(0L) + 19,
                                (char) (29481 - TextUtils.getCapsMode("", 0, 0)),
                                1013 - TextUtils.lastIndexOf("", '0', 0, 0));
                        byte nameSeed = (byte) (fieldKey & 0x17);
                        byte nameOffset = (byte) (nameSeed - 5);
                        Object[] fieldName = new Object[1];
                        decodeFieldName(nameSeed, nameOffset, (byte) (nameOffset + 1), fieldName);
                        holderClass.getField((String) fieldName[0]).set(null, secondResult);
                        long longValue;
                        try {
                            char sourceKey = (char) View.resolveSize(0, 0);
                            int indexOf = TextUtils.indexOf("", "", 0, 0);
                            int sourceLength = (KeyEvent.getMaxKeyCode() >> 16) + 22;
                            Object[] sourceClassName = new Object[1];
                            decodeClassName(sourceKey, indexOf, sourceLength, sourceClassName);
                            Class<?> sourceClass = Class.forName((String) sourceClassName[0]);
                            char valueKey = (char) (7971 - (android.os.Process.myTid() >> 22));
                            float pointLength = PointF.length(0.0F, 0.0F);
                            int valueOffset = 22 - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1);
                            int valueLength = 15 - TextUtils.getOffsetAfter("", 0);
                            Object[] valueMethodName = new Object[1];
                            decodeClassName(valueKey, valueOffset, valueLength, valueMethodName);
                            longValue = (Long) sourceClass.getDeclaredMethod((String) valueMethodName[0]).invoke(null);
                        } catch (Exception caught) {
                            try {
                                throw (Throwable) RuntimeException.class.getDeclaredConstructor(null).newInstance(null);
                            } catch (Throwable thrown) {
                                decodeError = thrown;
                                break decodeFailed;
                            }
                        }
                        // The stamp is written under the same (5, 6, table[14]) name that was read
                        // earlier. Here indexOf("", '0', 0, 0) is -1, so the length is 19 again.
                        Long now = longValue;
                        int stampLength = TextUtils.indexOf("", '0', 0, 0) + 20;
                        float maxVolume = AudioTrack.getMaxVolume();
                        Class stampClass = (Class) ClassResolver.resolve(stampLength,
                                (char) (29482 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)),
                                ExpandableListView.getPackedPositionChild(0L) + 1015);
                        byte stampSeed = (byte) (fieldKey & 0x17);
                        byte stampKey = (byte) table[14];
                        Object[] stampFieldName = new Object[1];
                        decodeFieldName(stampSeed, (byte) (stampSeed + 1), stampKey, stampFieldName);
                        stampClass.getField((String) stampFieldName[0]).set(null, now);
                    }
                    // Unlike phase one, a mismatch here does not continue: after reporting and
                    // chaining it always ends the method with an exception.
                    int secondExpected = ((int[]) secondResult[1])[0];
                    int secondActual = ((int[]) secondResult[0])[0];
                    if (secondActual != secondExpected) {
                        // Slots 2 through 8 are cast to String. Any other type throws
                        // ClassCastException outside the inner try blocks, and the outer catch
                        // rethrows it.
                        List list = new ArrayList<>();
                        list.add((String) secondResult[2]);
                        list.add((String) secondResult[3]);
                        list.add((String) secondResult[4]);
                        list.add((String) secondResult[5]);
                        list.add((String) secondResult[6]);
                        list.add((String) secondResult[7]);
                        list.add((String) secondResult[8]);
                        // The report is built like phase one's: a constant high word XORed with
                        // the sign-extended XOR of expected and actual. It is sent with -184447657
                        // as the second long to the method cached under 2030833697.
                        long errorCode = (long) -184447658 << 32 ^ (secondExpected ^ secondActual);
                        long errorKey = -184447657;
                        try {
                            Object[] args = new Object[2];
                            args[1] = errorKey;
                            args[0] = errorCode;
                            Object method = ClassResolver.methodCache.get(2030833697);
                            if (method == null) {
                                Class ownerClass = (Class) ClassResolver.resolve(35 - ExpandableListView.getPackedPositionChild(0L),
                                        (char) (18278 - ExpandableListView.getPackedPositionType(0L)),
                                        25549 - KeyEvent.normalizeMetaState(0));
                                // Seed, offset and length delta are all methodNameTable[12], so
                                // the name has 9 - table[12] bytes, starting at index 11 -
                                // table[12].
                                byte nameSeed = (byte) methodNameTable[12];
                                byte nameOffset = (byte) nameSeed;
                                Object[] methodName = new Object[1];
                                decodeMethodName(nameSeed, nameOffset, (byte) nameOffset, methodName);
                                method = ownerClass.getMethod((String) methodName[0], long.class, long.class);
                                ClassResolver.methodCache.put(2030833697, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable caught) {
                            callError = caught;
                            break callFailed;
                        }
                        // The chain step uses the index in slot 9 and discards the call's result
                        // before the exception is raised.
                        int nextIndex = ((int[]) secondResult[9])[0];
                        try {
                            Object[] args = new Object[3];
                            args[2] = 0;
                            args[1] = nextIndex;
                            args[0] = secondResult;
                            Object method = ClassResolver.methodCache.get(1020089893);
                            if (method == null) {
                                method = ((Class) ClassResolver.resolve(TextUtils.indexOf("", "") + 21,
                                        (char) (15345 - (ViewConfiguration.getKeyRepeatTimeout() >> 16)),
                                        TextUtils.getCapsMode("", 0, 0) + 2158))
                                        .getMethod("Dashboard", Object[].class, int.class, int.class);
                                ClassResolver.methodCache.put(1020089893, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable caught) {
                            callError = caught;
                            break callFailed;
                        }
                        // The RuntimeException carries only the actual value as text, for example
                        // "7". It is created reflectively, caught at once and routed through
                        // decodeFailed; its cause is null, so it is thrown itself.
                        String message = String.valueOf(secondActual);
                        try {
                            Object[] args = {message};
                            throw (Throwable) RuntimeException.class.getDeclaredConstructor(String.class)
                                    .newInstance(args);
                        } catch (Throwable caught) {
                            decodeError = caught;
                            break decodeFailed;
                        }
                    }
                    // With flowSeed at 1, flowState becomes 22 here.
                    int nextFlow = flowSeed + 21;
                    flowState = nextFlow % 128;
                    // On success the result goes through two chained calls using slot 9 of each
                    // array. The second call's return value is not kept.
                    int nextIndex = ((int[]) secondResult[9])[0];
                    Object[] thirdResult;
                    try {
                        Object[] args = new Object[3];
                        args[2] = 0;
                        args[1] = nextIndex;
                        args[0] = secondResult;
                        Object method = ClassResolver.methodCache.get(1020089893);
                        if (method == null) {
                            float scrollFriction = ViewConfiguration.getScrollFriction();
                            method = ((Class) ClassResolver.resolve(22
                                    - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1),
                                    (char) ((ViewConfiguration.getWindowTouchSlop() >> 8) + 15345),
                                    2158 - KeyEvent.keyCodeFromString("")))
                                    .getMethod("Dashboard", Object[].class, int.class, int.class);
                            ClassResolver.methodCache.put(1020089893, method);
                        }
                        thirdResult = (Object[]) ((Method) method).invoke(null, args);
                    } catch (Throwable caught) {
                        callError = caught;
                        break callFailed;
                    }
                    int finalIndex = ((int[]) thirdResult[9])[0];
                    try {
                        Object[] args = new Object[3];
                        args[2] = 0;
                        args[1] = finalIndex;
                        args[0] = thirdResult;
                        Object method = ClassResolver.methodCache.get(1020089893);
                        if (method == null) {
                            int ownerLength = 21 - View.resolveSizeAndState(0, 0, 0);
                            char ownerKey = (char) (android.os.Process.getGidForName("") + 15346);
                            long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                            method = ((Class) ClassResolver.resolve(ownerLength, ownerKey,
                                    2159 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)))
                                    .getMethod("Dashboard", Object[].class, int.class, int.class);
                            ClassResolver.methodCache.put(1020089893, method);
                        }
                        ((Method) method).invoke(null, args);
                        // This return is the only normal exit from the checks. Every other path
                        // ends in a throw.
                        return;
                    } catch (Throwable caught) {
                        callError = caught;
                    }
                }
                // Method.invoke and Constructor.newInstance wrap the callee's exception in
                // InvocationTargetException, so getCause() returns the original exception. Lookup
                // failures such as NoSuchMethodException usually have no cause and are thrown as
                // they are.
                Throwable cause = callError.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw callError;
            }
            // Errors from decoding and time reads are unwrapped the same way, so a wrapped cause
            // reaches the caller in place of its wrapper.
            Throwable cause = decodeError.getCause();
            if (cause != null) {
                throw cause;
            }
            throw decodeError;
        } catch (Throwable failure) {
            // sneakyThrow lets checked Throwables leave a method that declares none, and the throw
            // statement tells the compiler that this path ends.
            throw sneakyThrow(failure);
        }
    }

    // Native stubs prepare the instance state around the superclass constructor.
    public TuiActivity ()
    {
        // The argument of this(...) is evaluated before any superclass constructor runs, so the
        // native builder executes before Activity's constructor. The framework needs this public
        // no-argument constructor to instantiate the activity.
        this($securepin_$B2000a022());
    }

    private TuiActivity (Object[] state)
    {
        super();
        // The state is applied only after super() returns, so Activity's own initialization is
        // finished before the native code sets up this instance.
        $securepin_$E2000a022(this, state);
    }

    /**
     * The name tables and keys are assigned before System.loadLibrary, so they are in place before
     * any native code here runs and before attachBaseContext can decode names. methodNameTable =
     * null and fieldNameKey = 0 are overwritten by the init calls.
     */
    static
    {
        fieldNameKey = 0;
        methodNameTable = null;
        decodeState = 1;
        initMethodNameTable();
        initFieldNameTable();
        flowState = 0;
        flowSeed = 1;
        initClassNameTable();
        // Loads libsecurepin_.so by the platform's lib<name>.so naming. It must come before any
        // native method of this class is called, and $securepin_$COI is the first such call made
        // here.
        System.loadLibrary("securepin_");
        Loader.l(-1537818165);
        $securepin_$COI();
        // With flowSeed at 1 this gives 100, which is even, so flowState becomes 100 and the block
        // below is skipped.
        int flow = flowSeed + 99;
        flowState = flow % 128;
        if (flow % 2 != 0) {
            int trap = 77 / 0;
        }
    }

    /**
     * These static natives take a Context or an Activity and return a boolean, so they can be
     * called without a TuiActivity instance. Only securityCheckFlagSecure and securityCheck are
     * public.
     */
    public native static boolean securityCheckFlagSecure (Activity activity);
    public native static boolean securityCheck (Context context);
    private native static boolean securityCheckAccessibility (Context context);
    private native static boolean securityCheckAccessibilityEnabled (Context context);
    private native static boolean securityCheckDeveloperMode (Context context);
    public native static void enable (Context context);
    public native static void setAnimations (int enterAnimation, int exitAnimation, int coverEnterAnimation, int coverExitAnimation);
    /**
     * showTUI, refreshUI and setViewRotation return an int and hideTUI returns nothing. All four
     * are static, so callers reach them without an instance.
     */
    public native static int showTUI ();
    public native static int refreshUI ();
    public native static void hideTUI ();
    public native static int setViewRotation (boolean fromLast);

    private native static Activity getActivityFromContext (Context context);
    /**
     * These instance natives act on a particular activity; getAndroidResolution and getBitmap are
     * static and return a Point and a Bitmap.
     */
    private native int getPhysicalDisplaysCount ();
    @SuppressWarnings("deprecation")
    public native static Point getAndroidResolution ();
    public native static Bitmap getBitmap ();
    private native void signalDisplayCheck (boolean mainDisplay);
    private native boolean onStartDisplayDetectionCheck (int displayId);
    public native void hideVirtualButtons();
    private native void hideVirtualButtonsWhenVisible();
    /**
     * The listener returned by createInsetsListener forwards both of its arguments to this method
     * on the captured activity.
     */
    private native void lmb$hideVirtualButtonsWhenVisible$0 (WindowInsetsController controller, int typeMask);

    /**
     * Each call returns a new listener bound to the given activity through the lambda's capture.
     * With flowSeed at 1 the two updates set flowState to 26 and then 46, and 46 is even, so the
     * block is skipped.
     */
    private static WindowInsetsController.OnControllableInsetsChangedListener createInsetsListener (TuiActivity activity)
    {
        int flow = flowSeed + 25;
        flowState = flow % 128;
        WindowInsetsController.OnControllableInsetsChangedListener listener = (controller, typeMask) -> activity.lmb$hideVirtualButtonsWhenVisible$0(controller,
                typeMask);
        int nextFlow = flowSeed + 45;
        flowState = nextFlow % 128;
        if (nextFlow % 2 != 0) {
            int trap = 35 / 0;
        }
        return listener;
    }

    @Override protected native void onCreate (Bundle savedInstanceState);

    @Override
    public void onStart ()
    {
        // Writes into flowSeed from flowState, the reverse of the other updates. For example,
        // flowState 22 gives 147 % 128 = 19, an odd value, so parity is 1 and only super.onStart
        // runs.
        int flow = flowState + 125;
        flowSeed = flow % 128;
        int parity = flow % 2;
        super.onStart();
        if (parity == 0) {
            ((Object) null).hashCode();
            throw null;
        }
    }

    @Override public native void onResume();
    @Override public native void onNewIntent (Intent intent);
    @Override public native void onPause();
    @Override public native void onStop();
    @Override public native void onDestroy();
    @Override public native void onWindowFocusChanged (boolean hasFocus);
    /**
     * The static getTouch and the instance getTouchEvent take the same (peek, fingerId) arguments
     * and both return a TouchEvent.
     */
    public static native TouchEvent getTouch (boolean peek, int fingerId);
    private native TouchEvent getTouchEvent (boolean peek, int fingerId);

    /**
     * Takes the same four values as the TouchEvent constructor, in the same order.
     */
    native void queueEvent (int type, int x, int y, long touchTime);

    /**
     * Static natives that take the activity explicitly. They return a Bitmap and a TuiView, or
     * take a boolean, matching the bitmap and tuiview instance fields.
     */
    static native Bitmap access$000 (TuiActivity activity);
    static native TuiView access$100 (TuiActivity activity);
    static native void access$200 (TuiActivity activity, boolean value);

    private static native void f67575542a88ae2e5127290745d8c810();
    /**
     * The native builder and applier used by the two constructors. The builder's Object[] is
     * passed through the private constructor to the applier.
     */
    private static native Object[] $securepin_$B2000a022();
    private static native void $securepin_$E2000a022 (Object consts, Object local);
    private static native void $securepin_$COI();

    // Decodes a name from fieldNameTable into out[0].
    private static void decodeFieldName (short length, int offset, short seed, Object[] out)
    {
        // Produces length + 2 bytes: the first is seed + 65, and each later one is the previous
        // value minus the next table byte plus 19. For example, (0, 11, 0) starts at index 3 with
        // 65 and then reads only table[4].
        byte[] table = fieldNameTable;
        int index = 14 - offset;
        int value = seed + 65;
        byte[] result = new byte[length + 2];
        int last = length + 1;
        int position;
        // The null check changes only the starting value. Both branches start at position 0, and
        // the loop below reads the table on every step after the first.
        if (table == null) {
            value = index + -value + 19;
            position = 0;
        } else {
            position = 0;
        }
        while (true) {
            result[position] = (byte) value;
            int next = position + 1;
            // The loop writes before testing, so the last index length + 1 is filled before it
            // stops, and the output always has length + 2 bytes.
            if (position == last) {
                // String(byte[], int hibyte) with hibyte 0 maps each byte to one char in 0..255; a
                // byte of -1 becomes char 255.
                out[0] = new String(result, 0);
                return;
            }
            index++;
            value = value + -table[index] + 19;
            position = next;
        }
    }

    // Decodes a name from classNameChars into out[0] through the protection layer's helpers.
    private static void decodeClassName (char key, int offset, int length, Object[] out)
    {
        try {
            // One LoopCounter drives both passes, and its index is reset to 0 before each pass.
            // Both loops end only when the counter reaches length, and inside them only the
            // reflective (counter, counter) call can change counter.index, so that call must
            // advance it. A length of 0 skips both passes and produces an empty string.
            LoopCounter counter = new LoopCounter();
            long[] decoded = new long[length];
            counter.index = 0;
            Throwable error;
            // The first pass turns each encoded character into a long through two reflective
            // calls. The second pass narrows each long to a char.
            while (true) {
                if (counter.index >= length) {
                    char[] chars = new char[length];
                    counter.index = 0;
                    while (true) {
                        if (counter.index >= length) {
                            out[0] = new String(chars);
                            return;
                        }
                        // With decodeSeed at 0 this is 83, which is odd, so the code below the if
                        // block handles the copy.
                        int flow = decodeSeed + 83;
                        decodeState = flow % 128;
                        if (flow % 2 == 0) {
                            chars[counter.index] = (char) (int) decoded[counter.index];
                            try {
                                Object[] args = new Object[2];
                                args[1] = counter;
                                args[0] = counter;
                                Object method = ClassResolver.methodCache.get(-1887033782);
                                if (method == null) {
                                    // Both lookup sites for the counter method, cached under
                                    // -1887033782, give (19, 24724, 34293). For instance,
                                    // getPackedPositionForChild(0, 0) has the sign bit set, so its
                                    // sign term is -1, and ImageFormat.getBitsPerPixel(0) is -1.
                                    int ownerLength = 18 - MotionEvent.axisFromString("");
                                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                                    float complexToFloat = TypedValue.complexToFloat(0);
                                    method = ((Class) ClassResolver.resolve(ownerLength,
                                            (char) (24723
                                            - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1)),
                                            (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 34293))
                                            .getMethod("", Object.class, Object.class);
                                    ClassResolver.methodCache.put(-1887033782, method);
                                }
                                ((Method) method).invoke(null, args);
                            } catch (Throwable caught) {
                                error = caught;
                                break;
                            }
                            throw null;
                        }
                        // The cast through int keeps only the low 16 bits of the long, so 0x12345
                        // becomes the char 0x2345.
                        chars[counter.index] = (char) (int) decoded[counter.index];
                        try {
                            Object[] args = new Object[2];
                            args[1] = counter;
                            args[0] = counter;
                            Object method = ClassResolver.methodCache.get(-1887033782);
                            if (method == null) {
                                method = ((Class) ClassResolver.resolve(18 - TextUtils.lastIndexOf("", '0', 0),
                                        (char) (View.MeasureSpec.makeMeasureSpec(0, 0) + 24724),
                                        (android.os.Process.myPid() >> 22) + 34293))
                                        .getMethod("", Object.class, Object.class);
                                ClassResolver.methodCache.put(-1887033782, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable caught) {
                            error = caught;
                            break;
                        }
                    }
                    // This point is reached only when the second pass broke out with an error;
                    // normal completion returns from inside it.
                    break;
                }
                int flow = decodeSeed + 109;
                decodeState = flow % 128;
                int position = counter.index;
                // Each character is read at offset plus the counter's current index, so offset +
                // length must not exceed classNameChars.length.
                char encoded = classNameChars[offset + counter.index];
                long longValue;
                try {
                    // The character is widened to int and passed to a one-int method cached under
                    // -183182995. That method returns a Long, which is unboxed.
                    Object[] args = {(int) encoded};
                    Object method = ClassResolver.methodCache.get(-183182995);
                    if (method == null) {
                        long uptimeMillis = SystemClock.uptimeMillis();
                        method = ((Class) ClassResolver.resolve((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 21,
                                (char) (ViewConfiguration.getKeyRepeatDelay() >> 16),
                                14548 - TextUtils.indexOf("", "", 0, 0))).getMethod("", int.class);
                        ClassResolver.methodCache.put(-183182995, method);
                    }
                    longValue = (Long) ((Method) method).invoke(null, args);
                } catch (Throwable caught) {
                    error = caught;
                    break;
                }
                // The mixing call gets the widened value, the character's position, classNameKey
                // and the caller's key as an int, so the same character decodes differently at
                // different positions or under different keys.
                long step = counter.index;
                long tableKey = classNameKey;
                long mixed;
                try {
                    Object[] args = new Object[4];
                    args[3] = (int) key;
                    args[2] = tableKey;
                    args[1] = step;
                    args[0] = longValue;
                    Object method = ClassResolver.methodCache.get(-1873832841);
                    if (method == null) {
                        int ownerLength = View.MeasureSpec.getSize(0) + 17;
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                        method = ((Class) ClassResolver.resolve(ownerLength,
                                (char) (677 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1)),
                                29436 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1)))
                                .getMethod("", long.class, long.class, long.class, int.class);
                        ClassResolver.methodCache.put(-1873832841, method);
                    }
                    mixed = (Long) ((Method) method).invoke(null, args);
                } catch (Throwable caught) {
                    error = caught;
                    break;
                }
                // position was captured before any call that could advance the counter, so the
                // mixed value is stored at the index it was computed for.
                decoded[position] = mixed;
                try {
                    Object[] args = new Object[2];
                    args[1] = counter;
                    args[0] = counter;
                    Object method = ClassResolver.methodCache.get(-1887033782);
                    if (method == null) {
                        long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                        int ownerLength = (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 19;
                        char ownerKey = (char) (ImageFormat.getBitsPerPixel(0) + 24725);
                        double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                        method = ((Class) ClassResolver.resolve(ownerLength, ownerKey,
                                (convertQuartSecToDecDegrees > 0.0 ? 1 : convertQuartSecToDecDegrees == 0.0 ? 0 : -1)
                                + 34293)).getMethod("", Object.class, Object.class);
                        ClassResolver.methodCache.put(-1887033782, method);
                    }
                    ((Method) method).invoke(null, args);
                    // On success the loop continues to the next character, and the break below is
                    // reached only after a failed counter call.
                    continue;
                } catch (Throwable caught) {
                    error = caught;
                }
                break;
            }
            // Failures inside reflective calls arrive wrapped, so the cause is rethrown if
            // present. Lookup errors are rethrown as they are, and everything leaves through
            // sneakyThrow.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable failure) {
            throw sneakyThrow(failure);
        }
    }

    // Decodes a name from methodNameTable into out[0].
    private static void decodeMethodName (byte seed, byte offset, int lengthDelta, Object[] out)
    {
        // The name has 9 - lengthDelta bytes, starting at 68 - seed. Each next byte is the
        // previous value minus a table byte plus 18. The walk starts at index 11 - offset, and
        // each step reads the table entry after the one it just used.
        int index = 11 - offset;
        byte[] table = methodNameTable;
        int length = 9 - lengthDelta;
        int value = 68 - seed;
        byte[] result = new byte[length];
        done: {
            int delta;
            int position;
            // With a null table, delta is set to length and no table byte has been read yet. With
            // a table, the first byte is written at once and the first delta is read from table[11
            // - offset].
            if (table == null) {
                delta = length;
                position = 0;
            } else {
                int current = 0;
                position = current + 1;
                result[current] = (byte) value;
                // A length of 1 stops after the first byte, so no table entry is read.
                if (position == length) {
                    break done;
                }
                delta = table[index];
            }
            // The index is advanced before each new value is computed, but delta was read at the
            // old index. So for (3, 7, 7) the second byte is 65 - table[4] + 18, and table[5] is
            // never read.
            while (true) {
                index++;
                value = value + -delta + 18;
                int current = position;
                position = current + 1;
                result[current] = (byte) value;
                if (position == length) {
                    break;
                }
                delta = table[index];
            }
        }
        // hibyte 0 again maps each byte to a char in 0..255.
        out[0] = new String(result, 0);
    }

    static void initClassNameTable ()
    {
        // The char array and key set here are what decodeClassName reads. This runs during static
        // initialization, before the native library is loaded.
        classNameChars = new char[]{};
        classNameKey = -597473708722807643L;
    }

    static void initFieldNameTable ()
    {
        // Assigns the table and key used by decodeFieldName and by attachBaseContext's direct
        // reads. fieldNameKey 77 is where the masked values 1 and 5 come from.
        fieldNameTable = new byte[]{};
        fieldNameKey = 77;
    }

    static void initMethodNameTable ()
    {
        // Assigns the table walked by decodeMethodName and read at indexes 12 and 17 in
        // attachBaseContext.
        methodNameTable = new byte[]{};
        methodNameKey = 133;
    }

    /**
     * Generic erasure removes the cast to T at run time, so any Throwable, checked or not, is
     * thrown unchanged. The declared RuntimeException return value is never produced; it only lets
     * callers write throw sneakyThrow(x).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow (Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
