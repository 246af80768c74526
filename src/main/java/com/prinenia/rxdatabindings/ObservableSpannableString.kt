/*
 * Holds a SpannableString that data binding can observe and that can be written to and restored
 * from a Parcel, with its spans kept by TextUtils' CharSequence parceling.
 */
package com.prinenia.rxdatabindings

import android.databinding.ObservableField
import android.os.Parcel
import android.os.Parcelable
import android.text.SpannableString
import android.text.TextUtils

class ObservableSpannableString @JvmOverloads constructor(value: SpannableString = SpannableString("")) : ObservableField<SpannableString>(value), Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        TextUtils.writeToParcel(get(), dest, flags)
    }

    override fun get(): SpannableString {
        // A stored null throws here rather than reaching callers.
        return super.get() ?: throw IllegalStateException()
    }

    override fun set(value: SpannableString) {
        super.set(value)
    }

    companion object CREATOR : Parcelable.Creator<ObservableSpannableString> {
        override fun createFromParcel(source: Parcel): ObservableSpannableString {
            // The cast requires the unparcelled text to be a SpannableString, otherwise a
            // ClassCastException is thrown.
            val text = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(source) as SpannableString
            return ObservableSpannableString(text)
        }

        override fun newArray(size: Int): Array<ObservableSpannableString?> {
            return arrayOfNulls(size)
        }
    }

}
