/*
 * Records three seconds of a generated stereo sine wave through AudioCapture from a
 * ShadowAudioRecord source, encodes it with LameEncode (shadowed by ShadowLameEncode), and decodes
 * the MP3 back to WAV to check its length. The record permission is granted before
 * MicroPhoneHelper starts, and its block initialises LameEncode before capture.start. The test
 * waits for the source to run dry, stops the capture and closes the encoder, and only then
 * decodes.
 */
package com.ralravo.project.tx_audio

import android.app.Activity
import android.media.AudioFormat
import android.media.MediaRecorder
import android.os.Looper
import de.sciss.jump3r.Main
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord
import java.io.File
import javax.sound.sampled.AudioSystem
import kotlin.math.sin

/** 3 s of stereo samples from the microphone at 44.1 kHz, as the editors record -> an MP3 that decodes to 3 s. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowLameEncode::class], instrumentedPackages = ["com.ralravo.project.tx_audio"])
class AudioCaptureTest {
    @After
    fun tearDown() = ShadowAudioRecord.clearSource()

    @Test
    fun recordingEncodesToMp3OfTheRecordedLength() {
        // 3 s × 44100 frames × 2 channels = 264,600 shorts in all.
        val total = 3 * 44100 * 2
        var given = 0
        var reads = 0
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(data: ShortArray, offset: Int, size: Int, blocking: Boolean): Int {
                reads++
                val n = minOf(size, total - given)
                // (given + i) / 2 is integer division, so both channels of a frame get the same
                // value; the amplitude of 8000 is what the reported levels are later required to
                // exceed 3000 against.
                for (i in 0 until n) data[offset + i] = (8000 * sin((given + i) / 2 * 0.05)).toInt().toShort()
                given += n
                return n
            }
        })
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        shadowOf(activity.application).grantPermissions("android.permission.RECORD_AUDIO")
        val mp3 = File(activity.filesDir, "note.mp3")
        val capture = AudioCapture(activity)
        var stoppedAt = -1L
        val levels = ArrayList<Int>()
        MicroPhoneHelper(activity, activity, 103) {
            LameEncode.init(44100, 2, 44100, 128)
            capture.setFilePath(mp3.path)
            capture.setCaptureListener(object : AudioCapture.AudioCaptureListener {
                override fun onCaptureListener(audioLength: Long, decibelData: Int) { levels.add(decibelData) }
                override fun onCaptureStop(path: String, audioLength: Long) { if (audioLength > 0) stoppedAt = audioLength }
            })
            capture.start(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT)
        }.startMicroPhone()

        var waited = 0
        // Up to 500 rounds of 20 ms, about 10 s, idling the main looper each round so anything
        // posted to the main thread runs.
        while (given < total && waited++ < 500) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val after = reads
        // Waits for one more read after the source is spent, so the capture thread has taken the
        // last samples before stop is called.
        while (reads == after) Thread.sleep(5)
        shadowOf(Looper.getMainLooper()).idle()
        capture.stop()
        LameEncode.close()

        assertTrue(stoppedAt > 0)
        assertTrue(levels.isNotEmpty() && levels.all { it > 3000 })
        val wav = File(activity.filesDir, "note.wav")
        Main().run(arrayOf("--decode", mp3.path, wav.path))
        val stream = AudioSystem.getAudioInputStream(wav)
        assertEquals(3.0, stream.frameLength / stream.format.frameRate.toDouble(), 0.1)
    }
}
