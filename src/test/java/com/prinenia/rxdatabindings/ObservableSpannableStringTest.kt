/*
 * Runs under Robolectric so the Android text and Parcel classes work in a JVM test. It checks that
 * ObservableSpannableString starts empty, sends each value set, and throws IllegalStateException
 * from get() when its stored value is null. It also checks that both text and spans survive a
 * Parcel write and read.
 */
package com.prinenia.rxdatabindings

import android.databinding.ObservableField
import android.graphics.Typeface
import android.os.Parcel
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import com.prinenia.example.observe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ObservableSpannableStringTest {
    @Test
    fun fieldStartsEmptyNotifiesOnSetAndRefusesToReturnNull() {
        val field = ObservableSpannableString()
        assertEquals("", field.get().toString())
        val values = field.observe().test()
        val text = SpannableString("new")
        field.set(text)
        values.assertValuesOnly(text)

        // Reflection writes null straight into ObservableField's mValue, bypassing set, to reach
        // the null case that get() must refuse.
        ObservableField::class.java.getDeclaredField("mValue").apply { isAccessible = true }.set(field, null)
        assertThrows(IllegalStateException::class.java) { field.get() }
    }

    @Test
    fun parcelKeepsTextAndSpans() {
        val text = SpannableString("bold text")
        text.setSpan(StyleSpan(Typeface.BOLD), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val parcel = Parcel.obtain()
        parcel.writeParcelable(ObservableSpannableString(text), 0)
        // The position must go back to 0 before reading, or readParcelable would start after the
        // written data.
        parcel.setDataPosition(0)
        val read = parcel.readParcelable(javaClass.classLoader, ObservableSpannableString::class.java)!!.get()

        assertEquals("bold text", read.toString())
        val span = read.getSpans(0, read.length, StyleSpan::class.java).single()
        // The bold span must come back with style BOLD over characters 0 to 4, the word "bold".
        assertEquals(listOf(Typeface.BOLD, 0, 4), listOf(span.style, read.getSpanStart(span), read.getSpanEnd(span)))
    }
}
