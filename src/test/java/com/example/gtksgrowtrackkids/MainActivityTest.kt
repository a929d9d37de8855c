/*
 * Runs each job of MainActivity in Robolectric, on the shipped database and the tone generator's
 * shadow, which records every tone played.
 */
package com.example.gtksgrowtrackkids

import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToneGenerator

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * setup() runs the activity through create, start and resume, so onCreate's views and
     * listeners exist before any test body runs.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()

    private fun text(id: Int) = activity.requireViewById<TextView>(id).text.toString()

    /**
     * Buttons and radio buttons are TextView subclasses, so one helper clicks all of them.
     */
    private fun click(id: Int) = activity.requireViewById<TextView>(id).performClick()

    /**
     * Height and head are fixed, because only age and weight change the z-score.
     */
    private fun save(age: String, weight: String, girl: Boolean = false) {
        activity.requireViewById<EditText>(R.id.etAge).setText(age)
        activity.requireViewById<EditText>(R.id.etWeight).setText(weight)
        activity.requireViewById<EditText>(R.id.etHeight).setText("72")
        activity.requireViewById<EditText>(R.id.etHead).setText("45")
        click(if (girl) R.id.rbGirl else R.id.rbBoy)
        click(R.id.btnSave)
    }

    /**
     * The played tones are recorded statically across threads, and reset() clears them.
     */
    private fun tones() = ShadowToneGenerator.getPlayedTones().map { it.type() }

    /**
     * Polls every 20 ms until the condition holds or the deadline passes. The final assert makes a
     * timeout fail the test.
     */
    private fun waitFor(seconds: Int, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(condition())
    }

    /**
     * Counts live threads with a LullabyTask frame in their stack. Zero right after stop shows
     * that join waited for the thread.
     */
    private fun lullabyThreads() =
        Thread.getAllStackTraces().keys.count { t -> t.stackTrace.any { it.className.contains("LullabyTask") } }

    @Test
    fun startShowsCountsOfShippedDatabase() {
        assertEquals("💾 SQLite Active: 6 Video • 3 Lagu Anak • 50 Standar WHO • 4 Pangan TKPI • 2 Modul Medis", text(R.id.tvStats))
    }

    @Test
    fun savedMeasurementsHeadHistoryNewestFirst() {
        // An age of 9.6 rounds to month 10. The second save shows up first in the history.
        save("9.6", "8.0")
        save("12", "7.0", girl = true)
        assertEquals("Z-score BB/U: -2.05 • GIZI KURANG", text(R.id.tvResult))
        assertEquals(
            "Hari Ini • 12 bln • BB 7.0 kg • TB 72.0 cm • LK 45.0 cm • Z -2.05 • GIZI KURANG\n" +
                "Hari Ini • 10 bln • BB 8.0 kg • TB 72.0 cm • LK 45.0 cm • Z -1.24 • GIZI BAIK / NORMAL",
            text(R.id.tvHistory)
        )
    }

    @Test
    fun statusFollowsZScoreBounds() {
        // At age 0, 2.0 kg and 4.5 kg land in the two outer bands.
        save("0", "2.0")
        assertEquals("Z-score BB/U: -3.23 • GIZI BURUK", text(R.id.tvResult))
        save("0", "4.5")
        assertEquals("Z-score BB/U: 2.14 • GIZI LEBIH", text(R.id.tvResult))
    }

    @Test
    fun invalidInputShowsMessageAndSavesNothing() {
        val history = text(R.id.tvHistory)
        // Covers empty weight, non-numeric weight, and month 30 with no WHO row. None of them may
        // add history.
        save("10", "")
        assertEquals(activity.getString(R.string.msg_invalid_input), text(R.id.tvResult))
        save("10", "abc")
        assertEquals(activity.getString(R.string.msg_invalid_input), text(R.id.tvResult))
        save("30", "12")
        assertEquals(activity.getString(R.string.msg_no_who), text(R.id.tvResult))
        assertEquals(history, text(R.id.tvHistory))
    }

    @Test
    fun videosFollowAgeGroupAndOpenLink() {
        // Idling the main looper delivers the spinner's initial selection, which fills the list.
        shadowOf(Looper.getMainLooper()).idle()
        val videos = activity.requireViewById<LinearLayout>(R.id.llVideos)
        assertEquals(6, videos.childCount)
        // Position 2 narrows the list to two videos.
        activity.requireViewById<Spinner>(R.id.spAgeGroup).setSelection(2)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, videos.childCount)
        assertTrue((videos.getChildAt(0) as TextView).text.startsWith("Memulai MPASI Pertama"))
        videos.getChildAt(0).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://www.youtube.com/watch?v=gtksVid0003", intent.dataString)
    }

    @Test
    fun songTapShowsLyricsAndPlaysMelody() {
        activity.requireViewById<LinearLayout>(R.id.llSongs).getChildAt(1).performClick()
        assertEquals("Balonku ada lima, rupa-rupa warnanya", text(R.id.tvLyrics))
        waitFor(5) { tones() == listOf(1, 3, 5, 6, 5) }
    }

    @Test
    fun lullabyPlaysUntilStopAndNewStartReplacesOld() {
        // Maps each button to the first tone its lullaby type plays.
        val firstTones = mapOf(R.id.btnBrahms to 3, R.id.btnTwinkle to 1, R.id.btnRain to 89, R.id.btnWhiteNoise to 89, R.id.btnHeartbeat to 24)
        for ((button, tone) in firstTones) {
            ShadowToneGenerator.reset()
            click(button)
            assertTrue(activity.isLullabyPlaying)
            waitFor(3) { tone in tones() }
            // Exactly one thread after each click shows that the earlier lullaby was replaced, not
            // joined by a second one.
            assertEquals(1, lullabyThreads())
        }
        click(R.id.btnStop)
        assertFalse(activity.isLullabyPlaying)
        assertEquals(0, lullabyThreads())
        val played = tones().size
        // The one-second wait checks that no tone is played after the stop.
        Thread.sleep(1000)
        assertEquals(played, tones().size)

        click(R.id.btnRain)
        // Destroying while rain plays must end its thread and clear the generator.
        controller.destroy()
        assertEquals(0, lullabyThreads())
        assertNull(activity.toneGen)
    }

    @Test
    fun chokingDrillPlaysTwoRunsOfTones() {
        click(R.id.btnChoking)
        // The choking drill plays five tones of type 25, then five of type 27.
        waitFor(8) { tones().size == 10 }
        assertEquals(List(5) { 25 } + List(5) { 27 }, tones())
    }
}
