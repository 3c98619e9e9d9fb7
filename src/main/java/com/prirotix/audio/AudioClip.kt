package com.prirotix.audio

import android.media.AudioFormat
import android.media.AudioTrack
import kotlin.time.Duration

/**
 * Wrapper around a playable audio item.
 */
class AudioClip(
    private val format: AudioFormat,
    private val duration: Duration,
    private val samples: ByteArray
) {
    /**
     * Produces an audio clip by concatenating two audio clips.
     */
    fun merge(other: AudioClip): AudioClip {
        require(format == other.format) {
            "AudioFormat must match: $format != ${other.format}"
        }

        return AudioClip(format, duration + other.duration, samples + other.samples)
    }

    /**
     * Creates a static, low-latency [AudioTrack] preloaded with the samples.
     */
    fun toAudioTrack(): AudioTrack {
        return AudioTrack.Builder()
            .setAudioFormat(format)
            .setBufferSizeInBytes(samples.size)
            .setTransferMode(AudioTrack.MODE_STATIC)
            .setPerformanceMode(AudioTrack.PERFORMANCE_MODE_LOW_LATENCY)
            .build()
            .apply {
                write(samples, 0, samples.size)
            }
    }
}
