/*
 * Robolectric tests of the favourites screen. Each test rewrites the user's FavList in the data
 * file, starts the service and opens the screen from the main menu. They check the rows shown, the
 * player's playlist, the delayed hint for an empty list, removal after the dialog, and the menu.
 */
package com.obreno.radioapp

import android.content.DialogInterface
import android.content.Intent
import android.widget.ListView
import com.google.firebase.firestore.FirebaseFirestore
import com.obreno.radioapp.radioarchive.PlaysArchive
import com.obreno.radioapp.usercustomize.UserFavorites
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UserFavoritesTest {
    private fun open(favourites: String): UserFavorites {
        // The favourites are inserted raw, so callers pass quoted ids separated by commas and an
        // empty string gives an empty array; if the data file lacks this exact text, nothing is
        // replaced.
        Host.useData { it.replace("\"FavList\": [\"quran-cairo\"]", "\"FavList\": [$favourites]") }
        Host.startService()
        return Host.openFromMain(R.id.OpenFavListItem) as UserFavorites
    }

    private fun shownTitles(activity: UserFavorites) = Host.titles(activity.findViewById(R.id.LstViewFavStations))

    @Test
    fun theListShowsTheUsersFavouritesAndPlaysThem() {
        val activity = open("\"songs\", \"quran-cairo\"")
        // Rows follow FavList, songs before quran-cairo, not the data file's station order.
        assertEquals(listOf("إذاعة الأغانى", "إذاعة القرآن الكريم"), shownTitles(activity))
        assertEquals(2, Host.player.currentTimeline.windowCount)
        assertEquals("تم نقل تشغيل الراديو إلى قائمتك المفضلة", ShadowToast.getTextOfLatestToast())

        shadowOf(activity.findViewById<ListView>(R.id.LstViewFavStations)).performItemClick(1)
        assertEquals(1, Host.player.currentWindowIndex)
        assertTrue(Host.player.playWhenReady)
        assertEquals("إذاعة القرآن الكريم", activity.supportActionBar!!.title)
    }

    @Test
    fun aFavouriteWhoseStationIsGoneIsLeftOut() {
        // "gone" names no station, so only one row is left.
        assertEquals(listOf("إذاعة الأغانى"), shownTitles(open("\"gone\", \"songs\"")))
    }

    @Test
    fun withNoFavouritesTheHintComesAfterFiveSeconds() {
        open("")
        // Real time, 5200 ms, just over five seconds, passes before the main looper runs what was
        // posted; Host.run's simulated time would not stand in here.
        Thread.sleep(5200)
        ShadowLooper.idleMainLooper()
        assertEquals(" يرجى الإنتظار قليلاً أو إضافة محطات مفضلة من القائمة الرئيسية أولاً لتظهر لك هنا",
            ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun removingTheCurrentStationTakesItOutOfTheListAfterYes() {
        val activity = open("\"songs\", \"quran-cairo\"")
        val users = FirebaseFirestore.getInstance().collection("Users").document("listener@example.com")
        // Negative keeps; neutral removes the current station, songs in row 0, from Firestore and
        // from the list.
        for (button in listOf(DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL)) {
            shadowOf(activity).clickMenuItem(R.id.RemoveFavListItem)
            Host.answer(button)
        }
        assertEquals(listOf("quran-cairo"), users.get().result!!.get("FavList"))
        assertEquals(listOf("إذاعة القرآن الكريم"), shownTitles(activity))
        assertEquals("تم حذف محطة إذاعة الأغانى من قائمتك المفضلة بنجاح", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theMenuHidesAddExitAndMainAndOpensPlaysShareAndSuggestions() {
        val activity = open("\"songs\"")
        val menu = RoboMenu(activity)
        activity.onCreateOptionsMenu(menu)
        // As in the archive test, RoboMenu exposes visibility, and the clicks return the started
        // intents in order.
        for (item in listOf(R.id.AddToFavListItem, R.id.ItemExit, R.id.MainActivityItem)) {
            assertFalse(menu.findItem(item).isVisible)
        }
        val opened = Host.clickMenu(activity, R.id.ItemPlays, R.id.ItemShare, R.id.SuggestItem)
        assertEquals(PlaysArchive::class.java.name, opened[0].component!!.className)
        assertEquals(Intent.ACTION_SEND, opened[1].action)
        assertEquals(Suggestion::class.java.name, opened[2].component!!.className)
    }
}
