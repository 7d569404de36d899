package com.obreno.radioapp

import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import android.widget.ImageButton
import android.widget.ListView
import com.codemybrainsout.ratingdialog.RatingDialog
import com.google.firebase.firestore.FirebaseFirestore
import com.obreno.radioapp.playerServicePckg.RadioPlayerService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedMessageQueue
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Titles in the data file's order; tests compare rows against this list and index it by row,
     * so titles[3] is the fourth row.
     */
    private val titles = listOf("نايل إف إم", "إذاعة القرآن الكريم", "البرنامج العام", "إذاعة الأغانى")

    private fun launch(playable: Boolean = false, edit: (String) -> String = { it }): MainActivity {
        Host.useData(playable, edit)
        Host.startService()
        return Host.launch(MainActivity::class.java)
    }

    /**
     * Host.titles builds each row through the adapter, so rows off screen count too.
     */
    private fun shownTitles(activity: MainActivity) = Host.titles(activity.findViewById(R.id.LstViewStations))

    private fun favourites() = FirebaseFirestore.getInstance().collection("Users")
        .document("listener@example.com").get().result!!

    @Test
    fun launchShowsTheStationsOfTheDataFileInOrder() {
        assertEquals(titles, shownTitles(launch()))
    }

    @Test
    fun tappingAStationPlaysItInTheForegroundUntilItsNotificationIsDismissed() {
        // The host's audio output takes a stream at once, so the last station is played: the
        // player stays on it when its stream ends.
        val activity = launch(playable = true)
        shadowOf(activity.findViewById<ListView>(R.id.LstViewStations)).performItemClick(3)
        // 300 ms lets the player prepare the WAV and start before its state is read.
        Host.run(Duration.ofMillis(300))

        assertEquals(3, Host.player.currentWindowIndex)
        assertTrue(Host.player.playWhenReady)
        assertEquals(titles[3], activity.supportActionBar!!.title)
        // The extras keys are the values of Notification.EXTRA_TITLE and EXTRA_TEXT.
        val notification = shadowOf(Host.service).lastForegroundNotification
        assertEquals(titles[3], notification.extras.getCharSequence("android.title").toString())
        assertEquals("أغانى الزمن الجميل", notification.extras.getCharSequence("android.text").toString())
        assertNotNull(notification.getLargeIcon())
        assertEquals(MainActivity::class.java.name,
            shadowOf(notification.contentIntent).savedIntent.component!!.className)

        // Sends the delete intent as dismissing the notification would; 100 ms then lets the
        // service handle it before stopSelf is checked.
        notification.deleteIntent.send()
        Host.run(Duration.ofMillis(100))
        assertTrue(shadowOf(Host.service).isStoppedBySelf)
    }

    @Test
    fun tappingAStationOfflinePausesAndSaysSo() {
        val activity = launch()
        // The network is cleared only after launch, so loading sees a connection and only the tap
        // sees none.
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
        shadowOf(activity.findViewById<ListView>(R.id.LstViewStations)).performItemClick(1)

        // Read with no Host.run, so the pause and the toast must both happen within the click
        // itself.
        assertFalse(Host.player.playWhenReady)
        assertEquals("أنت غير متصل بالأنترنت. يرجى الإتصال أولاً لتتمكن من الإستماع", ShadowToast.getTextOfLatestToast())
    }

    private fun withoutStations() {
        // DOT_MATCHES_ALL lets the lazy .*? span lines, so the match ends at the first newline,
        // four spaces and "}," after the key; the data file must lay that object out this way or
        // nothing is removed.
        Host.useData { it.replace(Regex("\"EgyptRadioStations\": \\{.*?\\n    \\},", RegexOption.DOT_MATCHES_ALL), "") }
        Host.startService()
    }

    @Test
    fun playingBeforeTheStationsHaveLoadedAsksToWait() {
        withoutStations()
        // Called on the service directly, with no activity launched.
        Host.service.playStation(0)
        assertEquals("يرجى الإنتظار حتى تحميل المحطة", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun whileTheStationsLoadTheServicePollsOnce() {
        withoutStations()
        Host.launch(MainActivity::class.java)
        // Twenty simulated seconds in 100 ms steps; fewer than twenty messages may be left
        // pending, which holds for a poll that reschedules itself once but fails if scheduled work
        // piles up.
        Host.run(Duration.ofSeconds(20))
        assertTrue(Shadow.extract<ShadowPausedMessageQueue>(Looper.getMainLooper().queue).internalGetSize() < 20)
    }

    @Test
    fun searchSuggestsSortedTitlesFiltersByThePickAndClears() {
        val activity = launch()
        val search = activity.findViewById<AutoCompleteTextView>(R.id.AutoCompleteStation)
        // Suggestions come out sorted, while the list keeps the data file's order.
        assertEquals(titles.sorted(), (0 until search.adapter.count).map { search.adapter.getItem(it).toString() })

        search.requestFocus()
        search.setText("القرآن")
        // Each run lets the filter, which works off the main thread, post its results before the
        // next step.
        Host.run(Duration.ofMillis(200))
        search.showDropDown()
        Host.run(Duration.ofMillis(200))
        search.listSelection = 0
        Host.run(Duration.ofMillis(200))
        // Selection 0 then completion picks the first suggestion; only titles[1] contains the
        // typed text, so the list narrows to it.
        search.performCompletion()
        assertEquals(listOf(titles[1]), shownTitles(activity))

        activity.findViewById<ImageButton>(R.id.BtnClearAutoText).performClick()
        assertEquals("", search.text.toString())
        assertEquals(titles, shownTitles(activity))

        // Clearing typed text that was never picked must also leave all four rows.
        search.setText("نا")
        activity.findViewById<ImageButton>(R.id.BtnClearAutoText).performClick()
        assertEquals("", search.text.toString())
        assertEquals(titles, shownTitles(activity))
    }

    @Test
    fun aTapOutsideTheFocusedSearchFieldClearsItsFocusAndHidesTheKeyboard() {
        val activity = launch()
        val search = activity.findViewById<AutoCompleteTextView>(R.id.AutoCompleteStation)
        val keyboard = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        var focusLost = false
        search.setOnFocusChangeListener { _, hasFocus -> focusLost = focusLost || !hasFocus }
        search.requestFocus()
        shadowOf(activity).setCurrentFocus(search) // the host's part: Robolectric tracks no current focus
        keyboard.showSoftInput(search, 0)

        // MotionEvent.obtain takes down time, event time, action, x, y and meta state; the touch
        // at y 80 must keep focus and the one at y 400 must drop it, which depends on where the
        // host lays the field out.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100f, 80f, 0))
        assertFalse(focusLost)
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100f, 400f, 0))
        assertTrue(focusLost)
        assertFalse(shadowOf(keyboard).isSoftInputVisible)
    }

    @Test
    fun addingTheCurrentStationToFavouritesAddsItsIdOnceAfterYes() {
        val activity = launch()
        shadowOf(activity).clickMenuItem(R.id.AddToFavListItem)
        // The negative button must leave FavList as the data file has it, holding only
        // quran-cairo.
        Host.answer(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(listOf("quran-cairo"), favourites().get("FavList"))

        // The neutral button adds; pressing it twice still gives nile-fm, the first station's id,
        // only once.
        repeat(2) {
            shadowOf(activity).clickMenuItem(R.id.AddToFavListItem)
            Host.answer(DialogInterface.BUTTON_NEUTRAL)
        }
        assertEquals(listOf("quran-cairo", "nile-fm"), favourites().get("FavList"))
        assertEquals("تم إضافة محطة نايل إف إم إلى قائمتك المفضلة بنجاح", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aFirstFavouriteCreatesTheListWithTheUserName() {
        // The regex drops the user's entry, assuming UserName comes first and the entry holds no
        // nested braces, so the answer must create the document rather than update it.
        val activity = launch { it.replace(Regex("\"listener@example.com\": \\{\"UserName[^}]*\\}"), "") }
        shadowOf(activity).clickMenuItem(R.id.AddToFavListItem)
        Host.answer(DialogInterface.BUTTON_NEUTRAL)
        assertEquals(listOf("nile-fm"), favourites().get("FavList"))
        assertEquals("مستمع", favourites().get("UserName"))
    }

    @Test
    fun theMainPlaylistItemGivesTheServiceTheMainListAgain() {
        val activity = launch()
        // The service gets a one-station foreign playlist and the list gets a non-station row at
        // index 0; the menu item must still give the player exactly the four stations.
        Host.service.setPlaylist(mutableListOf(RadioStation("أخرى", "http://localhost/other.mp3")))
        activity.radioAdsLst.add(0, Any()) // a row that is no station, as a native ad's
        shadowOf(activity).clickMenuItem(R.id.MainActivityItem)
        assertEquals(4, Host.player.currentTimeline.windowCount)
        assertEquals(titles[0], Host.service.getStationTitle())
        assertEquals("تم الإنتقال إلى القائمة الرئيسية للمحطات الإذاعية", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theMainPlaylistItemWaitsForTheService() {
        Host.useData()
        val app = RuntimeEnvironment.getApplication()
        // With the service unbindable and never started, the activity gets no binder, so the item
        // must not report a switch.
        shadowOf(app).declareComponentUnbindable(ComponentName(app, RadioPlayerService::class.java))
        shadowOf(Host.launch(MainActivity::class.java)).clickMenuItem(R.id.MainActivityItem)
        assertNotEquals("تم الإنتقال إلى القائمة الرئيسية للمحطات الإذاعية", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shareSendsTheStoreLink() {
        val activity = launch()
        shadowOf(activity).clickMenuItem(R.id.ItemShare)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, intent.action)
        assertEquals("text/plain", intent.type)
        assertEquals("تطبيق راديو مصر. الأول من نوعه فى العالم العربى", intent.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("https://play.google.com/store/apps/details?id=com.obreno.radioapp", intent.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun exitClosesHidesOrStays() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Negative keeps the activity; neutral finishes and unbinds while leaving the service
        // running; positive also stops it. Each round calls launch again, so unbound connections
        // pile up and are compared with the count taken before the click.
        for (button in listOf(DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE)) {
            val activity = launch()
            val unbound = app.unboundServiceConnections.size
            shadowOf(activity).clickMenuItem(R.id.ItemExit)
            Host.answer(button)
            assertEquals(button != DialogInterface.BUTTON_NEGATIVE, activity.isFinishing)
            assertEquals(button != DialogInterface.BUTTON_NEGATIVE, app.unboundServiceConnections.size > unbound)
            val stopped = app.nextStoppedService
            assertEquals(button == DialogInterface.BUTTON_POSITIVE, stopped?.component?.className == RadioPlayerService::class.java.name)
        }
    }

    @Test
    fun theRatingDialogAppearsOnTheFourthStart() {
        // Each launch within one test counts as a start; the first three must show no rating
        // dialog, the fourth must show it.
        repeat(3) {
            launch()
            assertFalse(ShadowDialog.getLatestDialog() is RatingDialog)
        }
        launch()
        assertTrue(ShadowDialog.getLatestDialog() is RatingDialog && ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun nativeAdsAreRequestedWhileNoneArrives() {
        val activity = launch()
        // No ad arrives in this host, so both loaders stay loading and the list holds only the
        // four stations.
        assertTrue(activity.adLoader.isLoading && activity.adLoader02.isLoading)
        assertEquals(titles, shownTitles(activity))
    }
}
