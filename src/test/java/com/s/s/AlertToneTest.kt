/*
 * Plays alerts under Robolectric through a player built by the factories, then checks the PCM that
 * reaches AudioTrack. A listener registered with ShadowAudioTrack copies each written buffer along
 * with its format and keeps each track, and the tests read those lists. A stub AudioManager
 * controls the reported output rate, so both the reported-rate path and the 44100 fallback of
 * ToneGenerator run. Further tests cover the sample layout, track release and the argument checks
 * in generate and merge.
 */
package com.s.s

import android.content.Context
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import org.robolectric.RuntimeEnvironment
import com.stripe.hardware.status.AudioAlertType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAudioTrack
import kotlin.time.Duration.Companion.milliseconds

@RunWith(RobolectricTestRunner::class)
class AlertToneTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Holds a copy of each written buffer with its format, in write order; a test that plays more
     * than once clears it.
     */
    private val written = mutableListOf<Pair<ByteArray, AudioFormat>>()
    private val tracks = mutableListOf<AudioTrack>()
    private val listener = ShadowAudioTrack.OnAudioDataWrittenListener { track: AudioTrack, data: ByteArray, format: AudioFormat ->
        written.add(data.copyOf() to format)
        tracks.add(track)
    }

    /**
     * The listener is registered for each test instance and removed in tearDown, so later tests do
     * not collect into this instance's lists.
     */
    init {
        ShadowAudioTrack.addAudioDataListener(listener)
    }

    @After
    fun tearDown() = ShadowAudioTrack.removeAudioDataListener(listener)

    /** The device's AudioManager, reporting the given output rate. */
    private fun reporting(rate: String?) = object : AudioManager(context) {
        // Only the output sample rate key is replaced, and a null rate models a device that
        // reports no rate.
        override fun getProperty(key: String): String? =
            if (key == PROPERTY_OUTPUT_SAMPLE_RATE) rate else super.getProperty(key)
    }

    /**
     * Wires the stub AudioManager into a generator and the generator into a player through their
     * factories, so played tones use the stub's rate.
     */
    private fun player(audioManager: AudioManager) =
        TonePlayerFactory.create(ToneGeneratorFactory.create { audioManager }).get()

    /** The 16-bit little-endian sample at index i. */
    private fun ByteArray.sample(i: Int) = ((this[2 * i + 1].toInt() shl 8) or (this[2 * i].toInt() and 0xFF)).toShort()

    @Test
    fun successPlays500msAt1500HzAtTheReportedRate() {
        player(reporting("48000")).playAlert(AudioAlertType.SUCCESS)

        val (samples, format) = written.single()
        assertEquals(48000, format.sampleRate)
        assertEquals(AudioFormat.ENCODING_PCM_16BIT, format.encoding)
        assertEquals(AudioFormat.CHANNEL_OUT_MONO, format.channelMask)
        // 500 ms at 48000 Hz is 24000 samples, at two bytes each.
        assertEquals(24000 * 2, samples.size)
        // 1500 Hz at 48 kHz: a quarter period is 8 samples
        assertEquals(Short.MAX_VALUE, samples.sample(8))
        // The period is 32 samples, so sample 8 is the sine peak, reaching Short.MAX_VALUE only at
        // full volume, and sample 16 is the zero crossing.
        assertEquals(0.toShort(), samples.sample(16))
    }

    @Test
    fun alertPlaysToneSilenceToneOf200msAt750HzAnd44100WhenNoRateIsReported() {
        // A missing property and a reported "0" both take the 44100 Hz fallback.
        for (rate in listOf(null, "0")) {
            written.clear()
            player(reporting(rate)).playAlert(AudioAlertType.ALERT)

            val (samples, format) = written.single()
            assertEquals(44100, format.sampleRate)
            // 200 ms at 44100 Hz is 8820 samples, so each of the three parts is 17640 bytes: tone,
            // silence, then the same tone again.
            val part = 8820 * 2
            assertEquals(3 * part, samples.size)
            val tone = samples.copyOfRange(0, part)
            assertEquals(tone.toList(), samples.copyOfRange(2 * part, 3 * part).toList())
            assertEquals(List(part) { 0.toByte() }, samples.copyOfRange(part, 2 * part).toList())
            // 750 Hz at 44.1 kHz: 14.7 samples a quarter period
            assertEquals((Math.sin(2 * Math.PI * 750 * 15 / 44100) * Short.MAX_VALUE).toInt().toShort(), tone.sample(15))
        }
    }

    @Test
    fun eachAlertReleasesTheTrackOfTheOneBefore() {
        // One player plays three alerts, so tracks holds the three tracks in play order. Only the
        // last stays initialized, because each of the first two is released by the alert that
        // follows it.
        val player = player(reporting("48000"))
        player.playAlert(AudioAlertType.SUCCESS)
        player.playAlert(AudioAlertType.ALERT)
        player.playAlert(AudioAlertType.SUCCESS)

        assertEquals(
            listOf(AudioTrack.STATE_UNINITIALIZED, AudioTrack.STATE_UNINITIALIZED, AudioTrack.STATE_INITIALIZED),
            tracks.map { it.state })
    }

    @Test
    fun generateRefusesVolumeOutsideZeroToOneAndMergeRefusesOtherFormats() {
        // Building ToneGenerator directly skips the factories. The 22050 Hz clip differs only in
        // sample rate, so merge must refuse clips whose formats differ.
        val generator = ToneGenerator(reporting("48000"))
        for (volume in listOf(-0.1f, 1.1f, Float.NaN)) {
            assertThrows(IllegalArgumentException::class.java) { generator.generate(10.milliseconds, 440.0, volume) }
        }
        val other = ToneGenerator(reporting("22050")).generate(10.milliseconds, 440.0, 1.0f)
        assertThrows(IllegalArgumentException::class.java) { generator.generate(10.milliseconds, 440.0, 1.0f).merge(other) }
    }
}
