package com.obreno.radioapp

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.SeekBar
import com.google.android.gms.ads.AdView
import com.obreno.radioapp.radioarchive.PlaysArchive
import com.obreno.radioapp.usercustomize.UserFavorites
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlaysArchiveTest {
    private lateinit var activity: PlaysArchive

    @Before
    fun open() {
        Host.useData(playable = true)
        Host.startService()
        activity = Host.openFromMain(R.id.ItemPlays) as PlaysArchive
    }

    @Test
    fun theArchiveListsThePlaysWithTheTheaterIconAndBecomesThePlaylist() {
        val list = activity.findViewById<ListView>(R.id.LstViewPlaysArchive)
        assertEquals(listOf("سكة السلامة", "الناس اللى فى التالت"), Host.titles(list))
        val rows = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
        Host.run(Duration.ofMillis(200))
        assertTrue(rows.all { it.findViewById<ImageView>(R.id.ImgViewStationIcon).drawable is BitmapDrawable })
        assertEquals(2, Host.player.currentTimeline.windowCount)
        assertEquals("تم نقل تشغيل الراديو إلى قائمة المسرحيات", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun tappingAPlayPlaysItAndTheSeekBarFollowsAndSeeksThePlayer() {
        // The host's audio output takes a stream at once, so the last play is played: the player
        // stays on it when its stream ends.
        shadowOf(activity.findViewById<ListView>(R.id.LstViewPlaysArchive)).performItemClick(1)
        assertEquals("مسرحية الناس اللى فى التالت", activity.supportActionBar!!.title)
        Host.run(Duration.ofSeconds(1))
        assertEquals(1, Host.player.currentWindowIndex)
        assertTrue(Host.player.playWhenReady)

        val seekBar = activity.findViewById<SeekBar>(R.id.PlaySeekBar)
        assertEquals(10_000, seekBar.max)
        Host.run(Duration.ofSeconds(10))
        assertEquals(Host.player.currentPosition.toInt(), seekBar.progress)
        seekBar.progress = 4_000
        assertEquals(4_000, Host.player.currentPosition)
    }

    @Test
    fun theBannerIsRequestedUnderTheList() {
        val layout = activity.findViewById<LinearLayout>(R.id.PlaysLayout)
        val banner = layout.getChildAt(layout.childCount - 1) as AdView
        assertEquals(activity.getString(R.string.Banner), banner.adUnitId)
        assertTrue(banner.isLoading)
    }

    @Test
    fun backSaysHowToReturnToTheMainList() {
        activity.onBackPressed()
        assertEquals("للعودة إلى القائمة الرئيسية للراديو يرجى إختيار القائمة الرئيسية من القائمة بأعلى.",
            ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theMenuHidesWhatTheArchiveHidesAndOpensFavouritesShareAndSuggestions() {
        val menu = RoboMenu(activity)
        activity.onCreateOptionsMenu(menu)
        for (item in listOf(R.id.MainActivityItem, R.id.ItemPlays, R.id.RemoveFavListItem, R.id.AddToFavListItem, R.id.ItemExit)) {
            assertFalse(menu.findItem(item).isVisible)
        }
        val opened = Host.clickMenu(activity, R.id.OpenFavListItem, R.id.ItemShare, R.id.SuggestItem)
        assertEquals(UserFavorites::class.java.name, opened[0].component!!.className)
        assertEquals(Intent.ACTION_SEND, opened[1].action)
        assertEquals(Suggestion::class.java.name, opened[2].component!!.className)
    }
}
