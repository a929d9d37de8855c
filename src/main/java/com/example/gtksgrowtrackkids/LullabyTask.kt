/*
 * Plays a named sound pattern on the activity's tone generator, looping until the activity's
 * playing flag is no longer true. Thread.sleep blocks the calling thread between tones, so play
 * must not run on a thread that has to stay responsive. invoke only calls play, so the object can
 * be used as a plain function value.
 */
package com.example.gtksgrowtrackkids

import android.media.ToneGenerator

internal class LullabyTask(
    private val type: String,
    private val activity: MainActivity,
) : () -> Unit {
    override fun invoke() { play() }

    /**
     * An unknown type matches no branch and returns at once. Any exception, such as an interrupt
     * during a sleep, is printed and ends playback.
     */
    fun play() {
        try {
            when (type) {
                "brahms" -> {
                    val dtmfTones = listOf(3, 3, 5, 3, 3, 5, 3, 5, 8, 7, 6, 6, 5)
                    // The flag is rechecked before each cycle and before each
                    // tone, so a stop takes effect within one 600 ms step; a full cycle is 13 ×
                    // 600 ms plus 1000 ms, about 8.8 s.
                    while (activity.isLullabyPlaying) {
                        for (tone in dtmfTones) {
                            if (!activity.isLullabyPlaying) break
                            // If toneGen is null the safe call skips the tone but the sleeps still
                            // run, so timing and flag checks carry on.
                            activity.toneGen?.startTone(tone, 450)
                            Thread.sleep(600L)
                        }
                        Thread.sleep(1000L)
                    }
                }
                "twinkle" -> {
                    val dtmfTones = listOf(1, 1, 5, 5, 6, 6, 5)
                    // Seven tones at 550 ms plus a 1200 ms rest give a cycle of about 5.05 s.
                    while (activity.isLullabyPlaying) {
                        for (tone in dtmfTones) {
                            if (!activity.isLullabyPlaying) break
                            activity.toneGen?.startTone(tone, 400)
                            Thread.sleep(550L)
                        }
                        Thread.sleep(1200L)
                    }
                }
                // Rain and white noise share the same repeated tone
                "rain", "whitenoise" -> {
                    while (activity.isLullabyPlaying) {
                        // A 400 ms tone repeats every 450 ms with no longer rest.
                        activity.toneGen?.startTone(ToneGenerator.TONE_CDMA_KEYPAD_VOLUME_KEY_LITE, 400)
                        Thread.sleep(450L)
                    }
                }
                "heartbeat" -> {
                    // Two short tones 200 ms apart, then a 700 ms gap, give one beat every 900 ms.
                    while (activity.isLullabyPlaying) {
                        activity.toneGen?.startTone(ToneGenerator.TONE_PROP_BEEP, 100)
                        Thread.sleep(200L)
                        activity.toneGen?.startTone(ToneGenerator.TONE_PROP_BEEP2, 120)
                        Thread.sleep(700L)
                    }
                }
            }
        } catch (e: Exception) { e.printStackTrace() }
    }
}
