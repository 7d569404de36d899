/*
 * Shows the signed-in user's favourite radio stations from Firestore in a list, plays a tapped
 * station through a bound RadioPlayerService, and shows a rotating native ad and a rewarded ad.
 * onCreate reads the FavList ids from the user's document and fetches each station document,
 * numbering stations in arrival order. That number is both the station's stationIndex and the key
 * in stationIndxIdMap back to the document id. A handler runnable waits for the fetches and the
 * binding before filling the list and the service playlist, while onStart and onStop bind and
 * unbind the service.
 */
package com.obreno.radioapp.usercustomize

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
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
import com.obreno.radioapp.R
import com.obreno.radioapp.RadioAdapter
import com.obreno.radioapp.RadioStation
import com.obreno.radioapp.Suggestion
import com.obreno.radioapp.playerServicePckg.RadioPlayerService
import com.obreno.radioapp.radioarchive.PlaysArchive

class UserFavorites : AppCompatActivity() {

    /**
     * Set only by the connection callbacks and by onStop; the polling runnable and the
     * remove-favourite menu check it before they use mService.
     */
    private var mBound: Boolean = false
    private var serviceIntent: Intent? = null
    /**
     * Holds a directly constructed instance until onServiceConnected replaces it with the instance
     * the binder returns.
     */
    var mService: RadioPlayerService = RadioPlayerService()
    lateinit var  favRunnable:Runnable
    lateinit var  favHandler:Handler
    private lateinit var adLoader02:AdLoader
    private lateinit var rewardedAd: RewardedAd
    /**
     * Typed Any, but only RadioStation objects are added, so the click handler and the removal
     * check or cast to that type. Entries are in fetch-completion order, not FavList order.
     */
    private lateinit var radioFavLst:MutableList<Any>
    private val connection = object : ServiceConnection {

        override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
            // The binder is cast to the service's LocalBinder to reach the running service
            // instance; mService is assigned before mBound turns true.
            val binder = service as RadioPlayerService.LocalBinder
            mService = binder.getService()
            mBound = true
        }

        override fun onServiceDisconnected(arg0: ComponentName?) {
            mBound = false
        }
    }

    val radioStationsFirebaseDb = FirebaseFirestore.getInstance()
    private  val user = FirebaseAuth.getInstance().currentUser

    /**
     * Maps a stationIndex to its Firestore document id, so removal can turn the service's current
     * index back into the id stored in FavList; for example, if the third station to arrive has id
     * "x", the entry is 2 -> "x".
     */
    val stationIndxIdMap= HashMap<Int,String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_favorites)
        radioFavLst = ArrayList()
        favHandler = Handler()
          supportActionBar!!.title = "قائمتى المفضلة"
        // Each load asks for one ad (the 1 passed to loadAds), and every ad that arrives replaces
        // the content of FrameLayoutNative03.
        adLoader02 = AdLoader.Builder(this, getString(R.string.NativeAd02))
            .forUnifiedNativeAd { ad:UnifiedNativeAd ->

                val  adView = layoutInflater.inflate(
                    R.layout.native_ad_template02, null
                ) as UnifiedNativeAdView

                 val txtAd = adView.findViewById<TextView>(R.id.TxtAdHeader02)
                txtAd.setText(ad.headline)
                adView.mediaView = adView.findViewById<MediaView>(R.id.ad_media02)
                adView.mediaView.setMediaContent(ad.mediaContent)
                adView.mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                adView.setNativeAd(ad)

                val frameLayout = findViewById<FrameLayout>(R.id.FrameLayoutNative03)
                // Clearing first keeps only the newest ad in the slot instead of stacking one view
                // per rotation.
                frameLayout.removeAllViews()
                frameLayout.addView(adView)

                // After a native ad is displayed, this waits 7 s on a background thread and
                // requests the next one, so the slot rotates about every 7 s until the activity
                // is destroyed.
                Thread {
                    Thread.sleep(7000)
                    if (!isDestroyed) adLoader02.loadAds(AdRequest.Builder().build(),1)
                }.start()

            }

            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(errorCode: Int) {
                      // A failed load asks again at once, with no delay, until the activity is destroyed.
                      Thread {
                        if (!isDestroyed) adLoader02.loadAds(AdRequest.Builder().build(),1)
                    }.start()
                }
            })
            .withNativeAdOptions(NativeAdOptions.Builder()
                // Methods in the NativeAdOptions.Builder class can be
                // used here to specify individual options settings.
                .build())
            .build()


        // The first native-ad request is started here on a background thread; every later request
        // comes from the success or failure callbacks above.
        Thread {
            adLoader02.loadAds(AdRequest.Builder().build(),1)
        }.start()


        // The rewarded ad is loaded once here and is only shown from a list tap if the load has
        // finished by then.
        rewardedAd = RewardedAd(this,

            "ca-app-pub-0000000000000000/0000000000")



        val  rewardedAdLoadCallback = object : RewardedAdLoadCallback() {
            override fun onRewardedAdLoaded() {
                // Ad successfully loaded.
            }

            override fun onRewardedAdFailedToLoad(errorCode:Int) {
                // Ad failed to load.
                super.onRewardedAdFailedToLoad(errorCode)
            }
        }

         rewardedAd.loadAd(AdRequest.Builder().build(), rewardedAdLoadCallback)


                // Needs a signed-in user with an email, since both are unwrapped with !! and would
                // throw otherwise.
                radioStationsFirebaseDb.collection("Users").document(user!!.email!!).get().addOnSuccessListener {

                    // stationIndx counts stations actually added, while fetchedCount counts
                    // finished fetches, success or failure, so the runnable can tell when every
                    // fetch is done.
                    var stationIndx = 0
                    var fetchedCount = 0
                    val favIds = it.get("FavList") as MutableList<String>?
                    favIds?.forEach {


                        // The fetches run independently and complete in any order; with FavList
                        // [a, b, c] and b missing, a and c get indices 0 and 1 in whichever order
                        // they arrive, and fetchedCount still reaches 3.
                        radioStationsFirebaseDb.collection("EgyptRadioStations").document(it).get().addOnSuccessListener {

                            // Counted before the null check, so a missing station document still
                            // counts as finished.
                            fetchedCount++
                            // A favourite whose station document no longer exists is left out.
                            val station = it.toObject(RadioStation::class.java) ?: return@addOnSuccessListener
                            station.stationIndex=stationIndx
                            val stationId = it.id
                            stationIndxIdMap[stationIndx]=stationId
                            stationIndx++
                            radioFavLst.add(station)

                        }.addOnFailureListener { fetchedCount++ }

                    }


                    // Polls every 500 ms until every favourite's fetch has completed, at least one
                    // station has arrived and the service is bound, then builds the adapter and
                    // hands the playlist to the service once. While the list stays empty, it keeps
                    // re-posting itself.
                    favRunnable = Runnable{

                       // With three favourite ids, all three fetches complete, two stations found
                       // and the service bound, the condition holds (size 2 > 0, count 3 == 3) and
                       // the list is shown.
                       if(radioFavLst.size>0 && fetchedCount == favIds?.size && mBound) {

                           val listView = findViewById<ListView>(R.id.LstViewFavStations)
                           // The adapter and the service playlist share the same list object, so a
                           // row position is also the stationIndex the service uses to play it.
                           listView.adapter = RadioAdapter(applicationContext, radioFavLst)
                           mService.setPlaylist(radioFavLst)
                          Toast.makeText(this@UserFavorites, "تم نقل تشغيل الراديو إلى قائمتك المفضلة", Toast.LENGTH_SHORT).show()

                       }
                       else favHandler.postDelayed(favRunnable,500)
                    }

                    favHandler.post(favRunnable)
                }


        // The listener is attached before any data arrives; there is no adapter, and so nothing to
        // tap, until the runnable sets one.
        val radioStationsListView= findViewById<ListView>(R.id.LstViewFavStations)

        radioStationsListView.setOnItemClickListener(object :AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                // The ad is shown if ready, but playback below starts at once without waiting for
                // the ad or its reward.
                if (rewardedAd.isLoaded) {
                    val adCallback = object: RewardedAdCallback() {
                        override fun onRewardedAdOpened() {
                            // Ad opened.
                        }

                        override fun onRewardedAdClosed() {
                            // Ad closed.
                        }

                        override fun onUserEarnedReward(reward: RewardItem) {
                            // User earned reward.
                        }
                    }
                    rewardedAd.show(this@UserFavorites, adCallback)
                }

                // position indexes radioFavLst directly, because the adapter was built from this
                // same list.
                val obj= radioFavLst[position]
                if(obj is RadioStation) {
                    mService.playStation(obj.stationIndex!!)
                    supportActionBar!!.title = obj.title

                }
            }
        })


        // After 5 s the check runs back on the main thread, and the toast appears only if no
        // station has been added by then.
        Thread {

            Thread.sleep(5000)

            runOnUiThread{

                if(radioFavLst.size<=0)
                     Toast.makeText(this, " يرجى الإنتظار قليلاً أو إضافة محطات مفضلة من القائمة الرئيسية أولاً لتظهر لك هنا", Toast.LENGTH_SHORT).show()
            }

    }.start()



    }


    override fun onStart() {
        super.onStart()
        // Bind to the player service
        Intent(this, RadioPlayerService::class.java).also { intent ->

            bindService(intent, connection, Context.BIND_AUTO_CREATE)

        }
    }

    override fun onStop() {
        super.onStop()
        // unbindService throws if the connection is not bound, so it is only called while mBound
        // is true.
        if (mBound) {
            unbindService(connection)
            mBound = false
        }
    }

    /**
     * The default back handling runs first, and the toast is shown after it.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        Toast.makeText(this, "للعودة إلى القائمة الرئيسية للراديو يرجى إختيار القائمة الرئيسية من القائمة بأعلى.", Toast.LENGTH_LONG).show()

    }



    /**
     * Hides the three main-menu items that this screen does not use.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {

        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.main, menu)
        var addToFavMenuitem = menu!!.findItem(R.id.AddToFavListItem)
          addToFavMenuitem.setVisible(false)

        var itemExit=menu.findItem(R.id.ItemExit)
          itemExit.setVisible(false)
        var itemMainActivity = menu.findItem(R.id.MainActivityItem)
          itemMainActivity.setVisible(false)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
          R.id.ItemPlays -> {
              val i = Intent(this, PlaysArchive::class.java)
                // FLAG_ACTIVITY_NEW_TASK starts PlaysArchive as a new task.
                i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
              startActivity(i)
          }
          R.id.ItemShare -> {
                val shareIntent= Intent()

              // ACTION_SEND with type text/plain lets the user pick any app that shares text.
              shareIntent.action= Intent.ACTION_SEND
              shareIntent.putExtra(Intent.EXTRA_SUBJECT, "تطبيق راديو مصر. الأول من نوعه فى العالم العربى")
              shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.obreno.radioapp")
              shareIntent.type="text/plain"
              startActivity(shareIntent)
          }
            // Removal targets the station the service reports as current, not a selected row, and
            // does nothing unless the service is bound and the list is non-empty.
            R.id.RemoveFavListItem -> {
                 if (mBound) {
                    if(radioFavLst.size>0) {
                      val stationIndx = mService.getStationIndex()
                      // stationId is null when the service's current index has no entry in the
                      // map.
                      val stationId = stationIndxIdMap[stationIndx]
                      val stationTitle = mService.getStationTitle()
                      val alertDialog = AlertDialog.Builder(this)
                      alertDialog.setTitle("  حذف من المفضلة")

                      alertDialog.setMessage("هل تريد حذف محطة راديو  ${stationTitle} من قائمتك المفضلة؟ ")
                      alertDialog.setIcon(R.drawable.ic_delete)


                      alertDialog.setNegativeButton(
                          "لا"
                      ) { dialog, _ -> dialog.dismiss() }

                      // "Yes" sits on the neutral button; it dismisses the dialog, reads the
                      // user's document and then removes the station id from FavList.
                      alertDialog.setNeutralButton(
                          "نعم"
                      ) { dialog, _ ->

                          dialog.dismiss()

                          val firebaseAuth = FirebaseAuth.getInstance()

                          val user = firebaseAuth.currentUser
                          val userCollectionRef = radioStationsFirebaseDb.collection("Users")
                                      .document(user!!.email!!)

                          userCollectionRef


                              .get().addOnSuccessListener {

                                          // arrayRemove deletes every occurrence of stationId from
                                          // the FavList array; the get before it only makes sure
                                          // the user document could be read.
                                          userCollectionRef.update(
                                              "FavList",
                                              FieldValue.arrayRemove(stationId)
                                          ).addOnSuccessListener {

                                              Toast.makeText(
                                                  this,
                                                  "تم حذف محطة ${stationTitle} من قائمتك المفضلة بنجاح",
                                                  Toast.LENGTH_SHORT
                                              ).show()
                                              // After the server update succeeds, local entries
                                              // with the removed index are dropped and a new
                                              // adapter is built over the shorter list.
                                              radioFavLst.removeAll {

                                                  (it as RadioStation).stationIndex == stationIndx
                                              }
                                               val listView = findViewById<ListView>(R.id.LstViewFavStations)
                                              listView.adapter = RadioAdapter(applicationContext, radioFavLst)

                                          }


                                      }.addOnFailureListener {
                                          // This listener is attached to the get, so it reports a
                                          // failed read of the user document.
                                          Toast.makeText(
                                              this,
                                              "حدث خطأ أثناء حذف المحطة من المفضلة. يرجى المحاولة مرة أخرى",
                                              Toast.LENGTH_LONG
                                          ).show()
                                      }

                          }

                          alertDialog.show()

                      }
                    }

            }

            R.id.SuggestItem -> {


                // FLAG_ACTIVITY_NEW_TASK starts the Suggestion screen as a new task.
                val i = Intent(this, Suggestion::class.java)

                i.flags = Intent.FLAG_ACTIVITY_NEW_TASK


                startActivity(i)



            }
        }



        // Every branch falls through to the superclass result instead of returning true itself.
        return super.onOptionsItemSelected(item)
    }


}
