package com.obreno.radioapp.radioarchive

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.util.DisplayMetrics
import android.view.Display
import android.view.Menu
import android.view.MenuItem
import android.widget.AdapterView
import android.widget.SeekBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import com.obreno.radioapp.R
import com.obreno.radioapp.RadioAdapter
import com.obreno.radioapp.RadioStation
import com.obreno.radioapp.Suggestion
import com.obreno.radioapp.playerServicePckg.RadioPlayerService
import com.obreno.radioapp.usercustomize.UserFavorites
import kotlinx.android.synthetic.main.activity_plays_archive.*

class PlaysArchive : AppCompatActivity() {

    private var mBound: Boolean = false
    // This stands in for the service until onServiceConnected replaces it with the bound instance.
    var mService: RadioPlayerService = RadioPlayerService()
    private val connection = object : ServiceConnection {

        override fun onServiceDisconnected(arg0: ComponentName?) {
            mBound = false
        }

        override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
            // The cast works only because the service runs in the same process and returns its
            // LocalBinder.
            val binder = service as RadioPlayerService.LocalBinder
            mService = binder.getService()
            mBound = true
        }
    }
    lateinit var rewardedAd: RewardedAd
    lateinit var playsHandler: Handler
    private lateinit var adView: AdView
    lateinit var adLoader: AdLoader
    lateinit var mNativeAds: MutableList<UnifiedNativeAd>
    private lateinit var playsSeekHandler: Handler
    lateinit var radioPlaysLst: MutableList<Any> //the playing list

    private val radioPlaysFirebaseDb = FirebaseFirestore.getInstance() //read and write data to Cloud firestore database
    // a runnable (deamon process) to populate the radio list
    //        and to start the initial radio station
    lateinit var playsRunnable: Runnable
    lateinit var playsDurationRunnable: Runnable  //set the mximum duration of current playing station
    lateinit var playsTickRunnable: Runnable  // a runnable that periodically updates the seekbar progress
    lateinit var playsAdsRunnable: Runnable

    // Works out an anchored adaptive banner size that fits the width of the layout, in dp.
    private fun getAdSize(): AdSize {
        val display: Display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density: Float = outMetrics.density
        var adWidthPixels = PlaysLayout.width.toFloat()
        // If the layout has not been measured yet, its width is 0, so the full screen width is
        // used instead.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        // Converts pixels to dp, which is what the AdSize call takes. For example, 1080 px at
        // density 2.75 gives 392 dp.
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plays_archive)
        mNativeAds = mutableListOf()
        radioPlaysLst = mutableListOf()
        supportActionBar!!.title = "كنوز مسرحيات الإذاعة"
        adView = AdView(this)
        PlaysLayout.addView(adView)
        val adRequest = AdRequest.Builder().build()
        adView.adUnitId = getString(R.string.Banner)
        // Set an AdSize for our AdView
        adView.adSize = getAdSize()
        adView.loadAd(adRequest)
        rewardedAd = RewardedAd(this, "ca-app-pub-0000000000000000/0000000000")
        val adLoadCallback = object : RewardedAdLoadCallback() {
            override fun onRewardedAdLoaded() {
                // Ad successfully loaded.
            }

            override fun onRewardedAdFailedToLoad(errorCode: Int) {
                super.onRewardedAdFailedToLoad(errorCode)
            }
        }
        rewardedAd.loadAd(AdRequest.Builder().build(), adLoadCallback)

        adLoader = AdLoader.Builder(this, getString(R.string.NativeAd))
                .forUnifiedNativeAd { ad : UnifiedNativeAd ->
                    // A native ad loaded successfully, check if the ad loader has finished loading
                    // and if so, insert the ads into the list.
                    mNativeAds.add(ad)
                    // This callback runs once per loaded ad. The ads are inserted only after the
                    // loader has finished the whole batch, so every ad in the batch is placed
                    // together.
                    if (!adLoader.isLoading) {
                        playsAdsRunnable = Runnable {
                                // Runs on the UI thread, which also reads the list. While the
                                // stations have not arrived yet, it checks again every 500 ms.
                                if (!radioPlaysLst.isEmpty() && mNativeAds.size > 0) {
                                    // Ads from an earlier batch are dropped first, so each reload
                                    // replaces the previous ads instead of adding to them.
                                    radioPlaysLst.removeAll { it is UnifiedNativeAd }
                                    // Spread the ads evenly through the list. For example, 10
                                    // stations and 2 ads give steps = 5, so ads go in at positions
                                    // 0 and 6: ad, 5 stations, ad, 5 stations.
                                    val steps = radioPlaysLst.size / mNativeAds.size
                                    var index = 0
                                    for (nt in mNativeAds) {
                                        radioPlaysLst.add(index, nt)
                                        // The step adds 1 to skip past the ad just inserted, which
                                        // has already shifted the later stations down by one.
                                        index += (steps + 1)
                                    }
                                    // Cleared so the next batch starts with only its own ads.
                                    mNativeAds = mutableListOf()
                                    LstViewPlaysArchive.adapter = RadioAdapter(applicationContext, radioPlaysLst)
                                    Thread {
                                        // A new batch of 5 ads is requested 15 seconds after each
                                        // insertion, until the activity is destroyed. That batch
                                        // reaches this same callback and replaces the current ads.
                                        Thread.sleep(15 * 1000.toLong())
                                        if (!isDestroyed) adLoader.loadAds(AdRequest.Builder().build(), 5)
                                    }.start()
                                } else
                                    playsHandler.postDelayed(playsAdsRunnable, 500)
                        }
                        playsHandler.post(playsAdsRunnable)
                    }

                }
                .withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(errorCode: Int) {
                    }
                })
                .withNativeAdOptions(NativeAdOptions.Builder()
                        // Methods in the NativeAdOptions.Builder class can be
                        // used here to specify individual options settings.
                        .build())
                .build()
        // The first ad batch is requested off the main thread. Later batches come from the
        // insertion code above.
        Thread {
            adLoader.loadAds(AdRequest.Builder().build(), 5)
        }.start()
        playsHandler = Handler()
        playsSeekHandler = Handler()
        radioPlaysFirebaseDb.collection("ArchivePlays").get().addOnSuccessListener(OnSuccessListener<QuerySnapshot> { documentSnapshots ->
            if (documentSnapshots.documents.size > 0) {
                for ((index, document) in documentSnapshots.documents.withIndex()) {
                    // The station keeps its position from the Firestore result. The list positions
                    // shift once ads are inserted, so this is the index the service is given.
                    val radioStation: RadioStation = document.toObject(RadioStation::class.java)!!
                    radioStation.stationIndex = index
                    radioStation.icon = "RadioStationIcons/Theater.png"
                    radioPlaysLst.add(radioStation)
                }
            }

            // The list and the service playlist are set only once stations exist and the service
            // is bound. Until then, this retries every 500 ms.
            playsRunnable = Runnable {
                if (radioPlaysLst.size > 0 && mBound) {
                    LstViewPlaysArchive.adapter = RadioAdapter(this.applicationContext, radioPlaysLst)
                    // The service receives the list as it is at this moment. Ads inserted later go
                    // into the same list.
                    mService.setPlaylist(radioPlaysLst)
                    Toast.makeText(this, "تم نقل تشغيل الراديو إلى قائمة المسرحيات", Toast.LENGTH_SHORT).show()
                } else {
                    playsHandler.postDelayed(playsRunnable, 500) //try again
                }
            }
            // Waits 200 ms before the first attempt, usually time enough for the service binding
            // started in onStart to connect.
            playsHandler.postDelayed(playsRunnable, 200)
        })

        LstViewPlaysArchive.onItemClickListener = AdapterView.OnItemClickListener { _, _, index, _ ->
            if (rewardedAd.isLoaded)
                // The rewarded ad is shown only if it has finished loading. Playback below starts
                // either way.
                rewardedAd.show(this, object : RewardedAdCallback() {
                    override fun onUserEarnedReward(rewardItem: RewardItem) {
                        // User earned reward.
                    }

                    override fun onRewardedAdOpened() {
                        // Ad opened.
                    }

                    override fun onRewardedAdClosed() {
                        // Ad closed.
                    }

                })
            // The clicked position counts ads as well as stations. Only RadioStation entries start
            // playback.
            val station = radioPlaysLst[index]
            if(station is RadioStation) {
                // This passes the stored Firestore position, not the list position.
                mService.playStation(station.stationIndex!!)
                supportActionBar!!.title = "مسرحية ${station.title}"

                playsDurationRunnable = Runnable {
                    // set the seekbar maximum once the service is bound and the station's duration is known
                    if (!mBound || mService.stationDuration.toInt() <= 1) playsHandler.postDelayed(playsDurationRunnable, 200) else {
                        PlaySeekBar.max = mService.stationDuration.toInt()
                        PlaySeekBar.progress = 0
                    }
                }
                playsHandler.post(playsDurationRunnable)
                // A tick from an earlier click is removed, so only one keeps running.
                if (::playsTickRunnable.isInitialized) playsHandler.removeCallbacks(playsTickRunnable)
                playsTickRunnable = Runnable {
                    // While the service is bound, the position is copied to the seekbar every 10
                    // seconds. This starts only once the max is above 100, which means a real
                    // duration has been set.
                    if (mBound && PlaySeekBar.max > 100 && PlaySeekBar.progress < PlaySeekBar.max + 1000) PlaySeekBar.progress = mService.currentPosition.toInt()
                    playsHandler.postDelayed(playsTickRunnable, 10000)
                }
                playsHandler.post(playsTickRunnable)
                Toast.makeText(this, "جار رفع الستار عن مسرحية " + station.title, Toast.LENGTH_SHORT).show()
            }
        }
        PlaySeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) mService.seekTo(progress.toLong())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                Toast.makeText(applicationContext, "seekbar touch started!", Toast.LENGTH_SHORT).show()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                Toast.makeText(applicationContext, "seekbar touch stopped!", Toast.LENGTH_SHORT).show()
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // Bind to LocalService
        val serviceIntent = Intent(this, RadioPlayerService::class.java) //start and bind radio service and related station
        bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)
    }

    override fun onStop() {
        super.onStop()
        // Unbinds only if the connection was made, so onStop before a connection does not unbind a
        // service that was never bound.
        if (mBound) {
            unbindService(connection)
            mBound = false
        }
    }

    override fun onDestroy() {
        // The polls and the ticks end with the activity.
        playsHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        Toast.makeText(this, "للعودة إلى القائمة الرئيسية للراديو يرجى إختيار القائمة الرئيسية من القائمة بأعلى.", Toast.LENGTH_LONG).show()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.main, menu)
        // The shared main menu is reused. Items that do not apply to this screen are hidden.
        menu.findItem(R.id.MainActivityItem).isVisible = false
        menu.findItem(R.id.ItemPlays).isVisible = false
        menu.findItem(R.id.RemoveFavListItem).isVisible = false
        menu.findItem(R.id.AddToFavListItem).isVisible = false
        menu.findItem(R.id.ItemExit).isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.OpenFavListItem -> {
                val openUserFavIntent = Intent(this, UserFavorites::class.java)
                // NEW_TASK is set because these activities are started with this flag from here.
                openUserFavIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                this.startActivity(openUserFavIntent)
            }
            R.id.ItemShare -> {
                val sendIntent: Intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_SUBJECT, "تطبيق راديو مصر. الأول من نوعه فى العالم العربى")
                    putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.obreno.radioapp")
                    type = "text/plain"
                }
                startActivity(sendIntent)
            }
            R.id.SuggestItem -> {
                val SuggestIntent = Intent(this, Suggestion::class.java)
                SuggestIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                this.startActivity(SuggestIntent)
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
