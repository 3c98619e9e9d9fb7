/*
 * Plays short alert tones: both clips are built once at construction, and each call turns the
 * chosen one into a new static AudioTrack and starts it, keeping only that latest track.
 */
package com.prirotix.audio

import android.media.AudioTrack
import com.s.s.AudioAlertPlayer
import com.s.s.ToneGenerator
import com.stripe.hardware.status.AudioAlertType
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.time.Duration.Companion.milliseconds

@Singleton
class AudioTrackAlertPlayer @Inject constructor(builder: ToneGenerator) : AudioAlertPlayer {
    private val successClip = builder.generate(500.milliseconds, 1500.0, 1.0f)

    // Tone, silence, tone
    private val alertClip = builder.generate(200.milliseconds, 750.0, 1.0f)
        .merge(builder.generate(200.milliseconds, 0.0, 0.0f))
        .merge(builder.generate(200.milliseconds, 750.0, 1.0f))

    // The track of the last alert, released when the next one plays
    private var lastTrack: AudioTrack? = null

    /**
     * Play the [AudioAlertType] on device.
     */
    override fun playAlert(type: AudioAlertType) {
        // Release stops and frees the prior track, cutting off any alert still sounding, before a
        // new track is created.
        lastTrack?.release()
        lastTrack = when (type) {
            AudioAlertType.SUCCESS -> successClip
            AudioAlertType.ALERT -> alertClip
        }
            .toAudioTrack()
            .apply { play() }
    }

    companion object {
        private val simpleName = AudioTrackAlertPlayer::class.simpleName
    }
}
