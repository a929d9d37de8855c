/*
 * Plays five tones 500 ms apart, pauses 600 ms, then plays five of another tone, about 5.6 s in
 * all, blocking the calling thread and checking no stop flag.
 */
package com.example.gtksgrowtrackkids

import android.media.ToneGenerator

internal class ChokingSimulation(
    private val activity: MainActivity,
) : () -> Unit {
    override fun invoke() { play() }

    fun play() {
        var i = 1
        while (i < 6) {
            activity.toneGen?.startTone(ToneGenerator.TONE_PROP_ACK, 200)
            Thread.sleep(500L)
            i++
        }
        Thread.sleep(600L)
        i = 1
        while (i < 6) {
            activity.toneGen?.startTone(ToneGenerator.TONE_PROP_PROMPT, 200)
            Thread.sleep(500L)
            i++
        }
    }
}
