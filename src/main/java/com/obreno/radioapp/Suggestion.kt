/*
 * Shows a feedback form that stores non-blank text as a new document in a Firestore collection,
 * while a frame on the same screen cycles native ads. The AdLoader is built once in onCreate and
 * first asked for an ad on a background thread. Each loaded ad is inflated into a template and
 * swapped into the frame, and each success or failure starts another request, stopping only once
 * the activity is destroyed. Touches that begin outside the focused text field hide the soft
 * keyboard.
 */
package com.obreno.radioapp

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.firestore.FirebaseFirestore

class Suggestion : AppCompatActivity() {
    /**
     * Built in onCreate and reused for every request, including those made from the callbacks' own
     * threads.
     */
    private lateinit var adLoader02: AdLoader
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_suggestion)
        // Each delivered ad replaces whatever is in the frame, then schedules the next request, so
        // ads keep rotating until the activity is destroyed.
        adLoader02= AdLoader.Builder(this, getString(R.string.NativeAd02))
            .forUnifiedNativeAd { ad02 ->
                val adView= layoutInflater.inflate(R.layout.native_ad_template02, null) as UnifiedNativeAdView

                adView.findViewById<TextView>(R.id.TxtAdHeader02).text= ad02.headline

                adView.setMediaView(adView.findViewById<MediaView>(R.id.ad_media02))
                adView.mediaView.setMediaContent(ad02.mediaContent)
                adView.mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP)

                adView.setNativeAd(ad02)

                val frameLayoutNative= findViewById<FrameLayout>(R.id.FrameLayoutNative04)
                // Clearing the frame first keeps exactly one ad view in it at a time.
                frameLayoutNative.removeAllViews()
                frameLayoutNative.addView(adView)
                // load the next ad after a short pause
                Thread{
                    // Waiting 7000 ms means each ad stays visible for about seven seconds before
                    // the next request, which is made until the activity is destroyed.
                    Thread.sleep(7000)
                    if (!isDestroyed) adLoader02.loadAds(AdRequest.Builder().build(), 1)
                }.start()

            }
            .withAdListener(object : AdListener() {
                // A failed load is retried at once with no pause or limit, so repeated failures
                // keep sending requests until the activity is destroyed.
                override fun onAdFailedToLoad(errorCode: Int) {
                    Thread{
                        if (!isDestroyed) adLoader02.loadAds(AdRequest.Builder().build(), 1)
                    }.start()
                }
            })
            .withNativeAdOptions(NativeAdOptions.Builder().build())
            .build()
        // Starts the cycle; every later request comes only from the load and failure callbacks
        // above.
        Thread{
            adLoader02.loadAds(AdRequest.Builder().build(), 1)
        }.start()

        // The !! throws if the activity has no support action bar.
        supportActionBar!!.title="اقتراحاتكم محل إهتمامنا"
        val fireBaseDB= FirebaseFirestore.getInstance()
        findViewById<Button>(R.id.BtnSendMsg).setOnClickListener {
            val txtSuggestBody =findViewById<TextInputEditText>(R.id.TxtSuggestBody).text.toString()
            // Blank input, including whitespace only, is rejected with a toast and nothing is
            // sent.
            if (!txtSuggestBody.isBlank()){
                // Each send adds a new document with a generated id holding one field, so sending
                // the same text twice creates two documents.
                val dataMap= hashMapOf("SuggestBody" to txtSuggestBody)
                fireBaseDB.collection("إقتراحات").add(dataMap).addOnSuccessListener() {
                        Toast.makeText(this,"تم إرسال رسالتك بنجاح و و نعدكم أن تكون محل إهتمامنا",
                                Toast.LENGTH_LONG).show()
                        // The field is cleared only after the write succeeds, so on failure the
                        // text stays for another try.
                        findViewById<TextInputEditText>(R.id.TxtSuggestBody).text!!.clear()

                }.addOnFailureListener() {
                    Toast.makeText(this, "لم يتم إرسال الرسالة يرجى المحاولة مرة أخرى",
                        Toast.LENGTH_LONG).show()
                }
            }
            else
                Toast.makeText(this, "يرجى إدخال  محتوى الإقتراح قبل الإرسال..",
                    Toast.LENGTH_LONG).show()
        }
    }

    //when user clicks outside the keyboard, keyboard should be dismissed
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if(ev.action==MotionEvent.ACTION_DOWN){
            val crView= currentFocus

            if (crView is EditText){
                val crCoord= Rect()
                crView.getGlobalVisibleRect(crCoord)
                // Raw coordinates are screen-relative, like the global visible rect, so a touch
                // inside the field leaves focus and keyboard unchanged.
                if(!crCoord.contains(ev.rawX.toInt(), ev.rawY.toInt())){
                    crView.clearFocus()
                    val imm= getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(crView.windowToken, 0)
                }
            }
        }
        // The event is always passed on, so the touch still reaches the view under it after the
        // keyboard is hidden.
        return super.dispatchTouchEvent(ev)
    }
}
