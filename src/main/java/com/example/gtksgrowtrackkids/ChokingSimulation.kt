/*
 * Plays five tones 500 ms apart, pauses 600 ms, then plays five of another tone, about 5.6 s in
 * all, blocking the calling thread and checking no stop flag.
 */
package com.example.gtksgrowtrackkids

internal class ChokingSimulation(
    private val activity: MainActivity,
) : () -> Unit {
    override fun invoke() { play() }

    fun play() {
        var i = 1
        while (i < 6) {
            activity.toneGen?.startTone(25, 200)
            Thread.sleep(500L)
            i++
        }
        Thread.sleep(600L)
        i = 1
        while (i < 6) {
            activity.toneGen?.startTone(27, 200)
            Thread.sleep(500L)
            i++
        }
    }
}
