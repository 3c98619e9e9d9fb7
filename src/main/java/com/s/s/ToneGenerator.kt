package com.s.s

import android.media.AudioFormat
import android.media.AudioManager
import com.prirotix.audio.AudioClip
import javax.inject.Inject
import kotlin.time.Duration

class ToneGenerator @Inject constructor(audioManager: AudioManager) {
    private val sampleRate: Int

    init {
        // A non-numeric property makes parseInt throw NumberFormatException. A reported zero is
        // treated the same as a missing one.
        val property = audioManager.getProperty("android.media.property.OUTPUT_SAMPLE_RATE")
        var reportedRate: Int? = if (property != null) Integer.parseInt(property) else null
        if (reportedRate != null && reportedRate == 0) {
            reportedRate = null
        }
        // fall back to 44.1 kHz when the device reports no usable output rate
        this.sampleRate = reportedRate ?: 44100
    }

    fun generate(duration: Duration, frequencyHz: Double, volume: Float): AudioClip {
        // The negated check also rejects NaN, since every comparison with NaN is false.
        if (!(0.0f <= volume && volume <= 1.0f)) {
            throw IllegalArgumentException("Volume must be between 0 and 1")
        } else {
            // Duration is truncated to whole milliseconds. For example, 250 ms at 48000 Hz gives
            // 12000 samples and 24000 bytes.
            val numSamples = (duration.inWholeMilliseconds * this.sampleRate / 1000.0f).toInt()
            val data = ByteArray(numSamples * 2)
            var index = 0

            // 16-bit little-endian PCM sine samples
            for (i in 0 until numSamples) {
                val sample = (Math.sin(i.toDouble() * 2.0 * Math.PI * (frequencyHz / this.sampleRate.toDouble())) * Short.MAX_VALUE.toDouble() * volume).toInt().toShort()
                data[index++] = (sample.toInt() and 255).toByte()
                // The sign-extended sample masked with 0xFF00 leaves only the high byte.
                data[index++] = ((sample.toInt() and 0xff00) ushr 8).toByte()
            }

            return AudioClip(
                AudioFormat.Builder()
                    .setSampleRate(this.sampleRate)
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                    .build(),
                duration, data
            )
        }
    }
}
