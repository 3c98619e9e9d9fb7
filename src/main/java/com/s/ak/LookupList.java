package com.s.ak;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.s.l.AesBlock;
import com.s.cipher.CharDecoderState;
import com.s.reflect.ClassResolver;
import com.visa.vac.tc.emvconverter.Utils;
import java.lang.reflect.Method;
import java.util.ArrayList;

public final class LookupList extends ArrayList<String> {
    private static final byte[] keyBytes = null;
    private static final int baseValue;
    private static int slotA;
    private static int slotB;
    private static int initialIndex;
    private static int initialStep;
    private static long xorKey;
    private static int[] keyWords;

    static {
        baseValue = 0;
        slotB = 1;
        initialize();
        initialIndex = 0;
        initialStep = 1;
        // initialize() runs after slotB is set to 1 but before the assignments below, so inside it
        // initialIndex, initialStep and xorKey are still 0 and keyWords is still null.
        xorKey = 2196741084443468818L;
        // 16 round keys followed by two output whitening words
        keyWords = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    }

    // Fills the hidden table, which by the owner's rule is not decoded here.
    private static void initialize() {
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public LookupList() {
        // Only the first entry has its leading zero trimmed. Insertion order fixes which value
        // sits at each index from 0 to 3.
        add(Utils.trimLeadingZero(Utils.shortToString((short) 170)));
        add(Utils.shortToString((short) -8447));
        add(Utils.shortToString((short) -8446));
        add(Utils.shortToString((short) -8445));
    }

    // Decodes each char through reflectively resolved helpers; resolved methods are cached by id.
    private static void decodeChars(String input, int seed, Object[] out) {
        try {
            // slotA and slotB step each other and are reduced mod 128, so they stay in 0..127
            // while they remain non-negative. For example, slotA 100 gives t 143, so slotB becomes
            // 15.
            int t = slotA + 43;
            int t1 = t % 128;
            slotB = t1;
            Object source;
            if (input != null) {
                t1 += 19;
                slotA = t1 % 128;
                source = input.toCharArray();
            } else {
                // A null input stays null here, and cipher.length below then throws
                // NullPointerException. The outer catch hands that to rethrow.
                source = input;
            }
            char[] cipher = (char[]) source;
            CharDecoderState state = new CharDecoderState();
            state.key = seed;
            int length = cipher.length;
            long[] data = new long[length];
            state.index = 0;
            Throwable failure;
            while (true) {
                if (state.index >= cipher.length) {
                    char[] out_chars = new char[length];
                    state.index = 0;
                    while (true) {
                        if (state.index >= cipher.length) {
                            String value = new String(out_chars);
                            int plus = slotB + 47;
                            slotA = plus % 128;
                            out[0] = value;
                            return;
                        }
                        // The cast keeps only the low 16 bits of each stored long.
                        out_chars[state.index] = (char) (int) data[state.index];
                        try {
                            Object[] args = new Object[2];
                            args[1] = state;
                            args[0] = state;
                            // This id is shared with the lookup in the first pass. Whichever site
                            // resolves first fills the cache, so both sites must resolve the same
                            // "u" method.
                            Object advance = ClassResolver.methodCache.get(1522753658);
                            if (advance == null) {
                                advance = ((Class) ClassResolver.resolveClass(View.MeasureSpec.makeMeasureSpec(0, 0) + 21,
                                        (char) KeyEvent.keyCodeFromString(""), TextUtils.indexOf("", "") + 28561))
                                        .getMethod("u", Object.class, Object.class);
                                ClassResolver.methodCache.put(1522753658, advance);
                            }
                            ((Method) advance).invoke(null, args);
                        } catch (Throwable ex) {
                            failure = ex;
                            break;
                        }
                    }
                    break;
                }
                // The index is read before the advance call, so the result goes into the slot of
                // the char just transformed, whatever that call does to state.index.
                int prev = state.index;
                char c = cipher[state.index];
                long obf;
                try {
                    Object[] args = new Object[3];
                    args[2] = state;
                    args[1] = state;
                    args[0] = (int) c;
                    Object transform = ClassResolver.methodCache.get(-601407474);
                    if (transform == null) {
                        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                        float scrollFriction = ViewConfiguration.getScrollFriction();
                        transform = ((Class) ClassResolver.resolveClass(32
                                - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1),
                                (char) ((scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) - 1),
                                (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 21857))
                                .getMethod("y", int.class, Object.class, Object.class);
                        ClassResolver.methodCache.put(-601407474, transform);
                    }
                    obf = (Long) ((Method) transform).invoke(null, args);
                } catch (Throwable ex) {
                    failure = ex;
                    break;
                }
                // Both constants are XORed in on every char. Only the low 16 bits of the result
                // survive the cast in the second pass.
                data[prev] = obf ^ (xorKey ^ 0x165c3d183814f47cL);
                try {
                    Object[] args = new Object[2];
                    args[1] = state;
                    args[0] = state;
                    Object advance = ClassResolver.methodCache.get(1522753658);
                    if (advance == null) {
                        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                        advance = ((Class) ClassResolver.resolveClass(21
                                - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1),
                                (char) Color.blue(0), (android.os.Process.myTid() >> 22) + 28561))
                                .getMethod("u", Object.class, Object.class);
                        ClassResolver.methodCache.put(1522753658, advance);
                    }
                    ((Method) advance).invoke(null, args);
                    continue;
                } catch (Throwable ex) {
                    failure = ex;
                }
                break;
            }
            // Every path that leaves the loops without returning has set failure first. The cause
            // is unwrapped so that an InvocationTargetException from Method.invoke surfaces the
            // exception thrown inside the invoked method.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Feistel-style block decryption over pairs of ints, using the unmasked key words.
    private static void decryptBlocks(int[] cipher, int count, Object[] out) {
        try {
            AesBlock aes = new AesBlock();
            char[] raw = new char[4];
            // Each int of cipher yields two chars. count must not exceed cipher.length * 2, or the
            // String constructor throws IndexOutOfBoundsException.
            char[] plain = new char[cipher.length * 2];
            int[] rk_in = keyWords;
            Throwable failure;
            // Any reflective failure breaks out of this block and falls through to the rethrow
            // below.
            keys: {
                if (rk_in != null) {
                    int l3 = rk_in.length;
                    int[] kw = new int[l3];
                    int s = 0;
                    while (s < l3) {
                        int plus = slotB + 93;
                        slotA = plus % 128;
                        int orig = rk_in[s];
                        int unmasked;
                        try {
                            Object[] args = {orig};
                            Object unmask = ClassResolver.methodCache.get(1545689767);
                            if (unmask == null) {
                                int nameLength = 22 - Color.alpha(0);
                                char nameKey = (char) (TextUtils.indexOf("", '0') + 35360);
                                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                                unmask = ((Class) ClassResolver.resolveClass(nameLength, nameKey,
                                        22504 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1)))
                                        .getMethod("q", int.class);
                                ClassResolver.methodCache.put(1545689767, unmask);
                            }
                            unmasked = (Integer) ((Method) unmask).invoke(null, args);
                        } catch (Throwable ex) {
                            failure = ex;
                            break keys;
                        }
                        kw[s] = unmasked;
                        s++;
                        int plus2 = slotA + 115;
                        slotB = plus2 % 128;
                    }
                    rk_in = kw;
                }
                // rk takes its length from the unmasked copy and its contents from the second
                // unmasked copy. The rounds read rk[0] through rk[17], so keyWords needs at least
                // 18 entries.
                int l5 = rk_in.length;
                int[] rk = new int[l5];
                int[] kw_r = keyWords;
                if (kw_r != null) {
                    int l6 = kw_r.length;
                    int[] kw_g = new int[l6];
                    for (int s = 0; s < l6; s++) {
                        int orig = kw_r[s];
                        int unmasked;
                        try {
                            Object[] args = {orig};
                            Object unmask = ClassResolver.methodCache.get(1545689767);
                            if (unmask == null) {
                                unmask = ((Class) ClassResolver.resolveClass((KeyEvent.getMaxKeyCode() >> 16) + 22,
                                        (char) ((byte) KeyEvent.getModifierMetaStateMask() + 35360),
                                        View.MeasureSpec.getSize(0) + 22503)).getMethod("q", int.class);
                                ClassResolver.methodCache.put(1545689767, unmask);
                            }
                            unmasked = (Integer) ((Method) unmask).invoke(null, args);
                        } catch (Throwable ex) {
                            failure = ex;
                            break keys;
                        }
                        kw_g[s] = unmasked;
                    }
                    kw_r = kw_g;
                }
                System.arraycopy(kw_r, 0, rk, 0, l5);
                aes.position = 0;
                rounds: while (true) {
                    // Each block consumes cipher[position] and cipher[position + 1], so cipher
                    // must have even length. The writes into plain at position * 2 through
                    // position * 2 + 3 only tile without overlap if position grows by two per
                    // block.
                    if (aes.position < cipher.length) {
                        int plus = slotB + 3;
                        slotA = plus % 128;
                        // Each word is split into unsigned 16-bit halves and rejoined, which
                        // rebuilds it exactly. For example, 0x12345678 becomes 0x1234 and 0x5678,
                        // and (0x1234 << 16) + 0x5678 gives 0x12345678 again. Sign extension from
                        // >> is dropped by the char cast.
                        raw[0] = (char) (cipher[aes.position] >> 16);
                        raw[1] = (char) cipher[aes.position];
                        raw[2] = (char) (cipher[aes.position + 1] >> 16);
                        raw[3] = (char) cipher[aes.position + 1];
                        aes.left = (raw[0] << 16) + raw[1];
                        aes.right = (raw[2] << 16) + raw[3];
                        AesBlock.reverse(rk);
                        int r = 0;
                        // Each round XORs in rk[r], mixes through the reflective call, and then
                        // swaps halves.
                        while (r < 16) {
                            aes.left ^= rk[r];
                            int e = AesBlock.transformWord(aes.left);
                            int mixed;
                            try {
                                Object[] args = new Object[4];
                                args[3] = aes;
                                args[2] = aes;
                                args[1] = e;
                                args[0] = aes;
                                Object round = ClassResolver.methodCache.get(1218542734);
                                if (round == null) {
                                    round = ((Class) ClassResolver.resolveClass((ViewConfiguration.getWindowTouchSlop()
                                            >> 8) + 19, (char) TextUtils.indexOf("", "", 0, 0),
                                            android.os.Process.getGidForName("") + 22629))
                                            .getMethod("s", Object.class, int.class, Object.class, Object.class);
                                    ClassResolver.methodCache.put(1218542734, round);
                                }
                                mixed = (Integer) ((Method) round).invoke(null, args);
                            } catch (Throwable ex) {
                                failure = ex;
                                break rounds;
                            }
                            aes.left = aes.right;
                            aes.right = mixed;
                            r++;
                            int plus2 = slotB + 59;
                            slotA = plus2 % 128;
                        }
                        // This swap cancels the swap made by the last round, before the two
                        // trailing words are XORed in.
                        int tmp = aes.left;
                        aes.left = aes.right;
                        aes.right = tmp;
                        aes.right ^= rk[16];
                        aes.left ^= rk[17];
                        int finalLeft = aes.left;
                        int finalRight = aes.right;
                        // The char cast keeps the low 16 bits, so >>> and >> give the same halves
                        // here.
                        raw[0] = (char) (aes.left >>> 16);
                        raw[1] = (char) aes.left;
                        raw[2] = (char) (aes.right >>> 16);
                        raw[3] = (char) aes.right;
                        // reverse receives the same rk before and after each block.
                        AesBlock.reverse(rk);
                        plain[aes.position * 2] = raw[0];
                        plain[(aes.position * 2) + 1] = raw[1];
                        plain[(aes.position * 2) + 2] = raw[2];
                        plain[(aes.position * 2) + 3] = raw[3];
                        try {
                            Object[] args = new Object[2];
                            args[1] = aes;
                            args[0] = aes;
                            // The cached "x" method is looked up under its own id, separate from
                            // the ids used for the round and unmask methods.
                            Object next = ClassResolver.methodCache.get(-295257033);
                            if (next == null) {
                                int nameLength = 22 - Color.blue(0);
                                char nameKey = (char) (TextUtils.lastIndexOf("", '0', 0) + 64270);
                                long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                next = ((Class) ClassResolver.resolveClass(nameLength, nameKey,
                                        299 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)))
                                        .getMethod("x", Object.class, Object.class);
                                ClassResolver.methodCache.put(-295257033, next);
                            }
                            ((Method) next).invoke(null, args);
                            continue;
                        } catch (Throwable ex) {
                            failure = ex;
                            break;
                        }
                    }
                    out[0] = new String(plain, 0, count);
                    return;
                }
            }
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
}
