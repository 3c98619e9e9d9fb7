package com.s.s;

import android.media.AudioFormat;
import android.media.AudioManager;

import javax.inject.Inject;

import kotlin.time.Duration;

public final class ToneGenerator {
    private final int sampleRate;

    @Inject
    public ToneGenerator(AudioManager audioManager) {
        super();

        // A non-numeric property makes parseInt throw NumberFormatException. A reported zero is
        // treated the same as a missing one.
        String property = audioManager.getProperty("android.media.property.OUTPUT_SAMPLE_RATE");
        Integer valueOf = property != null ? Integer.parseInt(property) : null;
        if (valueOf != null && valueOf.intValue() == 0) {
            valueOf = null;
        }
        // fall back to 44.1 kHz when the device reports no usable output rate
        this.sampleRate = valueOf != null ? valueOf.intValue() : 44100;
    }

    public final Tone generate(long duration, double frequencyHz, float volume) {
        // The negated check also rejects NaN, since every comparison with NaN is false.
        if (!(0.0F <= volume && volume <= 1.0F)) {
            throw new IllegalArgumentException(("Volume must be between 0 and 1").toString());
        } else {
            // Duration is truncated to whole milliseconds. For example, 250 ms at 48000 Hz gives
            // 12000 samples and 24000 bytes.
            int numSamples = (int)(Duration.getInWholeMilliseconds_impl(duration) * this.sampleRate / (float)1000);
            byte[] data = new byte[numSamples * 2];
            int index = 0;

            // 16-bit little-endian PCM sine samples
            for(int i = 0; i < numSamples; ++i) {
                short sample = (short)((int)(Math.sin((double)i * (double)2 * Math.PI * (frequencyHz / (double)this.sampleRate)) * (double)Short.MAX_VALUE * volume));
                data[index++] = (byte)(sample & 255);
                // The sign-extended sample masked with 0xFF00 leaves only the high byte.
                data[index++] = (byte)((sample & '\uff00') >>> 8);
            }

            return new Tone(
                    (new AudioFormat.Builder())
                            .setSampleRate(this.sampleRate)
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                            .build(),
                    duration, data, null
            );
        }
    }
}
