package com.obreno.radioapp

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import com.google.android.exoplayer2.SimpleExoPlayer
import com.obreno.radioapp.playerServicePckg.RadioPlayerService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

/**
 * The host's part, which Android does and Robolectric leaves out: creating RadioPlayerService and
 * serving its binder to bindService, and building the activity that a recorded intent names.
 */
object Host {
    lateinit var service: RadioPlayerService

    /**
     * Read by reflection from the service's private field, so it needs startService to have run
     * first.
     */
    val player get() = RadioPlayerService::class.java.getDeclaredField("player")
        .apply { isAccessible = true }.get(service) as SimpleExoPlayer

    /**
     * Points the Firestore and Auth stand-ins at a fresh copy of stubs/firebase.json, changed by [edit];
     * with [playable], every stream is a WAV file that the player can open here.
     */
    fun useData(playable: Boolean = false, edit: (String) -> String = { it }) {
        var data = edit(File("stubs/firebase.json").readText())
        // Every localhost URL, up to its closing quote, becomes the URI of one generated WAV file,
        // so all streams share the same ten seconds.
        if (playable) data = data.replace(Regex("http://localhost/[^\"]*"), wav().toURI().toString())
        // A new temporary file on each call keeps one test's edits from reaching the next; the
        // Firebase classes read its path from the firebase.data property.
        val file = File.createTempFile("firebase", ".json").apply { deleteOnExit() }
        file.writeText(data)
        System.setProperty("firebase.data", file.path)
    }

    /** Ten seconds of silence, 8 kHz mono 16-bit. */
    private fun wav(): File {
        val samples = 80_000
        // RIFF size is 36 plus the data size. Byte rate is 8000 Hz × 2 bytes = 16000, block align
        // is 2, and data is 80,000 × 2 = 160,000 bytes, which is 10 s at 8 kHz.
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + 2 * samples).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(2 * samples)
        return File.createTempFile("play", ".wav").apply {
            deleteOnExit()
            writeBytes(header.array() + ByteArray(2 * samples))
        }
    }

    fun startService() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, RadioPlayerService::class.java)
        service = Robolectric.buildService(RadioPlayerService::class.java, intent).create().startCommand(0, 1).get()
        // bindService then hands out this same instance's binder, so tests inspect the service
        // that the activity talks to.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, RadioPlayerService::class.java), service.onBind(intent))
    }

    fun <T : Activity> launch(activityClass: Class<T>, intent: Intent? = null): T {
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
        // Two seconds lets the work that the activity posts at startup run before the caller looks
        // at it.
        run(Duration.ofSeconds(2))
        return activity
    }

    /** Opens a screen from the main screen's menu, as a user would. */
    fun openFromMain(menuItem: Int): Activity {
        shadowOf(launch(MainActivity::class.java)).clickMenuItem(menuItem)
        return launchStarted()
    }

    /** Builds the activity that the app last asked to start. */
    fun launchStarted(): Activity {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // Fails when nothing was started or the intent names no explicit component.
        return launch(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    /** Clicks each menu item and returns what each asked to start. */
    fun clickMenu(activity: Activity, vararg items: Int): List<Intent> = items.map {
        shadowOf(activity).clickMenuItem(it)
        // nextStartedActivity consumes the intent; an item that starts nothing gives null.
        shadowOf(activity).nextStartedActivity
    }

    /** Presses a button of the dialog last shown and lets what it started run. */
    fun answer(button: Int) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
        run(Duration.ofMillis(200))
    }

    /** The station titles that a list's rows show. */
    fun titles(list: ListView): List<String> = (0 until list.adapter.count).map {
        list.adapter.getView(it, null, list).findViewById<TextView>(R.id.TxtViewStationTitle).text.toString()
    }

    /** Lets the main looper run for the given time, with the app's worker threads in step. */
    fun run(time: Duration) {
        var left = time.toMillis()
        while (left > 0) {
            // The real sleep lets worker threads advance while the looper clock moves at most 100
            // ms a step: 250 ms gives steps of 100, 100 and 50. A zero time skips the loop.
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(left, 100)))
            left -= 100
        }
        // Runs what workers posted during the last step without moving the clock.
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
