/*
 * Plays a list of radio stations loaded from a Firestore collection through one ExoPlayer, as a
 * service that clients both start and bind to. onCreate builds the player and a media
 * notification, then queries Firestore asynchronously; on success setPlaylist turns each
 * RadioStation into an HLS or progressive source inside one ConcatenatingMediaSource, so a
 * station's window index is its position in the list. Maps keyed by that index let the
 * notification and the getters resolve the current station's title, description and document id.
 * Clients bind through LocalBinder and call playStation, which waits for fullStations before
 * seeking.
 */
package com.obreno.radioapp.playerServicePckg

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.widget.Toast
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
import com.google.firebase.firestore.QuerySnapshot
import com.obreno.radioapp.MainActivity
import com.obreno.radioapp.R
import com.obreno.radioapp.RadioStation

class RadioPlayerService : Service() {

    /**
     * Nullable so onDestroy can drop it after release; every other member dereferences it with !!,
     * which assumes onDestroy has not run yet.
     */
    private var player: SimpleExoPlayer? = null
    /**
     * Holds one window per RadioStation in list order; setPlaylist clears and refills it instead
     * of making a new one.
     */
    private val allStationsMediaSource = ConcatenatingMediaSource()
    /**
     * Keys are positions in the Firestore result, which getStationId looks up with the player's
     * current window index.
     */
    private val stationIndxIdMap: HashMap<Int, String> = HashMap() // station index to document id
    /**
     * Rebuilt by each setPlaylist call; the notification callbacks and getStationTitle read it.
     */
    private val stationInfoMap: HashMap<Int, RadioStation> = HashMap()
private var playerNotificationManager: PlayerNotificationManager? = null

    private lateinit var dataSourceFactory: DefaultDataSourceFactory
    /**
     * Becomes true only when the Firestore query returns at least one document; until then
     * playStation shows a wait toast instead of seeking.
     */
    private var fullStations = false
    private var durationSet = false
    private lateinit var stationsRunnable: Runnable
    private lateinit var durationRunnable: Runnable
    private lateinit var mHandler: Handler
    private val radioStationsFirebaseDb = FirebaseFirestore.getInstance()
    private var bitMapList: MutableList<Bitmap>? = null
    /**
     * Filled only with RadioStation objects by the Firestore callback; the stations getter returns
     * this same list.
     */
    private lateinit var radiosLst: MutableList<Any>


    override fun onCreate() {
        super.onCreate()


        bitMapList = ArrayList()

        radiosLst = ArrayList<Any>()
        // Created on the main thread in onCreate, so the polling runnables posted to it run on the
        // main looper.
        mHandler = Handler()
        player = SimpleExoPlayer.Builder(this).build()

        // Shared by every media source that setPlaylist creates.
        dataSourceFactory = DefaultDataSourceFactory(this,
            Util.getUserAgent(this, "AudioDemo"))

        // The player is attached only after the stations load, so no notification is posted before
        // then.
        playerNotificationManager = PlayerNotificationManager.createWithNotificationChannel(
            this,
            "BREAKFAST RADIO",
            R.string.exo_download_notification_channel_name ,
            R.string.exo_download_notification_channel_name ,
            1000,
            object : PlayerNotificationManager.MediaDescriptionAdapter {

 // Tapping the notification opens MainActivity; FLAG_UPDATE_CURRENT updates an existing
 // PendingIntent with request code 0 instead of creating another.
 override fun createCurrentContentIntent(player: Player): PendingIntent ?{

     val intent = Intent(this@RadioPlayerService, MainActivity::class.java)
     return PendingIntent.getActivity(
         this@RadioPlayerService, 0, intent,  PendingIntent.FLAG_UPDATE_CURRENT

     )



  }

   override fun getCurrentContentText(player: Player): String? {
      // Throws if the current window has no entry in stationInfoMap.
      return stationInfoMap[player.currentWindowIndex]!!.description
  }

override fun getCurrentContentTitle(player: Player): String {
  return  stationInfoMap[player.currentWindowIndex]!!.title!!
}

    override fun getCurrentLargeIcon(
        player: Player,
        callback: PlayerNotificationManager.BitmapCallback
    ): Bitmap?{
// Decodes the icon from assets on every call and returns it directly, so the callback is never
// used.
return assets.open("radiomasr04.png").use { BitmapFactory.decodeStream(it) }
    }


}, object : PlayerNotificationManager.NotificationListener {

    override fun onNotificationCancelled(notificationId: Int, dismissedByUser: Boolean) {

        stopSelf()

    }

    override fun onNotificationPosted(
        notificationId: Int,
        notification: Notification,
        ongoing: Boolean
    ) {

        // A non-ongoing notification, such as one for paused playback, stays shown but the service
        // leaves the foreground; an ongoing one puts the service in the foreground.
        if (!ongoing){
            stopForeground(false)
        }else{
            startForeground(notificationId,notification)

        }

    }

}
        )

// Cache settings
val settings = FirebaseFirestoreSettings.Builder()
    .setPersistenceEnabled(true)
    .setCacheSizeBytes(-1)
    .build()

// Settings are applied before the first query; -1 equals Firestore's CACHE_SIZE_UNLIMITED, so the
// local cache is not trimmed.
radioStationsFirebaseDb.firestoreSettings = settings
 // Only success is handled; on failure radiosLst stays empty and fullStations stays false.
 radioStationsFirebaseDb.collection("EgyptRadioStations")
    .get()
    .addOnSuccessListener(object :OnSuccessListener<QuerySnapshot>{

    override fun onSuccess(snapshot: QuerySnapshot) {


        if (snapshot.documents.size > 0){
            val stations : MutableList<DocumentSnapshot> = snapshot.documents
            for ((i,stat) in stations.withIndex()){

                val stationInfo:RadioStation = stat.toObject(RadioStation::class.java)!!

                // Every entry here is a RadioStation, so i is also the window index that
                // setPlaylist gives this station.
                stationInfo.stationIndex = i

                stationIndxIdMap.put(i,stat.getId())
    radiosLst.add(stationInfo)

}

            if (radiosLst.size > 0){

                setPlaylist(radiosLst)
                // Attaching now means the notification callbacks find entries in stationInfoMap.
                playerNotificationManager!!.setPlayer(player)
            }
    fullStations = true
        }}})



    player!!.addListener(object : Player.EventListener {

        override fun onPlayerError(error: ExoPlaybackException) {
            Toast.makeText(
                this@RadioPlayerService,
                "هناك بطئ فى مصدر المحطة يرجى تخطى المحطة أو الإنتظار قليلاً. و يرجى التأكد من الإتصال بالأنترنت.",
                Toast.LENGTH_LONG
            )
                .show()
            // Re-prepares the failing source, so each new error shows the toast again and retries
            // again.
            player!!.retry()
        }

        override fun onPlayerStateChanged(
            playWhenReady: Boolean,
            playbackState: Int
        ) {
            // True only on the first READY callback with a known duration; for example READY with
            // duration 5000 sets it true, and the next state callback sets it false again because
            // of !durationSet.
            durationSet = (playbackState == Player.STATE_READY && player!!.duration > 0 && !durationSet)

        }


    })
}

/**
 * Rebuilds stationInfoMap and the concatenated source from playList and prepares the player
 * paused; stationIndxIdMap is left as it is.
 */
fun setPlaylist(playList: MutableList<Any>){
stationInfoMap.clear()
allStationsMediaSource.clear()

for (radio in playList){
    // Items that are not radio stations (ad rows) are skipped
    if (radio is RadioStation) {


    // Keyed by the window index that the station's source gets below, so that lookups by
    // player.currentWindowIndex find the station shown in the notification.
    stationInfoMap.put(allStationsMediaSource.size,radio)

    val mediaSource : MediaSource


    // Any URL containing ".m3u8" gets an HLS source; every other URL, such as a direct MP3 stream,
    // gets a progressive source.
    if (radio.url!!.contains(".m3u8")){

        val uri = Uri.parse(radio.url)
        mediaSource = HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
        allStationsMediaSource.addMediaSource(mediaSource)
    }else{

        val uri = Uri.parse(radio.url)
        mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
        allStationsMediaSource.addMediaSource(mediaSource)

    }
    }

}

 player!!.prepare(allStationsMediaSource)
 // The sources are prepared but stay paused; playback starts only through playStation.
 player!!.playWhenReady = false}


/**
 * stationIndex is a window index, that is, the station's position among the RadioStation entries.
 */
fun playStation(stationIndex: Int){

    // Read before any seek so the branches compare against the window that was playing.
    val currentWindowIndex: Int = player!!.currentWindowIndex

    val mgr = baseContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    val networkInfo = mgr.activeNetworkInfo

    if (networkInfo != null && networkInfo.isConnected){

        try {

            // Once loaded, a paused player seeks and plays even when the index is the current one,
            // and a playing player switches only to a different index; e.g. playing window 2 with
            // playStation(2) matches no branch and does nothing.
            if (fullStations && !player!!.playWhenReady) {
                player!!.seekTo(stationIndex,0)
                player!!.playWhenReady = true
            } else if (fullStations && currentWindowIndex != stationIndex) {
                player!!.seekTo(stationIndex,0)

                player!!.playWhenReady = true

            } else if (!fullStations || currentWindowIndex != stationIndex){
                Toast.makeText(this, "يرجى الإنتظار حتى تحميل المحطة", Toast.LENGTH_SHORT)
                    .show()
            }

        }catch (e : Exception){
            // Reached when, for example, seekTo throws IllegalSeekPositionException for an index
            // past the last window.
            Toast.makeText(
                this, " " +
                        "هذه المحطة غير متاحة الأن يرجى الإنتظار أو الإنتقال لمحطة أخرى. " +
                        "أيضا يرجى التأكد من إختيار قائمة التشغيل الصحيحة" +
                        " (قائمتى/القائمة الرئيسية) من القائمة بأعلى", Toast.LENGTH_LONG
            ).show()
        }

    }else{
        // Without an active connection the player is paused and no seek happens.
        player!!.playWhenReady = false
        Toast.makeText(this, "أنت غير متصل بالأنترنت. يرجى الإتصال أولاً لتتمكن من الإستماع"
            , Toast.LENGTH_SHORT).show()
    }


    }


    fun getStationTitle(): String {

        // Throws if the current window has no station or the station has no title.
        return stationInfoMap[player!!.currentWindowIndex]!!.title!!

    }

fun getStationId(): String{
    // Throws if no document id was stored for the current window.
    return stationIndxIdMap[player!!.currentWindowIndex] !!



}

fun getStationIndex(): Int{

    return player!!.currentWindowIndex

}

/**
 * Returns the list at once, even before Firestore has filled it. The runnable only re-posts itself
 * every 200 ms until fullStations is true and changes nothing; each call replaces the earlier one.
 */
val stations: MutableList<Any> get() {

    if (::stationsRunnable.isInitialized) mHandler.removeCallbacks(stationsRunnable)
    stationsRunnable = Runnable {

        if (fullStations) {
            return@Runnable
        }

            mHandler.postDelayed(stationsRunnable, 200)

    }

    mHandler.post(stationsRunnable)

    return radiosLst
}

/**
 * Returns the duration known right now; ExoPlayer reports C.TIME_UNSET before it is known. The
 * runnable polls every 600 ms and has no other effect; each call replaces the earlier one.
 */
val stationDuration: Long get() {
    if (::durationRunnable.isInitialized) mHandler.removeCallbacks(durationRunnable)
    durationRunnable = Runnable {
    if (player!!.duration > 0 && durationSet) {
        return@Runnable
    }
            mHandler.postDelayed(durationRunnable,600)

    }
    mHandler.post(durationRunnable)

    return player!!.duration
}

/**
 * Seeks within the current window to a position in milliseconds.
 */
fun seekTo(positionMs: Long) {
    player!!.seekTo(positionMs)}


val currentPosition: Long get() {return player!!.currentPosition}

/**
 * onBind returns this binder, so clients in the same process call the service's methods directly.
 */
private val  binder = LocalBinder()

    inner class LocalBinder : Binder() {
        fun getService(): RadioPlayerService = this@RadioPlayerService

    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
 // START_STICKY asks the system to recreate the service if it is killed; the intent is not read.
 return Service.START_STICKY
    }

override fun onBind(intent: Intent): IBinder? {
return binder
}

override fun onDestroy() {

    // The notification manager is detached and the polls are removed before release, so neither
    // drives a released player.
    playerNotificationManager!!.setPlayer(null)
    // Removes both polling runnables along with any other queued messages.
    mHandler.removeCallbacksAndMessages(null)
    player!!.release()
    player = null
    super.onDestroy()
}}
