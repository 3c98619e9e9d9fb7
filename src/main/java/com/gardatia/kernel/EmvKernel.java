/*
 * Keeps the tag data of one payment transaction and answers tag, flag and application-identifier
 * queries against it. collectTags fills the tags map from terminalConfig, two values read from
 * transactionData, configuredTags and three tags re-read through getTagValue. getTagValue returns
 * a stored value, decrypting some through cipher into the static buffer, and otherwise falls back
 * to configuredTags or builds one value from the identifier's configuration. Most methods first
 * invoke a static Connect method with "softposkernel" and "start", and call it with "end" on some
 * exits. Reflective methods are cached in ClassResolver.cache, and failures are unwrapped and
 * rethrown unchecked through sneakyThrow.
 */
package com.gardatia.kernel;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.gardatia.model.AmountData;
import com.gardatia.model.KernelSettings;
import com.gardatia.model.KeyUtil;
import com.gardatia.model.TagPair;
import com.gardatia.reflect.ClassResolver;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class EmvKernel {
    /**
     * Scratch output for the cipher's decrypt call in getTagValue. It is static, so every instance
     * shares it, and each constructor replaces it with a new 100-byte array. getTagValue copies
     * the decrypted bytes out and zeroes the whole array before returning.
     */
    public static byte[] buffer;
    /**
     * Eager singleton. Building it also runs the constructor, so buffer is allocated as soon as
     * the class is initialized.
     */
    public static EmvKernel instance = new EmvKernel();
    /**
     * getFlag reads this. The constructor never creates it and reset sets it to null, so a map
     * must be assigned before getFlag runs or its containsKey call has nothing to read.
     */
    public HashMap<Integer, Boolean> flags;
    public boolean pending;
    public long sessionTime;
    /**
     * Passed as the third argument to the cipher's As method when getTagValue decrypts a stored
     * value.
     */
    public int keyIndex;
    /**
     * Receiver of the reflective As(byte[], byte[], int) call in getTagValue, which returns how
     * many output bytes it wrote into buffer. It is assigned through setCipher.
     */
    public Object cipher = null;
    public Object connection = null;
    public Enum state = null;
    /**
     * Source of the two instance fields that collectTags reads with Field.get. reset sets it to
     * null, so it must be assigned again before collectTags runs.
     */
    public Object transactionData = null;
    public boolean completed = false;
    public boolean active = false;
    /**
     * Its two bytes become a two-byte value in tags, high first. The constructor creates it and
     * reset only zeroes its bytes, so the object itself stays non-null for collectTags.
     */
    public TagPair terminalConfig = null;
    public AmountData amountData = null;
    public KernelSettings settings = null;
    public Object sessionData = null;
    /**
     * Tag values that outlive a transaction. reset does not clear them. collectTags copies them
     * into tags, and both hasTag and getTagValue fall back to them.
     */
    public LinkedHashMap<Object, byte[]> configuredTags = null;
    /**
     * Per-identifier configurations keyed by identifier text. isAidMatched scans the keys, and
     * getTagValue looks one up by KeyUtil.toKey of the identifier rebuilt from bytes.
     */
    public Map<String, Object> aidConfigs = null;
    public Object context = null;
    public byte[] aidListRequest = null;
    public byte[] aidListResponse = null;
    public boolean enabled = true;
    /**
     * Transaction values keyed by tag object. Insertion order is kept, so the map collectTags
     * returns lists entries in the order they were added. Re-putting an existing key keeps its
     * original position.
     */
    public LinkedHashMap<Object, byte[]> tags = new LinkedHashMap<>();
    /**
     * Integer-keyed lists of byte arrays kept in ascending key order. reset clears this map but
     * keeps the map object.
     */
    public TreeMap<Integer, List<byte[]>> aidList = new TreeMap<>();

    /**
     * Builds and returns the live tags field, not a copy, so callers that change the result change
     * kernel state. Entries are written in a fixed order, and later writes win on equal keys.
     * First comes the terminal pair, then two values read from transactionData. Next come all
     * configuredTags, followed by the can, as and business tags re-put through getTagValue, which
     * can swap stored ciphertext for decrypted bytes.
     */
    public HashMap<Object, byte[]> collectTags() {
        try {
            Throwable failure;
            failed: {
                try {
                    Object[] args = new Object[2];
                    args[1] = "start";
                    args[0] = "softposkernel";
                    // The Connect method is resolved once and cached under -852875163. Every
                    // method here uses the same key, so whichever call resolves it first fills the
                    // cache for all of them.
                    Object method = ClassResolver.cache.get(-852875163);
                    if (method == null) {
                        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                        // Resolves the class through ClassResolver.resolve and looks up its public
                        // static Connect(String, String). Method.invoke with a null receiver works
                        // only because the method is static.
                        method = ((Class) ClassResolver.resolve(20
                                - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1),
                                (char) ((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 31264),
                                ExpandableListView.getPackedPositionChild(0L) + 758))
                                .getMethod("Connect", String.class, String.class);
                        ClassResolver.cache.put(-852875163, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable t) {
                    // Any throwable from resolution or invocation is kept and control jumps past
                    // the normal path to the unwrapping code after the labelled block.
                    failure = t;
                    break failed;
                }
                LinkedHashMap<Object, byte[]> tagMap = tags;
                // The static field "of" of a resolved class serves as the map key for the terminal
                // pair. Reading a static field through Field.get ignores its argument, so null is
                // passed.
                Object terminalTag = ((Class) ClassResolver.resolve(23 - TextUtils.indexOf("", "", 0, 0),
                        (char) (TextUtils.getOffsetBefore("", 0) + 41288), TextUtils.getTrimmedLength("") + 339))
                        .getField("of").get(null);
                TagPair terminal = terminalConfig;
                // For example, high 0x12 and low 0x34 store the two-byte value {0x12, 0x34}.
                tagMap.put(terminalTag, new byte[]{terminal.high, terminal.low});
                LinkedHashMap<Object, byte[]> targetMap = tags;
                // Captured now because the two field reads below use it as the instance. A null
                // value here makes those instance-field reads fail.
                Object data = transactionData;
                try {
                    Object[] args = new Object[2];
                    args[1] = "start";
                    args[0] = "softposkernel";
                    Object method = ClassResolver.cache.get(-852875163);
                    if (method == null) {
                        int length = 20 - (ViewConfiguration.getWindowTouchSlop() >> 8);
                        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                        method = ((Class) ClassResolver.resolve(length,
                                (char) ((packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1)
                                + 31265), 757 - View.getDefaultSize(0, 0)))
                                .getMethod("Connect", String.class, String.class);
                        ClassResolver.cache.put(-852875163, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable t) {
                    failure = t;
                    break failed;
                }
                LinkedHashMap transactionTags = new LinkedHashMap<>();
                int length = KeyEvent.normalizeMetaState(0) + 23;
                char key = (char) (KeyEvent.normalizeMetaState(0) + 41288);
                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                Object firstTag = ((Class) ClassResolver.resolve(length, key,
                        (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 338)).getField("N").get(null);
                // Reads the instance field "Billing" of transactionData. Its no-arg As method then
                // gives the value stored under the static tag "N".
                Object firstField = ((Class) ClassResolver.resolve(18 - (ViewConfiguration.getTouchSlop() >> 8),
                        (char) View.MeasureSpec.makeMeasureSpec(0, 0),
                        ExpandableListView.getPackedPositionChild(0L) + 559)).getField("Billing").get(data);
                Object firstValue;
                try {
                    Object method = ClassResolver.cache.get(-1085504959);
                    if (method == null) {
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                        method = ((Class) ClassResolver.resolve(20
                                - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1),
                                (char) (1 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1)),
                                (ViewConfiguration.getScrollDefaultDelay() >> 16) + 320)).getMethod("As", null);
                        ClassResolver.cache.put(-1085504959, method);
                    }
                    // Method.invoke wraps an exception thrown inside As in an
                    // InvocationTargetException. The unwrapping code later rethrows its cause.
                    firstValue = ((Method) method).invoke(firstField, null);
                } catch (Throwable t) {
                    failure = t;
                    break failed;
                }
                transactionTags.put(firstTag, firstValue);
                int secondLength = 23 - Color.green(0);
                long secondCpuTime = android.os.Process.getElapsedCpuTime();
                Object secondTag = ((Class) ClassResolver.resolve(secondLength,
                        (char) (41289 - (secondCpuTime < 0L ? -1 : secondCpuTime == 0L ? 0 : 1)),
                        339 - (ViewConfiguration.getLongPressTimeout() >> 16))).getField("location").get(null);
                int fieldLength = KeyEvent.normalizeMetaState(0) + 18;
                float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                // Reads the instance field "Connect" of transactionData. Its no-arg Connect method
                // supplies the value stored under the static tag "location".
                Object secondField = ((Class) ClassResolver.resolve(fieldLength,
                        (char) (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1),
                        (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 557)).getField("Connect")
                        .get(data);
                Object secondValue;
                try {
                    Object method = ClassResolver.cache.get(-856620703);
                    if (method == null) {
                        float scrollFriction = ViewConfiguration.getScrollFriction();
                        method = ((Class) ClassResolver.resolve(17
                                - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1),
                                (char) (63 - (android.os.Process.getThreadPriority(0) + 20 >> 6)),
                                362 - Color.argb(0, 0, 0, 0))).getMethod("Connect", null);
                        ClassResolver.cache.put(-856620703, method);
                    }
                    secondValue = ((Method) method).invoke(secondField, null);
                } catch (Throwable t) {
                    failure = t;
                    break failed;
                }
                transactionTags.put(secondTag, secondValue);
                // The "end" call comes before the merge, so if it fails, neither collected value
                // reaches tags.
                try {
                    Object[] args = new Object[2];
                    args[1] = "end";
                    args[0] = "softposkernel";
                    Object method = ClassResolver.cache.get(-852875163);
                    if (method == null) {
                        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                        int endLength = (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 19;
                        char endKey = (char) (KeyEvent.normalizeMetaState(0) + 31264);
                        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                        method = ((Class) ClassResolver.resolve(endLength, endKey,
                                (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 756))
                                .getMethod("Connect", String.class, String.class);
                        ClassResolver.cache.put(-852875163, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable t) {
                    failure = t;
                    break failed;
                }
                targetMap.putAll(transactionTags);
                // putAll replaces any equal key already present, so a configured tag overrides the
                // terminal pair or a transaction value with the same key.
                tags.putAll(configuredTags);
                Object canTag = ((Class) ClassResolver.resolve(KeyEvent.normalizeMetaState(0) + 23,
                        (char) (TextUtils.indexOf("", "") + 41288),
                        339 - (ViewConfiguration.getMinimumFlingVelocity() >> 16))).getField("can").get(null);
                if (hasTag(canTag)) {
                    tags.put(canTag, getTagValue(canTag));
                }
                Object asTag = ((Class) ClassResolver.resolve(23 - View.getDefaultSize(0, 0),
                        (char) (41288 - Gravity.getAbsoluteGravity(0, 0)), (android.os.Process.myPid() >> 22) + 339))
                        .getField("as").get(null);
                if (hasTag(asTag)) {
                    tags.put(asTag, getTagValue(asTag));
                }
                float maxVolume = AudioTrack.getMaxVolume();
                int businessLength = (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 22;
                char businessKey = (char) (41288 - View.resolveSize(0, 0));
                float minVolume = AudioTrack.getMinVolume();
                Object businessTag = ((Class) ClassResolver.resolve(businessLength, businessKey,
                        (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 339)).getField("business").get(null);
                if (hasTag(businessTag)) {
                    tags.put(businessTag, getTagValue(businessTag));
                }
                try {
                    Object[] args = new Object[2];
                    args[1] = "end";
                    args[0] = "softposkernel";
                    Object method = ClassResolver.cache.get(-852875163);
                    if (method == null) {
                        method = ((Class) ClassResolver.resolve(20 - View.combineMeasuredStates(0, 0),
                                (char) ((byte) KeyEvent.getModifierMetaStateMask() + 31265),
                                (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 757))
                                .getMethod("Connect", String.class, String.class);
                        ClassResolver.cache.put(-852875163, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable t) {
                    failure = t;
                    break failed;
                }
                // The second "end" call above ran just before this return. No other normal exit
                // exists in this method.
                return tags;
            }
            // Reflection wraps exceptions from invoked code, so the cause is rethrown when there
            // is one. A failure with no cause, such as a missing method, is rethrown as is.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            // The compiler treats sneakyThrow as returning RuntimeException, so the method needs
            // no throws clause while still passing checked exceptions through.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Clears only per-transaction state. configuredTags, aidConfigs, cipher, connection, keyIndex,
     * state, sessionTime, enabled and context keep their values. The tags and aidList map objects
     * are cleared rather than replaced, so references handed out earlier see them empty.
     */
    public void reset() {
        tags.clear();
        transactionData = null;
        sessionData = null;
        active = false;
        pending = false;
        flags = null;
        completed = false;
        TagPair terminal = terminalConfig;
        // terminalConfig is zeroed rather than set to null, so collectTags can still read it after
        // a reset.
        terminal.high = 0;
        terminal.low = 0;
        amountData = null;
        settings = null;
        aidList.clear();
        aidListResponse = null;
        aidListRequest = null;
    }

    /**
     * Lookup order has four branches. A key present in tags returns its stored value, decrypted
     * first when it is the can, as or business tag and its length is a multiple of 16. An absent
     * tag e is built from the identifier configuration and cached. Any other absent tag comes from
     * configuredTags and may be null.
     */
    public byte[] getTagValue(Object tag) {
        try {
            Throwable failure;
            failed: {
                try {
                    Object[] args = new Object[2];
                    args[1] = "start";
                    args[0] = "softposkernel";
                    Object method = ClassResolver.cache.get(-852875163);
                    if (method == null) {
                        method = ((Class) ClassResolver.resolve(TextUtils.getOffsetBefore("", 0) + 20,
                                (char) (TextUtils.getCapsMode("", 0, 0) + 31264),
                                (KeyEvent.getMaxKeyCode() >> 16) + 757))
                                .getMethod("Connect", String.class, String.class);
                        ClassResolver.cache.put(-852875163, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable t) {
                    failure = t;
                    break failed;
                }
                // containsKey also counts a key mapped to null, which decides which branch runs
                // below.
                boolean containsKey = tags.containsKey(tag);
                // Used as the parameter types when looking up the As and Dashboard overloads that
                // take byte arrays.
                Class byteArrayClass = byte[].class;
                if (containsKey) {
                    Object canTag = ((Class) ClassResolver.resolve(23 - (ViewConfiguration.getTapTimeout() >> 16),
                            (char) ((ViewConfiguration.getWindowTouchSlop() >> 8) + 41288),
                            TextUtils.lastIndexOf("", '0') + 340)).getField("can").get(null);
                    // Leaving "encrypted" means the tag is one of the three decryptable tags.
                    // Leaving "stored" means its value is returned exactly as stored.
                    stored: {
                        encrypted: {
                            try {
                                Object[] args = {canTag};
                                Object method = ClassResolver.cache.get(1838498694);
                                if (method == null) {
                                    int length = 19 - TextUtils.getCapsMode("", 0, 0);
                                    char key = (char) ((android.os.Process.getThreadPriority(0) + 20 >> 6) + 63206);
                                    float minVolume = AudioTrack.getMinVolume();
                                    method = ((Class) ClassResolver.resolve(length, key,
                                            596 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1)))
                                            .getMethod("equals", Object.class);
                                    ClassResolver.cache.put(1838498694, method);
                                }
                                // Compares through an equals method resolved from a class and
                                // invoked on tag. A match with canTag skips the remaining
                                // comparisons.
                                if ((Boolean) ((Method) method).invoke(tag, args)) {
                                    break encrypted;
                                }
                            } catch (Throwable t) {
                                failure = t;
                                break failed;
                            }
                            Object asTag = ((Class) ClassResolver.resolve(23
                                    - (ViewConfiguration.getTapTimeout() >> 16),
                                    (char) (41288 - (ViewConfiguration.getMaximumFlingVelocity() >> 16)),
                                    (ViewConfiguration.getScrollBarSize() >> 8) + 339)).getField("as").get(null);
                            try {
                                Object[] args = {asTag};
                                Object method = ClassResolver.cache.get(1838498694);
                                if (method == null) {
                                    long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                                    method = ((Class) ClassResolver.resolve((currentThreadTimeMillis < -1L ? -1
                                            : currentThreadTimeMillis == -1L ? 0 : 1) + 18,
                                            (char) (63206 - Gravity.getAbsoluteGravity(0, 0)),
                                            MotionEvent.axisFromString("") + 597)).getMethod("equals", Object.class);
                                    ClassResolver.cache.put(1838498694, method);
                                }
                                if ((Boolean) ((Method) method).invoke(tag, args)) {
                                    break encrypted;
                                }
                            } catch (Throwable t) {
                                failure = t;
                                break failed;
                            }
                            float pointLength = PointF.length(0.0F, 0.0F);
                            Object businessTag = ((Class) ClassResolver.resolve((pointLength > 0.0F ? 1
                                    : pointLength == 0.0F ? 0 : -1) + 23,
                                    (char) ((ViewConfiguration.getFadingEdgeLength() >> 16) + 41288),
                                    (ViewConfiguration.getDoubleTapTimeout() >> 16) + 339)).getField("business")
                                    .get(null);
                            try {
                                Object[] args = {businessTag};
                                Object method = ClassResolver.cache.get(1838498694);
                                if (method == null) {
                                    method = ((Class) ClassResolver.resolve((byte) KeyEvent.getModifierMetaStateMask()
                                            + 20, (char) (63206 - (ViewConfiguration.getFadingEdgeLength() >> 16)),
                                            TextUtils.indexOf("", '0', 0) + 597)).getMethod("equals", Object.class);
                                    ClassResolver.cache.put(1838498694, method);
                                }
                                // Only the business tag is left to test here. Any other tag leaves
                                // through "stored" and gets its raw value.
                                if (!(Boolean) ((Method) method).invoke(tag, args)) {
                                    break stored;
                                }
                            } catch (Throwable t) {
                                failure = t;
                                break failed;
                            }
                        }
                        // Values whose length is a multiple of 16 are decrypted into the shared buffer
                        if (tags.get(tag).length % 16 == 0) {
                            // Decrypts through cipher's As(value, buffer, keyIndex), which returns
                            // the count of bytes written. For a 32-byte stored value with a result
                            // of 20, the first 20 bytes of buffer are copied out.
                            Object decryptor = cipher;
                            byte[] value = tags.get(tag);
                            byte[] output = buffer;
                            int keyIndex = this.keyIndex;
                            int decryptedLength;
                            try {
                                Object[] args = new Object[3];
                                args[2] = keyIndex;
                                args[1] = output;
                                args[0] = value;
                                Object method = ClassResolver.cache.get(1086303860);
                                if (method == null) {
                                    float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                                    method = ((Class) ClassResolver.resolve(22
                                            - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1),
                                            (char) (TextUtils.lastIndexOf("", '0') + 1),
                                            TextUtils.getOffsetBefore("", 0) + 39))
                                            .getMethod("As", byteArrayClass, byteArrayClass, int.class);
                                    ClassResolver.cache.put(1086303860, method);
                                }
                                decryptedLength = (Integer) ((Method) method).invoke(decryptor, args);
                                if (decryptedLength <= 0) {
                                    break stored;
                                }
                            } catch (Throwable t) {
                                failure = t;
                                break failed;
                            }
                            // The copy is sized to the reported length, so bytes past that length
                            // never leave buffer.
                            byte[] result = new byte[decryptedLength];
                            System.arraycopy(buffer, 0, result, 0, decryptedLength);
                            // The whole buffer is zeroed so decrypted bytes do not stay in the
                            // array all instances share.
                            Arrays.fill(buffer, (byte) 0);
                            return result;
                        }
                    }
                    // Reached for ordinary tags, and for the three tags when their length is not a
                    // multiple of 16 (15 bytes, for example) or decryption reported nothing.
                    return tags.get(tag);
                }
                // Only tags absent from tags reach here. The static tag e is the only one built on
                // demand.
                Object eTag = ((Class) ClassResolver.resolve(23 - (ViewConfiguration.getEdgeSlop() >> 16),
                        (char) (Color.blue(0) + 41288), View.resolveSize(0, 0) + 339)).getField("e").get(null);
                derive: {
                    try {
                        Object[] args = {eTag};
                        Object method = ClassResolver.cache.get(1838498694);
                        if (method == null) {
                            method = ((Class) ClassResolver.resolve(19 - KeyEvent.getDeadChar(0, 0),
                                    (char) (TextUtils.getCapsMode("", 0, 0) + 63206),
                                    TextUtils.getTrimmedLength("") + 596)).getMethod("equals", Object.class);
                            ClassResolver.cache.put(1838498694, method);
                        }
                        if ((Boolean) ((Method) method).invoke(tag, args)) {
                            break derive;
                        }
                        // Invoked only on this fallback path. The e path below returns without an
                        // "end" call.
                        Object[] endArgs = new Object[2];
                        endArgs[1] = "end";
                        endArgs[0] = "softposkernel";
                        Object endMethod = ClassResolver.cache.get(-852875163);
                        if (endMethod == null) {
                            endMethod = ((Class) ClassResolver.resolve((ViewConfiguration.getEdgeSlop() >> 16) + 20,
                                    (char) (TextUtils.indexOf("", "", 0) + 31264), 756 - TextUtils.lastIndexOf("", '0')))
                                    .getMethod("Connect", String.class, String.class);
                            ClassResolver.cache.put(-852875163, endMethod);
                        }
                        ((Method) endMethod).invoke(null, endArgs);
                    } catch (Throwable t) {
                        failure = t;
                        break failed;
                    }
                    // Returns null when configuredTags has no such key. hasTag can be checked
                    // first to tell that case apart.
                    return configuredTags.get(tag);
                }
                // Fetches the identifier through a recursive call for tag "a". That tag is none of
                // the three decryptable ones, so its value comes back raw from tags or from
                // configuredTags.
                byte[] aid = getTagValue(((Class) ClassResolver.resolve(22 - TextUtils.lastIndexOf("", '0'),
                        (char) (41288 - Color.red(0)), 339 - KeyEvent.normalizeMetaState(0))).getField("a").get(null));
                Throwable constructFailure;
                constructFailed: {
                    // An identifier must be non-null and 5 to 16 bytes long. Each failing case
                    // throws IllegalArgumentException, and the messages for the length cases
                    // include the actual length.
                    if (aid != null) {
                        if (aid.length >= 5) {
                            if (aid.length <= 16) {
                                // Split the AID into its first five bytes and the remainder
                                byte[] rid = new byte[5];
                                System.arraycopy(aid, 0, rid, 0, 5);
                                // For a 7-byte identifier the remainder is 2 bytes. For a 5-byte
                                // identifier it is an empty array.
                                int pixLength = aid.length - 5;
                                byte[] pix = new byte[pixLength];
                                System.arraycopy(aid, 5, pix, 0, pixLength);
                                Map<String, Object> configs = this.aidConfigs;
                                StringBuilder builder = new StringBuilder();
                                String ridText;
                                try {
                                    Object[] args = {rid};
                                    Object method = ClassResolver.cache.get(-1283664131);
                                    if (method == null) {
                                        method = ((Class) ClassResolver.resolve((ViewConfiguration.getScrollBarSize()
                                                >> 8) + 16, (char) (41505 - Color.red(0)),
                                                (KeyEvent.getMaxKeyCode() >> 16) + 777))
                                                .getMethod("Dashboard", byteArrayClass);
                                        ClassResolver.cache.put(-1283664131, method);
                                    }
                                    // The static Dashboard(byte[]) turns each half into text. The
                                    // two texts are joined to form the lookup key.
                                    ridText = (String) ((Method) method).invoke(null, args);
                                } catch (Throwable t) {
                                    failure = t;
                                    break failed;
                                }
                                StringBuilder ridBuilder = builder.append(ridText);
                                String pixText;
                                try {
                                    Object[] args = {pix};
                                    Object method = ClassResolver.cache.get(-1283664131);
                                    if (method == null) {
                                        int length = ExpandableListView.getPackedPositionGroup(0L) + 16;
                                        char key = (char) (41505 - (KeyEvent.getMaxKeyCode() >> 16));
                                        float minVolume = AudioTrack.getMinVolume();
                                        method = ((Class) ClassResolver.resolve(length, key,
                                                (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 777))
                                                .getMethod("Dashboard", byteArrayClass);
                                        ClassResolver.cache.put(-1283664131, method);
                                    }
                                    pixText = (String) ((Method) method).invoke(null, args);
                                } catch (Throwable t) {
                                    failure = t;
                                    break failed;
                                }
                                // An identifier with no configuration gives a null config.
                                // Invoking the instance method getAppVersionNum on null then
                                // throws a NullPointerException through the failure path.
                                Object config = configs.get(KeyUtil.toKey(ridBuilder.append(pixText).toString()));
                                String version;
                                try {
                                    Object method = ClassResolver.cache.get(-431400473);
                                    if (method == null) {
                                        method = ((Class) ClassResolver.resolve(21
                                                - (ViewConfiguration.getTapTimeout() >> 16),
                                                (char) TextUtils.indexOf("", ""), 197 - TextUtils.indexOf("", '0')))
                                                .getMethod("getAppVersionNum", null);
                                        ClassResolver.cache.put(-431400473, method);
                                    }
                                    version = (String) ((Method) method).invoke(config, null);
                                } catch (Throwable t) {
                                    failure = t;
                                    break failed;
                                }
                                // Only the first four characters are used, and a version shorter
                                // than four characters makes substring throw.
                                String versionPrefix = version.substring(0, 4);
                                byte[] versionBytes;
                                try {
                                    Object[] args = {versionPrefix};
                                    Object method = ClassResolver.cache.get(-783285862);
                                    if (method == null) {
                                        int length = View.resolveSize(0, 0) + 16;
                                        char key = (char) (41505 - ExpandableListView.getPackedPositionType(0L));
                                        float maxVolume = AudioTrack.getMaxVolume();
                                        method = ((Class) ClassResolver.resolve(length, key,
                                                778 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)))
                                                .getMethod("Dashboard", String.class);
                                        ClassResolver.cache.put(-783285862, method);
                                    }
                                    // The static Dashboard(String) overload turns the version
                                    // prefix into bytes.
                                    versionBytes = (byte[]) ((Method) method).invoke(null, args);
                                } catch (Throwable t) {
                                    failure = t;
                                    break failed;
                                }
                                // Caching the result under e means the next lookup finds it in
                                // tags. It is then returned raw, because e is none of the
                                // decryptable tags.
                                putTag(eTag, versionBytes);
                                String versionAgain;
                                try {
                                    Object method = ClassResolver.cache.get(-431400473);
                                    if (method == null) {
                                        method = ((Class) ClassResolver.resolve((ViewConfiguration.getScrollBarSize()
                                                >> 8) + 21, (char) TextUtils.indexOf("", ""),
                                                TextUtils.lastIndexOf("", '0') + 199))
                                                .getMethod("getAppVersionNum", null);
                                        ClassResolver.cache.put(-431400473, method);
                                    }
                                    // The version is read and converted a second time, and this
                                    // second result is what the caller receives.
                                    versionAgain = (String) ((Method) method).invoke(config, null);
                                } catch (Throwable t) {
                                    failure = t;
                                    break failed;
                                }
                                String versionAgainPrefix = versionAgain.substring(0, 4);
                                try {
                                    Object[] args = {versionAgainPrefix};
                                    Object method = ClassResolver.cache.get(-783285862);
                                    if (method == null) {
                                        long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                                        int length = (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1)
                                                + 15;
                                        char key = (char) ((ViewConfiguration.getDoubleTapTimeout() >> 16) + 41505);
                                        float scrollFriction = ViewConfiguration.getScrollFriction();
                                        method = ((Class) ClassResolver.resolve(length, key,
                                                778 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1)))
                                                .getMethod("Dashboard", String.class);
                                        ClassResolver.cache.put(-783285862, method);
                                    }
                                    return (byte[]) ((Method) method).invoke(null, args);
                                } catch (Throwable t) {
                                    failure = t;
                                    break failed;
                                }
                            }
                            String message = "AID length > 16. Length=" + aid.length;
                            Throwable exception;
                            try {
                                Object[] args = {message};
                                // The exception is built through its String constructor by
                                // reflection. If construction fails, that failure is unwrapped and
                                // thrown instead.
                                exception = (Throwable) IllegalArgumentException.class
                                        .getDeclaredConstructor(String.class).newInstance(args);
                            } catch (Throwable t) {
                                constructFailure = t;
                                break constructFailed;
                            }
                            throw exception;
                        }
                        String message = "AID length < 5. Length=" + aid.length;
                        Throwable exception;
                        try {
                            Object[] args = {message};
                            exception = (Throwable) IllegalArgumentException.class
                                    .getDeclaredConstructor(String.class).newInstance(args);
                        } catch (Throwable t) {
                            constructFailure = t;
                            break constructFailed;
                        }
                        throw exception;
                    }
                    Throwable exception;
                    try {
                        Object[] args = {"Argument 'aid' cannot be null"};
                        exception = (Throwable) IllegalArgumentException.class
                                .getDeclaredConstructor(String.class).newInstance(args);
                    } catch (Throwable t) {
                        constructFailure = t;
                        break constructFailed;
                    }
                    throw exception;
                }
                // Same unwrapping as the main failure path, applied to a failed exception
                // construction.
                Throwable cause = constructFailure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw constructFailure;
            }
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Checks whether aid matches a key of aidConfigs. A key matches when it equals aid ignoring
     * case, or when aid contains it case-sensitively. A matching key whose config is not an
     * instance of the resolved class is skipped. The first accepted match decides the result, and
     * HashMap order is unspecified, so with several matching keys it is not fixed which one
     * answers.
     */
    public boolean isAidMatched(String aid) {
        try {
            Throwable failure;
            failed: {
                try {
                    Object[] args = new Object[2];
                    args[1] = "start";
                    args[0] = "softposkernel";
                    Object method = ClassResolver.cache.get(-852875163);
                    if (method == null) {
                        method = ((Class) ClassResolver.resolve(19 - android.os.Process.getGidForName(""),
                                (char) ((ViewConfiguration.getWindowTouchSlop() >> 8) + 31264), Color.green(0) + 757))
                                .getMethod("Connect", String.class, String.class);
                        ClassResolver.cache.put(-852875163, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable t) {
                    failure = t;
                    break failed;
                }
                // An empty aidConfigs skips the loop body, calls "end" and returns false.
                Iterator<String> iterator = aidConfigs.keySet().iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        try {
                            Object[] args = new Object[2];
                            args[1] = "end";
                            args[0] = "softposkernel";
                            Object method = ClassResolver.cache.get(-852875163);
                            if (method == null) {
                                method = ((Class) ClassResolver.resolve(20 - (ViewConfiguration.getTouchSlop() >> 8),
                                        (char) (31264 - View.MeasureSpec.getSize(0)),
                                        757 - (ViewConfiguration.getEdgeSlop() >> 16)))
                                        .getMethod("Connect", String.class, String.class);
                                ClassResolver.cache.put(-852875163, method);
                            }
                            ((Method) method).invoke(null, args);
                            // Reached only after every key has been checked without an accepted
                            // match. The true results and ASI results return without an "end"
                            // call.
                            return false;
                        } catch (Throwable t) {
                            failure = t;
                            // Leaves the while loop, which ends the labelled block and reaches the
                            // unwrapping code.
                            break;
                        }
                    }
                    String configuredAid = iterator.next();
                    // The case-sensitive contains is called on aid, so aid must be non-null. With
                    // key "A1B2" and aid "A1B2C3", contains is true and the key counts as a
                    // partial match.
                    if (!configuredAid.equalsIgnoreCase(aid) && !aid.contains(configuredAid)) {
                        continue;
                    }
                    Object config = aidConfigs.get(configuredAid);
                    if (((Class) ClassResolver.resolve(Color.rgb(0, 0, 0) + 16777237,
                            (char) (ViewConfiguration.getDoubleTapTimeout() >> 16),
                            197 - TextUtils.lastIndexOf("", '0', 0))).isInstance(config)) {
                        Object matchedConfig = aidConfigs.get(configuredAid);
                        if (configuredAid.equalsIgnoreCase(aid)) {
                            // An exact match, ignoring case, returns true whatever the
                            // configuration's ASI value.
                            return true;
                        }
                        // Partial matches are accepted only when the config's ASI value is 1
                        try {
                            Object method = ClassResolver.cache.get(-1025188529);
                            if (method == null) {
                                int length = 21 - (ViewConfiguration.getWindowTouchSlop() >> 8);
                                char key = (char) (TextUtils.indexOf("", '0') + 1);
                                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                                method = ((Class) ClassResolver.resolve(length, key,
                                        (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 197))
                                        .getMethod("getAsi", null);
                                ClassResolver.cache.put(-1025188529, method);
                            }
                            // Returns at once, so a partial match with an ASI other than 1 yields
                            // false without checking the remaining keys.
                            return ((Integer) ((Method) method).invoke(matchedConfig, null)).intValue() == 1;
                        } catch (Throwable t) {
                            failure = t;
                            break;
                        }
                    }
                }
            }
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the live map, so callers' changes affect isAidMatched and getTagValue.
     */
    public Map<String, Object> getAidConfigs() {
        return aidConfigs;
    }

    /**
     * True when either tags or configuredTags has the key, even if it is mapped to null. That
     * result returns without the "end" call.
     */
    public boolean hasTag(Object tag) {
        try {
            Throwable failure;
            failed: {
                try {
                    Object[] args = new Object[2];
                    args[1] = "start";
                    args[0] = "softposkernel";
                    Object method = ClassResolver.cache.get(-852875163);
                    if (method == null) {
                        method = ((Class) ClassResolver.resolve(20 - (ViewConfiguration.getEdgeSlop() >> 16),
                                (char) (31264 - TextUtils.indexOf("", "", 0)),
                                (ViewConfiguration.getPressedStateDuration() >> 16) + 757))
                                .getMethod("Connect", String.class, String.class);
                        ClassResolver.cache.put(-852875163, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable t) {
                    failure = t;
                    break failed;
                }
                // After collectTags the configured keys are also in tags, but this check still
                // finds them in configuredTags before it runs.
                if (tags.containsKey(tag) || configuredTags.containsKey(tag)) {
                    return true;
                }
                try {
                    Object[] args = new Object[2];
                    args[1] = "end";
                    args[0] = "softposkernel";
                    Object method = ClassResolver.cache.get(-852875163);
                    if (method == null) {
                        int length = 20 - (ViewConfiguration.getFadingEdgeLength() >> 16);
                        float maxVolume = AudioTrack.getMaxVolume();
                        method = ((Class) ClassResolver.resolve(length,
                                (char) (31265 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)),
                                Color.green(0) + 757)).getMethod("Connect", String.class, String.class);
                        ClassResolver.cache.put(-852875163, method);
                    }
                    ((Method) method).invoke(null, args);
                    return false;
                } catch (Throwable t) {
                    failure = t;
                }
            }
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public LinkedHashMap<Object, byte[]> getConfiguredTags() {
        return configuredTags;
    }

    /**
     * Returns the stored flag when key is present, otherwise false after the "end" call. A key
     * mapped to a null Boolean makes booleanValue fail.
     */
    public boolean getFlag(int key) {
        try {
            Throwable failure;
            failed: {
                try {
                    Object[] args = new Object[2];
                    args[1] = "start";
                    args[0] = "softposkernel";
                    Object method = ClassResolver.cache.get(-852875163);
                    if (method == null) {
                        method = ((Class) ClassResolver.resolve(20 - (android.os.Process.myTid() >> 22),
                                (char) (TextUtils.indexOf("", "", 0, 0) + 31264), View.resolveSize(0, 0) + 757))
                                .getMethod("Connect", String.class, String.class);
                        ClassResolver.cache.put(-852875163, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable t) {
                    failure = t;
                    break failed;
                }
                if (flags.containsKey(key)) {
                    // The int key is autoboxed to Integer, matching the map's key type.
                    return flags.get(key).booleanValue();
                }
                try {
                    Object[] args = new Object[2];
                    args[1] = "end";
                    args[0] = "softposkernel";
                    Object method = ClassResolver.cache.get(-852875163);
                    if (method == null) {
                        int length = ImageFormat.getBitsPerPixel(0) + 21;
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        float maxVolume = AudioTrack.getMaxVolume();
                        method = ((Class) ClassResolver.resolve(length,
                                (char) (31265 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1)),
                                (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 756))
                                .getMethod("Connect", String.class, String.class);
                        ClassResolver.cache.put(-852875163, method);
                    }
                    ((Method) method).invoke(null, args);
                    return false;
                } catch (Throwable t) {
                    failure = t;
                }
            }
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Nulled by reset, so it reads null until assigned again.
     */
    public Object getSessionData() {
        return sessionData;
    }

    public void setState(Enum state) {
        this.state = state;
    }

    public Enum getState() {
        return state;
    }

    /**
     * Returns the live sorted map that reset clears in place.
     */
    public TreeMap<Integer, List<byte[]>> getAidList() {
        return aidList;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Stores value under tag, replacing any earlier value while keeping the entry's original
     * position. A value of 16, 32 or another multiple of 16 bytes stored under the can, as or
     * business tag is later passed to the cipher by getTagValue.
     */
    public void putTag(Object tag, byte[] value) {
        try {
            Throwable failure;
            failed: {
                try {
                    Object[] args = new Object[2];
                    args[1] = "start";
                    args[0] = "softposkernel";
                    Object method = ClassResolver.cache.get(-852875163);
                    if (method == null) {
                        method = ((Class) ClassResolver.resolve(Color.blue(0) + 20,
                                (char) ((ViewConfiguration.getKeyRepeatDelay() >> 16) + 31264),
                                (ViewConfiguration.getKeyRepeatDelay() >> 16) + 757))
                                .getMethod("Connect", String.class, String.class);
                        ClassResolver.cache.put(-852875163, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable t) {
                    failure = t;
                    break failed;
                }
                tags.put(tag, value);
                try {
                    Object[] args = new Object[2];
                    args[1] = "end";
                    args[0] = "softposkernel";
                    Object method = ClassResolver.cache.get(-852875163);
                    if (method == null) {
                        method = ((Class) ClassResolver.resolve((ViewConfiguration.getPressedStateDuration() >> 16)
                                + 20, (char) (31264 - View.resolveSize(0, 0)),
                                756 - TextUtils.lastIndexOf("", '0', 0, 0)))
                                .getMethod("Connect", String.class, String.class);
                        ClassResolver.cache.put(-852875163, method);
                    }
                    ((Method) method).invoke(null, args);
                    return;
                } catch (Throwable t) {
                    failure = t;
                }
            }
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void setConnection(Object connection) {
        this.connection = connection;
    }

    public void setCipher(Object cipher) {
        this.cipher = cipher;
    }

    /**
     * terminalConfig, configuredTags and aidConfigs start empty and non-null. buffer is static, so
     * this assignment replaces the scratch array for all instances, including the singleton.
     */
    public EmvKernel() {
        terminalConfig = new TagPair();
        configuredTags = new LinkedHashMap<>();
        aidConfigs = new HashMap<>();
        buffer = new byte[100];
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At each call site T is inferred as RuntimeException, and the generic cast is erased at
        // run time. Any throwable, checked or not, is therefore thrown unchanged, and the method
        // never returns normally.
        throw (T) thrown;
    }
}
