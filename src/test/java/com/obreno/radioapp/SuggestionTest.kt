package com.obreno.radioapp

import android.widget.Button
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SuggestionTest {
    private lateinit var activity: Suggestion

    @Before
    fun open() {
        Host.useData()
        Host.startService()
        activity = Host.openFromMain(R.id.SuggestItem) as Suggestion
    }

    /**
     * Returns SuggestBody of each stored suggestion in the order added; an empty list means
     * nothing was written.
     */
    private fun send(text: String): List<Any?> {
        activity.findViewById<TextInputEditText>(R.id.TxtSuggestBody).setText(text)
        activity.findViewById<Button>(R.id.BtnSendMsg).performClick()
        Host.run(Duration.ofMillis(100))
        return FirebaseFirestore.getInstance().collection("إقتراحات").get().result!!.documents.map { it.get("SuggestBody") }
    }

    @Test
    fun aSuggestionIsSentAndTheFieldCleared() {
        assertEquals(listOf("أضيفوا إذاعة الشباب و الرياضة"), send("أضيفوا إذاعة الشباب و الرياضة"))
        assertEquals("تم إرسال رسالتك بنجاح و و نعدكم أن تكون محل إهتمامنا", ShadowToast.getTextOfLatestToast())
        assertEquals("", activity.findViewById<TextInputEditText>(R.id.TxtSuggestBody).text.toString())
    }

    @Test
    fun aBlankSuggestionIsNotSent() {
        // Text of only spaces counts as blank.
        assertEquals(listOf<Any?>(), send("   "))
        assertEquals("يرجى إدخال  محتوى الإقتراح قبل الإرسال..", ShadowToast.getTextOfLatestToast())
    }
}
