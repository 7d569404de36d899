/*
 * Builds list rows for a mixed list of radio stations and native ads, choosing the layout by the
 * runtime type of each element. Station rows get their title at once and fetch the icon bytes from
 * Firebase Storage, setting the image only when that download succeeds. Any other element is cast
 * to UnifiedNativeAd and bound into the ad template. Item ids are list positions, and the count is
 * the list size.
 */
package com.obreno.radioapp

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.firebase.storage.FirebaseStorage

class RadioAdapter(private val radioContext: Context, private val stationsLst:List<Any>): BaseAdapter(){
    private val storageRef= FirebaseStorage.getInstance()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val currentItem= stationsLst[position]
        if(currentItem is RadioStation) {
            val li = LayoutInflater.from(radioContext)
            val entryView = li.inflate(R.layout.radio_station_entry, null)
            entryView.findViewById<TextView>(R.id.TxtViewStationTitle).text = currentItem.title
            // Leading slashes are stripped from the stored icon path before it becomes a child of
            // the storage root; a null icon throws here.
            val iconRef = storageRef.reference.child(currentItem.icon!!.trimStart('/'))
            // A download larger than 90,000 bytes fails, so the success listener never runs and no
            // icon is set on the row.
            val maxDownloadBytes: Long = 90_000
            var stationIconBitmap: Bitmap? = null
            val th = Thread {
                iconRef.getBytes(maxDownloadBytes).addOnSuccessListener {
                    stationIconBitmap = BitmapFactory.decodeByteArray(it, 0, it.size)

                    entryView.findViewById<ImageView>(R.id.ImgViewStationIcon)
                        .setImageBitmap(stationIconBitmap)
                }
            }


            th.start()
            // The row is returned before the icon arrives, and the bitmap is applied to this view
            // later from the success listener.
            return entryView
        }
        else{
            // Any element that is not a RadioStation is treated as an ad, so another type throws
            // ClassCastException.
            val curItem= stationsLst[position] as UnifiedNativeAd
            val li= LayoutInflater.from(radioContext)
            val adView= li.inflate(R.layout.native_ad_template, null) as UnifiedNativeAdView
            adView.findViewById<TextView>(R.id.TxtAdHeader).text= curItem.headline
            adView.setMediaView(adView.findViewById<MediaView>(R.id.ad_media))
            adView.mediaView.setMediaContent(curItem.mediaContent)
            adView.mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
            // The media view is assigned and filled before the ad is registered with the view.
            adView.setNativeAd(curItem)
            return adView
        }
    }

    override fun getItem(position: Int): Any {
        return stationsLst[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return stationsLst.size
    }
}
