/*
 * Runs the station list screen. It starts and binds RadioPlayerService, waits on a main-thread
 * handler until the binding lands, then shows the service's station list and gives the search box
 * a sorted list of titles. Native ads from the first loader are spliced into that same list at
 * even gaps. A second loader keeps one ad rotating in its own frame, and a rewarded ad is shown on
 * station taps when it is loaded. Station taps and several menu actions call into mService. The
 * menu can also save favorites to Firestore under the signed-in user's email, or stop the service
 * on exit.
 */
package com.obreno.radioapp

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Rect
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.multidex.MultiDex
import com.codemybrainsout.ratingdialog.RatingDialog
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.obreno.radioapp.playerServicePckg.RadioPlayerService
import com.obreno.radioapp.radioarchive.PlaysArchive
import com.obreno.radioapp.usercustomize.UserFavorites

class MainActivity : AppCompatActivity() {

    /**
     * Native ads from adLoader wait here until the merge runnable splices them into radioAdsLst,
     * which then replaces this with a new empty list.
     */
    lateinit var mNativeAds: MutableList<UnifiedNativeAd>
    /**
     * Holds the stations that match the last search pick. A non-empty list means a filter is
     * active, so list taps and the clear button use it in place of radioAdsLst.
     */
    lateinit var searchedRadioAdsLst: MutableList<Any>
    /**
     * Mixed rows of RadioStation and UnifiedNativeAd. After stationsRunnable runs, this is the
     * list object returned by the service's stations property, so ad rows inserted here land in
     * that same object.
     */
    lateinit var radioAdsLst: MutableList<Any>
    lateinit var mService: RadioPlayerService
    /**
     * Set true only in onServiceConnected, after mService is assigned, so the polling runnable
     * that checks it always finds mService set.
     */
    private var mBound: Boolean = false
    val radioStationsFirebaseDb: FirebaseFirestore = FirebaseFirestore.getInstance()
    /**
     * Created on the main thread in onCreate, so every runnable posted to it runs on the UI
     * thread.
     */
    lateinit var stationsHandler: Handler
    private lateinit var rewardedAd: RewardedAd
    private lateinit var serviceIntent: Intent
    lateinit var waitForServiceRunnable: Runnable
    lateinit var stationsRunnable: Runnable
    lateinit var stationsAdsRunnable: Runnable
    lateinit var adLoader: AdLoader
    lateinit var adLoader02: AdLoader


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        MultiDex.install(this);

        searchedRadioAdsLst = mutableListOf()
        mNativeAds = mutableListOf()
        radioAdsLst = mutableListOf()

        stationsHandler = Handler()

        val toast = Toast.makeText(this, "جارى تحميل و تحديث المحطات", Toast.LENGTH_LONG)
        toast.show()

        MobileAds.initialize(this)
        // The app volume ranges from 0 to 1, so this value keeps ad audio almost silent.
        MobileAds.setAppVolume(0.00005f)


        // Each loaded ad is buffered. The merge is scheduled only once the loader reports it is no
        // longer loading, so a batch of up to five ads is merged in one pass rather than once per
        // ad.
        adLoader =
            AdLoader.Builder(this, getString(R.string.NativeAd))
                .forUnifiedNativeAd { unifiedNativeAd: UnifiedNativeAd ->
                    mNativeAds.add(unifiedNativeAd)
                    if (!adLoader.isLoading) {
                        stationsAdsRunnable = Runnable {
                                // Waits until there are both stations and buffered ads, and
                                // retries every 500 ms until then.
                                if (!radioAdsLst.isEmpty() && mNativeAds.size > 0) {

                                    // Ads from an earlier merge are dropped first, so repeated
                                    // merges don't stack extra ad rows.
                                    radioAdsLst.removeAll { x -> x is UnifiedNativeAd }

                                    //Determine the jump of ad position i,e {1 ad every 3 posts} ... ect
                                    val steps = (radioAdsLst.size / mNativeAds.size) + 1;

                                    // Example: 10 stations and 5 ads give steps 10/5+1 = 3, so ads
                                    // go at 0, 3, 6, 9 and 12. Each insert grows the list, so
                                    // index 12 still falls within the 14 rows present at that
                                    // point. With 2 stations and 5 ads, steps is 1 and the ads
                                    // fill positions 0 to 4.
                                    var adPostion = 0
                                    for (ad in mNativeAds) {
                                        radioAdsLst.add(adPostion, ad)
                                        adPostion += steps
                                    }

                                    mNativeAds = mutableListOf()
                                    // The merge runs on the UI thread, where the adapter and the
                                    // service read the same list.
                                    val listView = findViewById<ListView>(R.id.LstViewStations)
                                    // A new adapter is built around the merged list, so the view
                                    // shows the ad rows at once.
                                    listView.adapter =
                                        RadioAdapter(applicationContext, radioAdsLst)

                                } else {
                                    stationsHandler.postDelayed(stationsAdsRunnable, 500)
                                }

                        }
                        stationsHandler.post(stationsAdsRunnable)
                    }
                }
                .withAdListener(object : AdListener() {
                    // A failed load adds nothing, and the merge is scheduled only from the success
                    // callback, so if every ad fails no ad rows are inserted.
                    override fun onAdFailedToLoad(errorCode: Int) {

                    }
                })
                .withNativeAdOptions(NativeAdOptions.Builder().build())
                .build()

        // loadAds is called off the UI thread and asks for up to five native ads, each of which
        // arrives in the forUnifiedNativeAd callback above.
        val ads = Thread {

            adLoader.loadAds(AdRequest.Builder().build(), 5)
        }
        ads.start()




        adLoader02 =
            AdLoader.Builder(this, getString(R.string.NativeAd02))
                .forUnifiedNativeAd { nativeAds02 ->
                    val adView02 =
                        layoutInflater.inflate(
                            R.layout.native_ad_template02,
                            null
                        ) as UnifiedNativeAdView
                    // Only the headline and the media view are filled in. setNativeAd is called
                    // after these asset views are assigned, so the view is registered with its
                    // filled-in assets.
                    adView02.findViewById<TextView>(R.id.TxtAdHeader02).text = nativeAds02.headline
                    adView02.mediaView = adView02.findViewById<MediaView>(R.id.ad_media02)
                    with(adView02.mediaView)
                    {
                        setMediaContent(nativeAds02.mediaContent)
                        setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    }
                    adView02.setNativeAd(nativeAds02)
                    val frameLayout2 = findViewById<FrameLayout>(R.id.FrameLayoutNative02)
                    // The old ad view is removed, so the frame holds exactly one ad at a time.
                    frameLayout2.removeAllViews()
                    frameLayout2.addView(adView02)

                    // After showing one ad, wait 7 seconds off the UI thread and load the next
                    // one. This keeps the banner slot rotating until the activity is destroyed.
                    Thread {
                        Thread.sleep(7000)
                        if (!isDestroyed) adLoader02.loadAds(AdRequest.Builder().build(), 1)
                    }.start()
                }
                .withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(errorCode: Int) {
                        // A failed load is retried at once, so the slot keeps requesting until an
                        // ad arrives or the activity is destroyed.
                        Thread {
                            if (!isDestroyed) adLoader02.loadAds(AdRequest.Builder().build(), 1)
                        }.start()
                    }
                })
                .withNativeAdOptions(NativeAdOptions.Builder().build())
                .build()

        Thread {
            adLoader02.loadAds(AdRequest.Builder().build(), 1)
        }.start()

        // loadAd is called only once in this class and the load callbacks do nothing, so a failed
        // load leaves isLoaded false and taps then skip the ad.
        rewardedAd = RewardedAd(this, "ca-app-pub-0000000000000000/0000000000")
        val adLoadCallback = object : RewardedAdLoadCallback() {
            override fun onRewardedAdFailedToLoad(p0: Int) {
                super.onRewardedAdFailedToLoad(p0)

            }

            override fun onRewardedAdLoaded() {
            }
        }
        rewardedAd.loadAd(AdRequest.Builder().build(), adLoadCallback)


        val listView = findViewById<ListView>(R.id.LstViewStations)


        // Each tap first shows the rewarded ad if it is loaded, without waiting for it, and then
        // plays the tapped row. The station starts whatever happens with the ad.
        listView.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->

                if (rewardedAd.isLoaded) {
                    val adCallback = object : RewardedAdCallback() {
                        override fun onRewardedAdOpened() {
                            // Ad opened.
                        }

                        override fun onRewardedAdClosed() {
                            // Ad closed.
                        }

                        override fun onUserEarnedReward(reward: RewardItem) {
                        }
                    }

                    rewardedAd.show(this, adCallback)
                }
                // position refers to whichever list backs the adapter: the filtered list while a
                // search is active, otherwise the full list with its ad rows.
                var station =
                    if (searchedRadioAdsLst.size > 0) searchedRadioAdsLst[position] else radioAdsLst[position]
                // Ad rows are ignored. Only RadioStation rows start playback, using the station's
                // own index rather than the row position, and they set the action-bar title.
                if (station is RadioStation) {
                    mService.playStation(station.stationIndex!!)
                    supportActionBar!!.title = station.title;
                }
            }

        // The service is started, not only bound, and enters the foreground itself once playback
        // starts. Playback then continues after the activity unbinds or finishes.
        var startServiceThread = Thread {
            // serviceIntent is assigned on this thread and read later by the exit dialog to stop
            // the service.
            serviceIntent = Intent(this, RadioPlayerService::class.java)
            startService(serviceIntent)
        }
        startServiceThread.start()

        // Polls every 500 ms on the UI thread until onServiceConnected has set mBound, then hands
        // over to stationsRunnable.
        waitForServiceRunnable = Runnable {

            if (mBound)
                stationsHandler.post(stationsRunnable)
            else
                stationsHandler.postDelayed(waitForServiceRunnable, 500)

        }
        //  Wait until the service is bound before loading the stations from it
        stationsHandler.post(waitForServiceRunnable)
        // This is assigned after waitForServiceRunnable has been posted. That works because the
        // posted runnable only runs after onCreate returns, and by then this field is set.
        stationsRunnable = Runnable {

            // The service's list is taken by reference. If it is still empty, the else branch
            // below retries every 200 ms.
            radioAdsLst = mService.stations!!

            if (!radioAdsLst.isEmpty()) {

                val listView = findViewById<ListView>(R.id.LstViewStations)
                listView.adapter = RadioAdapter(applicationContext, radioAdsLst)

                // The sorted title list is built off the UI thread, and only attaching it to the
                // search box is posted back through runOnUiThread.
                val autoCompleteThread = Thread {
                    var arrayLst = mutableListOf<String>()

                    // Only RadioStation titles are collected, so ad rows never appear as
                    // suggestions. sorted() puts them in natural String order.
                    for (station in radioAdsLst) {
                        if (station is RadioStation)
                            arrayLst.add(station.title!!)
                    }
                    arrayLst = arrayLst.sorted().toMutableList()

                    val arrayAdapter = ArrayAdapter(
                        this,
                        android.R.layout.simple_dropdown_item_1line,
                        arrayLst
                    )
                    runOnUiThread {
                        val autoComplete =
                            findViewById<AutoCompleteTextView>(R.id.AutoCompleteStation)
                        autoComplete.setAdapter(arrayAdapter)
                        // A threshold of 1 shows suggestions after the first typed character.
                        autoComplete.threshold = 1

                        autoComplete.onItemClickListener =
                            AdapterView.OnItemClickListener { parent, _, position, _ ->
                                val selectedItem = parent.getItemAtPosition(position).toString()

                                // An empty pick clears the filter and puts the full list back.
                                if (selectedItem.length == 0) {
                                    searchedRadioAdsLst = mutableListOf()
                                    val listView = findViewById<ListView>(R.id.LstViewStations)
                                    listView.adapter = RadioAdapter(applicationContext, radioAdsLst)
                                } else {
                                    searchedRadioAdsLst = mutableListOf()
                                    // Every station whose title contains the picked text is
                                    // collected, so a short title can also match longer ones. The
                                    // picked text is itself a station title, so at least that
                                    // station matches. The list view switches to the filtered list
                                    // as soon as it holds one match.
                                    for (radioStation in radioAdsLst) {
                                        if (radioStation is RadioStation &&
                                            radioStation.title!!.contains(selectedItem)
                                        )
                                            searchedRadioAdsLst.add(radioStation)
                                        if (searchedRadioAdsLst.size > 0) {
                                            val listView =
                                                findViewById<ListView>(R.id.LstViewStations)
                                            listView.adapter =
                                                RadioAdapter(applicationContext, searchedRadioAdsLst)
                                        }
                                    }
                                }
                            }
                    }
                }
                autoCompleteThread.start()
            } else {
                stationsHandler.postDelayed(stationsRunnable, 200)
            }
        }

        //  Disable keyboard from poping up
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        // With a filter active, this also drops the filter and puts the full list back. Otherwise
        // it only empties the search box, and only if it holds text.
        findViewById<ImageButton>(R.id.BtnClearAutoText).setOnClickListener {

            if (searchedRadioAdsLst.size > 0) {
                findViewById<AutoCompleteTextView>(R.id.AutoCompleteStation).text.clear()
                searchedRadioAdsLst = mutableListOf()
                val listView = findViewById<ListView>(R.id.LstViewStations)
                listView.adapter = RadioAdapter(applicationContext, radioAdsLst)
            } else {
                if (findViewById<AutoCompleteTextView>(R.id.AutoCompleteStation)
                        .text.length > 0
                )
                    findViewById<AutoCompleteTextView>(R.id.AutoCompleteStation).text.clear()
            }

        }

        val ratingDialog = RatingDialog.Builder(this)
            .threshold(3f)
            .session(4)
            .title("يرجى تقييم التطبيق بخمس نجوم لنستطيع تطوير التطبيق و خدمتكم بشكل لائق")
            .titleTextColor(R.color.black)
            .positiveButtonText("ليس الأن")
            .negativeButtonText("")
            .negativeButtonBackgroundColor(R.color.white)
            .formTitle("إرسال التعليق")
            .formHint("أضف إقتراح")
            .formSubmitText("إرسال")
            .formCancelText("إلغاء")
            .ratingBarColor(R.color.colorPrimaryDark)
            .playstoreUrl("https://play.google.com/store/apps/details?id=com.obreno.radioapp")
            .build()
        ratingDialog.show()

    }




    private val connection = object : ServiceConnection {

        // The cast to LocalBinder expects the in-process binder that RadioPlayerService returns.
        override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
            // Bound to the service, cast the IBinder and get the RadioPlayerService instance
            val binder = service as RadioPlayerService.LocalBinder
            mService = binder.getService()
            mBound = true

        }

        override fun onServiceDisconnected(arg0: ComponentName?) {
            // Android calls this only when the service's process is lost, not on unbindService.
            // mService keeps its last value.
            mBound = false
        }
    }


    /**
     * Binding here and unbinding in onStop gives one bind for each visible period.
     * BIND_AUTO_CREATE creates the service if the started one is not running.
     */
    override fun onStart() {
        super.onStart()
        // Bind to service to call service functions

        Intent(this, RadioPlayerService::class.java).also { intent ->
            bindService(intent, connection, Context.BIND_AUTO_CREATE)
        }

        //Check internet connection
        val connMgr = baseContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetworkInfo is null when no network is active, and that case is treated like a
        // disconnected network. The warning is only a toast and blocks nothing.
        val networkInfo = connMgr.activeNetworkInfo
        if (networkInfo == null || !networkInfo.isConnected) {
            Toast.makeText(this, "يرجى الإتصال بالأنترنت لتتمكن من الإستماع.", Toast.LENGTH_SHORT)
                .show()
        }

    }

    /**
     * mBound keeps this from unbinding a connection that the exit dialog has already released.
     */
    override fun onStop() {
        super.onStop()
        // Unbind from the service
        if (mBound) {
            unbindService(connection)
            mBound = false
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // After normal back handling, finishAffinity closes every activity of this task instead of
        // returning to an earlier screen.
        finishAffinity()
    }


    /**
     * A press outside the focused search box's visible area clears its focus and hides the
     * keyboard. The event is always passed on to the superclass.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (v is AutoCompleteTextView) {
                val outRect: Rect = Rect()
                v.getGlobalVisibleRect(outRect)
                if (!outRect.contains(
                        event.rawX.toInt(),
                        event.rawY.toInt()
                    )
                ) {
                    v.clearFocus()
                    val imm: InputMethodManager =
                        getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                }
            }
        }
        return super.dispatchTouchEvent(event)
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.main, menu)

        // The item exists in R.menu.main but is hidden on this screen, so only adding to favorites
        // is offered here.
        val removeFavItem: MenuItem = menu!!.findItem(R.id.RemoveFavListItem)
        removeFavItem.isVisible = false
        return true
    }


    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {

            // Needs a bound service and a non-empty station list; otherwise the item does nothing.
            R.id.AddToFavListItem -> {
                if (mBound) {
                    if (radioAdsLst.size > 0) {
                        // The title and id are read once, before the dialog opens. So the station
                        // added is the one that was playing when the menu was tapped, even if
                        // playback changes while the dialog is open.
                        val currentStationName: String = mService.getStationTitle()
                        val currentStationId = mService.getStationId()
                        val builder = AlertDialog.Builder(this)
                        builder.setTitle("  إضافة إلى المفضلة")
                        builder.setMessage("هل تريد إضافة محطة راديو  " + currentStationName + " إلى قائمتك المفضلة؟ ")
                        builder.setIcon(R.drawable.ic_favorite)
                        builder.setNegativeButton(
                            "لا",
                            DialogInterface.OnClickListener { dialogInterface, i ->
                                dialogInterface.dismiss()
                            }
                        )


                        builder.setNeutralButton(
                            "نعم",
                            DialogInterface.OnClickListener { dialogInterface, i ->
                                dialogInterface.dismiss()

                                // currentUser and its email are force-unwrapped, so with no
                                // signed-in user, or a user without an email, this throws inside
                                // the click handler.
                                val firebaseAuth = FirebaseAuth.getInstance()
                                val firebaseUser = firebaseAuth.currentUser!!
                                // Each user's favorites live in a document of the Users collection
                                // keyed by the user's email.
                                val favUserDoc = radioStationsFirebaseDb.collection("Users")
                                    .document(firebaseUser.email!!)

                                // If FavList is missing, set replaces the document's contents with
                                // the id and the display name. Otherwise arrayUnion adds the id
                                // only if it is not already in the array, so adding the same
                                // station twice leaves one copy.
                                favUserDoc
                                    .get().addOnSuccessListener { document ->
                                        val favLst = document.get("FavList") as ArrayList<Any>?
                                        if (favLst == null) {
                                            val data = hashMapOf(
                                                "FavList" to arrayListOf(currentStationId),
                                                "UserName" to firebaseUser.displayName
                                            )
                                            favUserDoc.set(data)
                                        } else {
                                            favUserDoc
                                                .update(
                                                    "FavList",
                                                    FieldValue.arrayUnion(currentStationId)
                                                )

                                        }
                                        // This toast follows issuing the write, not its
                                        // completion. The failure listener below covers only the
                                        // first read of the document.
                                        val requiredToast = Toast.makeText(
                                            this,
                                            "تم إضافة محطة " + currentStationName + " إلى قائمتك المفضلة بنجاح",
                                            Toast.LENGTH_SHORT
                                        )
                                        requiredToast.show()
                                    }
                                    .addOnFailureListener { error ->

                                        Toast.makeText(
                                            this,
                                            "حدث خطأ أثناء إضافة المحطة إلى المفضلة. يرجى المحاولة مرة أخرى",
                                            Toast.LENGTH_LONG
                                        ).show()

                                    }
                            }
                        )

                        builder.show()
                    }
                }
            }

            // Once the service is bound, its playlist is switched back to the full list, which
            // includes ad rows.
            R.id.MainActivityItem -> {
                if (mBound) {
                    mService.setPlaylist(radioAdsLst)
                    val requiredToast = Toast.makeText(
                        this,
                        "تم الإنتقال إلى القائمة الرئيسية للمحطات الإذاعية",
                        Toast.LENGTH_SHORT
                    )
                    requiredToast.show()
                }
            }
            R.id.OpenFavListItem -> {
                val intend = Intent(this, UserFavorites::class.java)
                intend.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intend)
            }


            // A plain-text ACTION_SEND lets the user choose any app that accepts shared text, with
            // the subject and text extras as the message.
            R.id.ItemShare -> {
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "تطبيق راديو مصر. الأول من نوعه فى العالم العربى"
                )
                sendIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "https://play.google.com/store/apps/details?id=com.obreno.radioapp"
                )
                sendIntent.type = "text/plain"
                startActivity(sendIntent)
            }

            R.id.SuggestItem -> {
                val intend = Intent(this, Suggestion::class.java)
                intend.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intend)
            }

            // Both exit choices unbind and finish every activity. Only the close choice also stops
            // the service; the hide choice leaves the started service running.
            R.id.ItemExit -> {
                val builder = AlertDialog.Builder(this)
                builder.setTitle("  خروج أم إخفاء الواجهة فقط")
                builder.setMessage("يمكنك سماع الراديو و إخفاء الواجهة أيضا ")
                builder.setIcon(R.drawable.exiticon)
                builder.setPositiveButton(
                    "غلق",
                    DialogInterface.OnClickListener { dialogInterface, i ->
                        dialogInterface.dismiss()
                        unbindService(connection)
                        mBound = false
                        // serviceIntent was set by the start thread in onCreate, and stopService
                        // with it ends the started service.
                        stopService(serviceIntent)
                        finishAffinity()
                    }
                )


                builder.setNegativeButton(
                    "لا",
                    DialogInterface.OnClickListener { dialogInterface, i ->
                        dialogInterface.dismiss()
                    }
                )

                builder.setNeutralButton(
                    "إخفاء الواجهة فقط",
                    DialogInterface.OnClickListener { dialogInterface, i ->

                        unbindService(connection);
                        mBound = false

                        finishAffinity()  //to close activity
                    }
                )
                builder.show()
            }

            R.id.ItemPlays -> {
                val intend = Intent(this, PlaysArchive::class.java)
                intend.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intend)
            }
        }
        // Every branch falls through to this line, so the method returns whatever the superclass
        // gives for this item.
        return super.onOptionsItemSelected(item)
    }
}
