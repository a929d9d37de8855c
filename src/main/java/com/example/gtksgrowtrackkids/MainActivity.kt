/*
 * The app's one screen: database stats, the growth form with its WHO weight-for-age z-score and
 * history, parenting videos by age group, children's songs, lullabies and the choking alarm drill.
 * Every sound runs on its own background thread, since the players block with Thread.sleep.
 */
package com.example.gtksgrowtrackkids

import android.app.Activity
import android.content.Intent
import android.media.AudioManager
import android.media.ToneGenerator
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * One ToneGenerator is shared by the song, lullaby and choking threads through this activity. It
 * is created in onCreate and released in onDestroy, after the lullaby thread has been stopped.
 */
class MainActivity : Activity() {

    /**
     * Public and nullable so that onDestroy can set it to null after release. The sound tasks
     * receive only the activity and reach the generator from there.
     */
    var toneGen: ToneGenerator? = null

    // Read by the lullaby thread before each tone, so a stop takes effect there.
    @Volatile
    var isLullabyPlaying = false

    /**
     * Holds at most one lullaby thread, because startLullaby stops and joins the previous thread
     * before storing a new one.
     */
    private var lullabyThread: Thread? = null
    /**
     * Assigned in onCreate before anything reads it, so no other method may run before onCreate.
     */
    private lateinit var db: GTKSPediatricDatabase

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        db = GTKSPediatricDatabase(this)
        toneGen = ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME)
        // The stats are read once, so rows saved later do not change this text.
        requireViewById<TextView>(R.id.tvStats).text = db.getDatabaseStats()
        showHistory()
        requireViewById<Button>(R.id.btnSave).setOnClickListener { saveGrowth() }

        val spinner = requireViewById<Spinner>(R.id.spAgeGroup)
        spinner.adapter = ArrayAdapter.createFromResource(this, R.array.age_groups, android.R.layout.simple_spinner_item)
        // Spinner selection drives showVideos. Android also reports the initial selection after
        // layout, so the list fills without a tap.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                showVideos(parent.getItemAtPosition(position).toString())
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }

        val llSongs = requireViewById<LinearLayout>(R.id.llSongs)
        val tvLyrics = requireViewById<TextView>(R.id.tvLyrics)
        // Each song gets one tappable row. Every tap starts a new SongMelody thread, so quick taps
        // can play melodies on top of each other.
        for (song in db.getAllSongs()) {
            llSongs.addView(TextView(this).apply {
                text = getString(R.string.song_item, song.title, song.composer)
                setOnClickListener {
                    tvLyrics.text = song.lyrics
                    // The qualified this is needed because a plain this inside apply means the
                    // TextView.
                    Thread(SongMelody(this@MainActivity)).start()
                }
            })
        }

        // Each button's tag names the lullaby type. A button with no tag makes the cast throw.
        for (id in listOf(R.id.btnBrahms, R.id.btnTwinkle, R.id.btnRain, R.id.btnWhiteNoise, R.id.btnHeartbeat)) {
            requireViewById<Button>(id).setOnClickListener { startLullaby(it.tag as String) }
        }
        requireViewById<Button>(R.id.btnStop).setOnClickListener { stopLullaby() }
        requireViewById<Button>(R.id.btnChoking).setOnClickListener { Thread(ChokingSimulation(this)).start() }
    }

    private fun saveGrowth() {
        // Returns null for empty or non-numeric text, and that null is caught by the check below.
        fun number(id: Int) = requireViewById<EditText>(id).text.toString().toDoubleOrNull()
        val age = number(R.id.etAge)
        val bb = number(R.id.etWeight)
        val tb = number(R.id.etHeight)
        val lk = number(R.id.etHead)
        val tvResult = requireViewById<TextView>(R.id.tvResult)
        // All four numbers are required, even though only age and weight feed the z-score.
        if (age == null || bb == null || tb == null || lk == null) {
            tvResult.text = getString(R.string.msg_invalid_input)
            return
        }
        val sex = if (requireViewById<RadioButton>(R.id.rbGirl).isChecked) 2 else 1
        // The age is rounded to whole months, so 9.6 looks up month 10. The lookup yields null
        // when the table has no row, as for 30 months.
        val lms = db.getWhoLms(sex, age.roundToInt())
        if (lms == null) {
            tvResult.text = getString(R.string.msg_no_who)
            return
        }
        val (l, m, s) = lms
        // LMS formula: a weight equal to the median m gives 0 over anything, so the z-score is 0.
        val zScore = ((bb / m).pow(l) - 1) / (l * s)
        // The bands are below −3, from −3 up to but not including −2, −2 through 2 inclusive, and
        // above 2. For example, −2.05 falls in GIZI KURANG and exactly 2 counts as normal.
        val status = when {
            zScore < -3 -> "GIZI BURUK"
            zScore < -2 -> "GIZI KURANG"
            zScore <= 2 -> "GIZI BAIK / NORMAL"
            else -> "GIZI LEBIH"
        }
        // The record is stored before the history is redrawn, so the new row appears straight
        // away.
        db.addGrowthRecord(age, bb, tb, lk, zScore, status)
        tvResult.text = getString(R.string.growth_result, zScore, status)
        showHistory()
    }

    private fun showHistory() {
        // Rows are shown in the order the database returns them. No rows gives empty text.
        requireViewById<TextView>(R.id.tvHistory).text = db.getAllGrowthRecords().joinToString("\n") {
            getString(R.string.growth_item, it.dateRecorded, it.ageMonths, it.weightKg, it.heightCm, it.headCircCm, it.zScore, it.status)
        }
    }

    private fun showVideos(filter: String) {
        val llVideos = requireViewById<LinearLayout>(R.id.llVideos)
        // Clearing first keeps a group change from adding to the previous list.
        llVideos.removeAllViews()
        for (video in db.getVideos(filter)) {
            llVideos.addView(TextView(this).apply {
                text = getString(R.string.video_item, video.title, video.speaker, video.ageGroup, video.duration)
                setOnClickListener {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=${video.youtubeId}")))
                }
            })
        }
    }

    private fun startLullaby(type: String) {
        // Stopping first keeps only one lullaby thread alive at a time.
        stopLullaby()
        // The flag is set before start, so the new thread sees true at its first check.
        isLullabyPlaying = true
        lullabyThread = Thread(LullabyTask(type, this)).apply { start() }
    }

    // The interrupt cuts the current sleep short, so the old thread has ended when this returns.
    private fun stopLullaby() {
        isLullabyPlaying = false
        // join blocks the UI thread until the old lullaby thread exits.
        lullabyThread?.run {
            interrupt()
            join()
        }
        lullabyThread = null
    }

    override fun onDestroy() {
        // The lullaby is stopped before release so its thread cannot reach a released generator.
        stopLullaby()
        toneGen?.release()
        toneGen = null
        super.onDestroy()
    }
}
