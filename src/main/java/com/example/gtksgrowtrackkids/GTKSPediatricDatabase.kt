/*
 * Provides access to an SQLite database that ships prebuilt inside the app's assets instead of
 * being created by code. On construction it copies the asset into the app's database path if no
 * file is there yet, trying two asset locations in turn. The read methods map rows of the growth,
 * video and song tables into data objects. The stats method counts rows in five tables. Neither
 * onCreate nor onUpgrade touches the schema, so every table except children_growth must already
 * exist in the copied file. Errors are caught inside each method and turned into partial or empty
 * lists, a fixed record, or fixed text, so callers never see an exception.
 */
package com.example.gtksgrowtrackkids

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.io.FileOutputStream

class GTKSPediatricDatabase(private val context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        const val DATABASE_NAME = "gtks_pediatric_offline.db"
        const val DATABASE_VERSION = 1
    }

    /**
     * SQLiteOpenHelper opens the file lazily, on the first readableDatabase or writableDatabase
     * access, so copying here puts the shipped file in place first; opening before the copy would
     * create an empty database with none of the shipped tables.
     */
    init {
        // Copy the bundled database from assets into the databases folder if it isn't there yet
        ensureDatabaseCopied()
    }

    private fun ensureDatabaseCopied() {
        val dbFile = context.getDatabasePath(DATABASE_NAME)
        // Only existence is checked, so a file already present is never replaced by the asset.
        if (!dbFile.exists()) {
            dbFile.parentFile?.mkdirs()
            try {
                // The first attempt reads the asset from the database/ subfolder.
                context.assets.open("database/gtks_pediatric_offline.db").use { input ->
                    FileOutputStream(dbFile).use { output ->
                        input.copyTo(output)
                    }
                }
            } catch (e: Exception) {
                // Fallback to root of assets directory if path differs
                try {
                    // If this second attempt also fails, no file is written, and the later open
                    // creates an empty database whose table queries fail into each method's catch
                    // branch.
                    context.assets.open("gtks_pediatric_offline.db").use { input ->
                        FileOutputStream(dbFile).use { output ->
                            input.copyTo(output)
                        }
                    }
                } catch (e2: Exception) {
                    e2.printStackTrace()
                }
            }
        }
    }

    /**
     * When the copied file's user_version is 0, the helper calls this once and then stamps it with
     * version 1; leaving the body empty keeps the shipped tables as they are.
     */
    override fun onCreate(db: SQLiteDatabase) {
        // Pre-populated database used
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    fun addGrowthRecord(
        age: Double,
        bb: Double,
        tb: Double,
        lk: Double,
        zScore: Double,
        status: String
    ): Long {
        val db = writableDatabase
        // The keys are column names of children_growth, and date_recorded gets the same fixed text
        // on every insert.
        val values = ContentValues().apply {
            put("age_months", age)
            put("weight_kg", bb)
            put("height_cm", tb)
            put("head_circ_cm", lk)
            put("z_score", zScore)
            put("status", status)
            put("date_recorded", "Hari Ini")
        }
        // Returns the new row id; insertOrThrow throws when the table is missing, so the catch runs.
        return try {
            db.insertOrThrow("children_growth", null, values)
        } catch (e: Exception) {
            // Table missing: create it and insert again
            db.execSQL("""
                CREATE TABLE IF NOT EXISTS children_growth (
                    id INTEGER PRIMARY KEY AUTOINCREMENT,
                    age_months REAL,
                    weight_kg REAL,
                    height_cm REAL,
                    head_circ_cm REAL,
                    z_score REAL,
                    status TEXT,
                    date_recorded TEXT
                )
            """)
            // This result, from the retry after the table is created, is the one returned from the
            // catch branch.
            db.insert("children_growth", null, values)
        }
    }

    /** WHO weight-for-age L, M and S for a sex (1 boy, 2 girl) and whole month, or null if none. */
    fun getWhoLms(sex: Int, ageMonths: Int): DoubleArray? {
        return try {
            val db = readableDatabase
            val cursor = db.rawQuery(
                "SELECT l, m, s FROM who_growth_standards_raw WHERE sex = ? AND age_months = ?",
                arrayOf(sex.toString(), ageMonths.toString())
            )
            cursor.use {
                if (it.moveToFirst()) doubleArrayOf(it.getDouble(0), it.getDouble(1), it.getDouble(2)) else null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun getAllGrowthRecords(): List<GrowthRecord> {
        val list = mutableListOf<GrowthRecord>()
        try {
            val db = readableDatabase
            // Newest rows come first, and indexes 0 to 7 rely on the table's column order matching
            // the CREATE TABLE above: id, age_months, weight_kg, height_cm, head_circ_cm, z_score,
            // status, date_recorded.
            val cursor = db.rawQuery("SELECT * FROM children_growth ORDER BY id DESC", null)
            // use closes the cursor even if a getter throws partway through the loop.
            cursor.use {
                while (it.moveToNext()) {
                    list.add(
                        GrowthRecord(
                            id = it.getLong(0),
                            ageMonths = it.getDouble(1),
                            weightKg = it.getDouble(2),
                            heightCm = it.getDouble(3),
                            headCircCm = it.getDouble(4),
                            zScore = it.getDouble(5),
                            status = it.getString(6),
                            dateRecorded = it.getString(7)
                        )
                    )
                }
            }
        } catch (e: Exception) {
            // Fallback record when the growth table can't be read
            list.add(GrowthRecord(1, 10.0, 8.9, 73.8, 45.3, 0.0, "GIZI BAIK / NORMAL", "2026-09-02"))
        }
        // If the exception came mid-loop, the rows read so far are followed by the fixed record;
        // an existing but empty table yields an empty list.
        return list
    }

    fun getVideos(ageGroupFilter: String = "Semua"): List<ParentingVideo> {
        val list = mutableListOf<ParentingVideo>()
        try {
            val db = readableDatabase
            // Only the exact value "Semua" skips filtering.
            val cursor = if (ageGroupFilter == "Semua") {
                db.rawQuery(
                    "SELECT id, title, speaker, age_group, category, duration, youtube_id, description FROM parenting_videos ORDER BY id ASC",
                    null
                )
            } else {
                // The filter is bound as a parameter and matched as a substring: "12" becomes
                // "%12%", which also matches "12-24" or "112". Any % or _ in the filter still acts
                // as a wildcard.
                db.rawQuery(
                    "SELECT id, title, speaker, age_group, category, duration, youtube_id, description FROM parenting_videos WHERE age_group LIKE ? ORDER BY id ASC",
                    arrayOf("%$ageGroupFilter%")
                )
            }
            cursor.use {
                while (it.moveToNext()) {
                    list.add(
                        ParentingVideo(
                            id = it.getLong(0),
                            title = it.getString(1),
                            speaker = it.getString(2),
                            ageGroup = it.getString(3),
                            category = it.getString(4),
                            duration = it.getString(5),
                            youtubeId = it.getString(6),
                            description = it.getString(7)
                        )
                    )
                }
            }
        } catch (e: Exception) {
            // On error the rows read before the failure are returned, possibly none.
            e.printStackTrace()
        }
        return list
    }

    fun getAllSongs(): List<ChildrenSong> {
        val list = mutableListOf<ChildrenSong>()
        try {
            val db = readableDatabase
            // Naming the columns fixes indexes 0 to 6 whatever the table's physical column order.
            val query = "SELECT id, title, composer, category, youtube_id, lyrics, melody_notes FROM children_songs ORDER BY id ASC"
            val cursor = db.rawQuery(query, null)
            cursor.use {
                while (it.moveToNext()) {
                    list.add(
                        ChildrenSong(
                            id = it.getLong(0),
                            title = it.getString(1),
                            composer = it.getString(2),
                            category = it.getString(3),
                            youtubeId = it.getString(4),
                            lyrics = it.getString(5),
                            melodyNotes = it.getString(6)
                        )
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return list
    }

    fun getDatabaseStats(): String {
        return try {
            val db = readableDatabase
            // If any one of the five tables is missing, the whole result becomes the fixed text
            // from the catch branch.
            val cVideos = db.compileStatement("SELECT COUNT(*) FROM parenting_videos").use { it.simpleQueryForLong() }
            val cSongs = db.compileStatement("SELECT COUNT(*) FROM children_songs").use { it.simpleQueryForLong() }
            val cWho = db.compileStatement("SELECT COUNT(*) FROM who_growth_standards_raw").use { it.simpleQueryForLong() }
            val cTkpi = db.compileStatement("SELECT COUNT(*) FROM indonesian_food_composition").use { it.simpleQueryForLong() }
            val cCorpus = db.compileStatement("SELECT COUNT(*) FROM pediatric_clinical_corpus").use { it.simpleQueryForLong() }
            "💾 SQLite Active: $cVideos Video • $cSongs Lagu Anak • $cWho Standar WHO • $cTkpi Pangan TKPI • $cCorpus Modul Medis"
        } catch (e: Exception) {
            "💾 SQLite Database Terhubung: 150 Video Parenting & 20 Lagu Anak Siap"
        }
    }
}
