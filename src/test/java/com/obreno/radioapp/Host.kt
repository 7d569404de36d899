package com.obreno.radioapp

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.obreno.radioapp.playerServicePckg.RadioPlayerService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The host's part, which Android does and Robolectric leaves out: creating RadioPlayerService and
 * serving its binder to bindService, and building the activity that a recorded intent names.
 */
object Host {
    lateinit var service: RadioPlayerService

    fun startService() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, RadioPlayerService::class.java)
        service = Robolectric.buildService(RadioPlayerService::class.java, intent).create().startCommand(0, 1).get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, RadioPlayerService::class.java), service.onBind(intent))
    }

    fun <T : Activity> launch(activityClass: Class<T>, intent: Intent? = null): T {
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
        run(Duration.ofSeconds(2))
        return activity
    }

    /** Builds the activity that the app last asked to start. */
    fun launchStarted(): Activity {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        return launch(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    /** Lets the main looper run for the given time, with the app's worker threads in step. */
    fun run(time: Duration) {
        var left = time.toMillis()
        while (left > 0) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(left, 100)))
            left -= 100
        }
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
