package com.prinenia.example

import android.databinding.ObservableInt
import android.text.SpannableString
import com.prinenia.rxdatabindings.ObservableSpannableString

// Uses the library as an app would and prints each value that it is sent. Run with
// mvn -B -ntp -q test-compile exec:java (see README.md).
fun main() {
    var counter = ObservableInt(0)
    val counts = counter.observe().subscribe { println("counter sent $it") }
    counter++
    counter++
    counter.inc(2)
    println("inc(2) keeps counter() at ${counter()}")
    counter--
    counter.dec(0)
    counter.dec(0)
    counter.set(7.9)
    counts.dispose()
    counter++
    println("after dispose, counter() is ${counter()} and nothing was sent")

    val title = ObservableSpannableString()
    val titles = title.observe().subscribe { println("title sent \"$it\"") }
    title.set(SpannableString("Hello, data binding"))
    titles.dispose()
}
