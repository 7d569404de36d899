/*
 * Robolectric tests of the plays archive screen. Before each test, the data is made playable, the
 * service started, and the archive opened from the main screen's menu through Host.openFromMain,
 * which clicks the item and builds the activity that was started. Tests check the archive's rows
 * and icons, that it becomes the player's playlist, that the seek bar and player follow each
 * other, that its tick runnable is removed, and its banner, back key and menu.
 */
package com.obreno.radioapp

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.SeekBar
import com.google.android.exoplayer2.Player
import com.google.android.gms.ads.AdView
import com.obreno.radioapp.radioarchive.PlaysArchive
import com.obreno.radioapp.usercustomize.UserFavorites
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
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
        // Rows are built first and checked after 200 ms, so icons set asynchronously have time to
        // arrive.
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
        // The title is checked before any Host.run, so it is set within the tap itself.
        assertEquals("مسرحية الناس اللى فى التالت", activity.supportActionBar!!.title)
        Host.run(Duration.ofSeconds(1))
        assertEquals(1, Host.player.currentWindowIndex)
        assertTrue(Host.player.playWhenReady)

        val seekBar = activity.findViewById<SeekBar>(R.id.PlaySeekBar)
        // The WAV holds 80,000 samples at 8 kHz, ten seconds, so a max of 10,000 is the play's
        // length in milliseconds.
        assertEquals(10_000, seekBar.max)
        var seeks = 0
        // Counts only seeks; the bar following playback must not seek the player.
        Host.player.addListener(object : Player.EventListener {
            override fun onPositionDiscontinuity(reason: Int) {
                if (reason == Player.DISCONTINUITY_REASON_SEEK) seeks++
            }
        })
        Host.run(Duration.ofSeconds(10))
        assertEquals(Host.player.currentPosition.toInt(), seekBar.progress)
        assertEquals(0, seeks)
        // The minus key steps the bar down, a change from the user, which must seek the player to
        // exactly the new progress, giving one seek.
        seekBar.onKeyDown(KeyEvent.KEYCODE_MINUS, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MINUS))
        assertEquals(seekBar.progress.toLong(), Host.player.currentPosition)
        assertEquals(1, seeks)
    }

    @Test
    fun leavingTheArchiveAndStoppingTheServiceEndTheirPolls() {
        // A second archive driven by its controller, so its lifecycle can be stepped through to
        // destroy.
        val archive = Robolectric.buildActivity(PlaysArchive::class.java).setup()
        Host.run(Duration.ofSeconds(1))
        val list = archive.get().findViewById<ListView>(R.id.LstViewPlaysArchive)
        shadowOf(list).performItemClick(0)
        val firstTick = archive.get().playsTickRunnable
        shadowOf(list).performItemClick(1)
        // A new tap must remove the previous tap's tick from the handler rather than add a second
        // one.
        assertFalse(archive.get().playsHandler.hasCallbacks(firstTick))
        Host.run(Duration.ofSeconds(1))

        archive.pause().stop()
        Host.service.onDestroy() // as when the paused player's notification is dismissed
        Host.run(Duration.ofSeconds(10))
        archive.destroy()
        assertFalse(archive.get().playsHandler.hasCallbacks(archive.get().playsTickRunnable))
    }

    @Test
    fun theBannerIsRequestedUnderTheList() {
        val layout = activity.findViewById<LinearLayout>(R.id.PlaysLayout)
        // The banner is the layout's last child.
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
        // RoboMenu lets onCreateOptionsMenu inflate into a menu whose visibility can be read; the
        // clicks then return the three started intents in order.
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
