/*
 * Checks the extension functions on the data binding observable fields. observe turns a field into
 * a stream that sends only values set after subscribing, and set narrows a number to the field's
 * type. Invoking a field reads its value, ++ and -- step the same field object in place, and inc
 * and dec with a bound stop at that bound. Each test builds its own fields, so no state is shared
 * between tests.
 */
package com.prinenia.example

import android.databinding.ObservableBoolean
import android.databinding.ObservableByte
import android.databinding.ObservableChar
import android.databinding.ObservableDouble
import android.databinding.ObservableField
import android.databinding.ObservableFloat
import android.databinding.ObservableInt
import android.databinding.ObservableLong
import android.databinding.ObservableParcelable
import android.databinding.ObservableShort
import android.graphics.Point
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class DatabindingsExtTest {
    @Test
    fun observeBlockEmitsLaterChangesUntilDisposedOrFailed() {
        val field = ObservableInt(1)
        var calls = 0
        val values = field.observe { calls++; it.get() * 10 }.test()
        // Subscribing sends nothing for the starting value 1. Only later sets are sent, and the
        // block runs once per change.
        values.assertEmpty()
        field.set(2)
        values.dispose()
        field.set(3)
        // After dispose, set(3) neither runs the block nor sends 30, so only 2 * 10 = 20 arrives
        // and calls stays 1.
        values.assertValuesOnly(20)
        assertEquals(1, calls)

        val error = IllegalStateException()
        // A throwing block ends the stream with that error. set(4) runs it once, taking calls to
        // 2, and set(5) after the error does not run it again.
        val failing = field.observe { calls++; throw error }.test()
        field.set(4)
        field.set(5)
        failing.assertError(error)
        assertEquals(2, calls)
    }

    @Test
    fun observeEmitsEachNewValueOfEveryFieldType() {
        val int = ObservableInt(); val byte = ObservableByte(); val char = ObservableChar()
        val long = ObservableLong(); val short = ObservableShort(); val float = ObservableFloat()
        val double = ObservableDouble(); val boolean = ObservableBoolean()
        val text = ObservableField<String>(); val point = ObservableParcelable<Point>()
        // The position of each observer in this list is used below, with text at index 8.
        val observers = listOf(int.observe().test(), byte.observe().test(), char.observe().test(),
                long.observe().test(), short.observe().test(), float.observe().test(), double.observe().test(),
                boolean.observe().test(), text.observe().test(), point.observe().test())
        int.set(1); byte.set(2); char.set('c'); long.set(4L); short.set(5); float.set(6f)
        double.set(7.0); boolean.set(true); text.set("t"); point.set(Point(1, 2))
        // single() shows each stream got exactly one value, the one set, and nothing for the
        // default the field started with.
        assertEquals(listOf(1, 2.toByte(), 'c', 4L, 5.toShort(), 6f, 7.0, true, "t", Point(1, 2)),
                observers.map { it.values().single() })

        // Setting null on a String field fails its stream with NullPointerException instead of
        // sending null.
        text.set(null)
        observers[8].assertError(NullPointerException::class.java)
    }

    @Test
    fun setNumberNarrowsToTheFieldType() {
        val int = ObservableInt()
        // 3.9 is cut toward zero to 3, and 2147483648L, one past Int.MAX_VALUE, wraps to
        // Int.MIN_VALUE, the same results as Kotlin's toInt.
        int.set(3.9)
        assertEquals(3, int.get())
        int.set(2147483648L)
        assertEquals(Int.MIN_VALUE, int.get())
        val long = ObservableLong()
        long.set(3.9)
        assertEquals(3L, long.get())
    }

    @Test
    fun invokeReadsTheValue() {
        val point = Point(1, 2)
        assertEquals(listOf(1, 2.toByte(), 'c', 4L, 5.toShort(), 6f, 7.0, true, "t", point),
                listOf(ObservableInt(1)(), ObservableByte(2)(), ObservableChar('c')(), ObservableLong(4L)(),
                        ObservableShort(5)(), ObservableFloat(6f)(), ObservableDouble(7.0)(), ObservableBoolean(true)(),
                        ObservableField("t")(), ObservableParcelable(point)()))
    }

    @Test
    fun incrementAndDecrementStepInPlaceAndNotify() {
        // int is a var because ++ and -- reassign it. assertSame then shows that the reassigned
        // value is still the same field, stepped in place.
        var int = ObservableInt(1)
        val same = int
        val values = int.observe().test()
        int++; int++; int--
        assertSame(same, int)
        // 1 goes to 2, 3, then 2, and each step is sent to the observer.
        values.assertValuesOnly(2, 3, 2)
        // Stepping past Int.MAX_VALUE wraps to Int.MIN_VALUE rather than throwing.
        int.set(Int.MAX_VALUE); int++
        assertEquals(Int.MIN_VALUE, int.get())

        var byte = ObservableByte(); var char = ObservableChar('a'); var long = ObservableLong()
        var short = ObservableShort(); var float = ObservableFloat(); var double = ObservableDouble()
        // Two steps up and one down leave each field one above its start: 0 becomes 1 and 'a'
        // becomes 'b'.
        byte++; byte++; byte--; char++; char++; char--; long++; long++; long--
        short++; short++; short--; float++; float++; float--; double++; double++; double--
        assertEquals(listOf(1.toByte(), 'b', 1L, 1.toShort(), 1f, 1.0),
                listOf(byte.get(), char.get(), long.get(), short.get(), float.get(), double.get()))
    }

    @Test
    fun boundedStepsStopAtTheirBound() {
        // inc(bound) adds one but never passes the bound: 4 becomes 5, then stays 5. A value of 9,
        // already above 5, is brought down to 5.
        assertEquals(5, ObservableInt(4).inc(5).inc(5).get())
        assertEquals(5, ObservableInt(9).inc(5).get())
        // dec(bound) is the mirror: 2 becomes 1, then stays 1. A value of 2, below the bound 5, is
        // raised to 5.
        assertEquals(1, ObservableInt(2).dec(1).dec(1).get())
        assertEquals(5, ObservableInt(2).dec(5).get())
        // For Byte and Short the bound is the type's own limit, so the second step stops there
        // instead of wrapping.
        assertEquals(listOf(Byte.MAX_VALUE, 'c', 5L, Short.MAX_VALUE, 5f, 5.0),
                listOf(ObservableByte(126).inc(127).inc(127).get(), ObservableChar('b').inc('c').inc('c').get(),
                        ObservableLong(4L).inc(5L).inc(5L).get(), ObservableShort(32766).inc(32767).inc(32767).get(),
                        ObservableFloat(4f).inc(5f).inc(5f).get(), ObservableDouble(4.0).inc(5.0).inc(5.0).get()))
        assertEquals(listOf(Byte.MIN_VALUE, 'a', 1L, Short.MIN_VALUE, 1f, 1.0),
                listOf(ObservableByte(-127).dec(-128).dec(-128).get(), ObservableChar('b').dec('a').dec('a').get(),
                        ObservableLong(2L).dec(1L).dec(1L).get(), ObservableShort(-32767).dec(-32768).dec(-32768).get(),
                        ObservableFloat(2f).dec(1f).dec(1f).get(), ObservableDouble(2.0).dec(1.0).dec(1.0).get()))
        // assertEquals on boxed Floats counts NaN as equal to NaN, so this checks that NaN is kept
        // rather than replaced by the bound 0f.
        assertEquals(Float.NaN, ObservableFloat(Float.NaN).dec(0f).get())
    }
}
