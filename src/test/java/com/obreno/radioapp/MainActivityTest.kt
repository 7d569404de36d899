package com.obreno.radioapp

import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun start() = Host.startService()

    @Test
    fun launchShowsTheStationsOfTheDataFileInOrder() {
        val activity = Host.launch(MainActivity::class.java)
        val list = activity.findViewById<ListView>(R.id.LstViewStations)
        val titles = (0 until list.adapter.count).map {
            list.adapter.getView(it, null, list).findViewById<TextView>(R.id.TxtViewStationTitle).text.toString()
        }
        assertEquals(listOf("نايل إف إم", "إذاعة القرآن الكريم", "البرنامج العام", "إذاعة الأغانى"), titles)
    }
}
