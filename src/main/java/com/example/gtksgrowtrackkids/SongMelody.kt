/*
 * Plays five tones 300 ms apart once, about 1.5 s, blocking the calling thread.
 */
package com.example.gtksgrowtrackkids

internal class SongMelody(
    private val activity: MainActivity,
) : () -> Unit {
    override fun invoke() { play() }

    fun play() {
        val dtmfTones = listOf(1, 3, 5, 6, 5)
        for (tone in dtmfTones) {
            activity.toneGen?.startTone(tone, 200)
            Thread.sleep(300L)
        }
    }
}
