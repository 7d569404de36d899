package com.obreno.radioapp

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.ListView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the app as its launcher would, with Robolectric as the host (README: `mvn test -Dtest=Start`):
 * prints the action bar's title and the station rows that the main list shows, and saves a
 * screenshot to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        // Without useData the Firebase classes read the firebase.data property, falling back to
        // stubs/firebase.json.
        Host.startService()
        val activity = Host.launch(MainActivity::class.java)
        Host.run(Duration.ofSeconds(2))
        println("Title: " + activity.supportActionBar!!.title)
        val list = activity.findViewById<ListView>(R.id.LstViewStations)
        // childCount counts only the rows laid out on screen, not every station in the adapter.
        for (i in 0 until list.childCount) {
            println("Row ${i + 1}: " + list.getChildAt(i).findViewById<TextView>(R.id.TxtViewStationTitle).text)
        }
        val screen = activity.window.decorView
        // Drawing gives real pixels only under the NATIVE graphics mode set on the class.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        val file = File("target/screenshot.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: " + file.absolutePath)
    }
}
