// Stand-in for the synthetic view accessors that the Kotlin Android Extensions compiler plugin made
// for activity_plays_archive.xml; that plugin can't be had with Maven. Each looks its view up by id.
package kotlinx.android.synthetic.main.activity_plays_archive

import android.app.Activity
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.SeekBar
import com.obreno.radioapp.R

/**
 * Unlike the plugin, nothing is cached.
 */
val Activity.PlaysLayout: LinearLayout get() = findViewById(R.id.PlaysLayout)
val Activity.LstViewPlaysArchive: ListView get() = findViewById(R.id.LstViewPlaysArchive)
val Activity.PlaySeekBar: SeekBar get() = findViewById(R.id.PlaySeekBar)
