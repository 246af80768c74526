/*
 * Extension functions over the Android data-binding observable holders give them Kotlin operator
 * syntax, clamped stepping and RxJava streams. The invoke operators read the held value. The inc
 * and dec forms write a value one step away and hand back the same holder. The observe functions
 * turn property-change callbacks into an io.reactivex.Observable; each subscription attaches its
 * own callback to the holder and detaches it on disposal. Streams emit only on later changes,
 * never the value present at subscription time.
 */
package com.prinenia.example

import android.databinding.Observable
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
import android.os.Parcelable

// Emits block's result on every property change; the callback is removed when the subscription is disposed.
fun <T : Observable, R> T.observe(block: (T) -> R): io.reactivex.Observable<R> =
        io.reactivex.Observable.create<R> { subscriber ->
            val callback = object : Observable.OnPropertyChangedCallback() {
                // The sender is cast unchecked to T before block sees it, so block receives the
                // changed holder, not a copy of its value.
                override fun onPropertyChanged(observable: Observable, id: Int) {
                    // An exception from block ends the stream through onError instead of escaping
                    // into the code that changed the property; RxJava's create emitter disposes
                    // itself after onError, which runs the cancellable and detaches the callback.
                    try {
                        subscriber.onNext(block(observable as T))
                    } catch (e: Exception) {
                        subscriber.onError(e)
                    }
                }
            }

            // The removal is registered before the callback is attached, so from the moment it is
            // attached, disposing the subscription detaches it.
            subscriber.setCancellable { removeOnPropertyChangedCallback(callback) }
            addOnPropertyChangedCallback(callback)
        }

/**
 * toInt truncates toward zero, so set(2.9) stores 2 and set(-2.9) stores -2; an Int argument
 * resolves to the member set, not to this extension.
 */
fun ObservableInt.set(value: Number) = set(value.toInt())

/**
 * Same truncation for Long: set(7.5) stores 7.
 */
fun ObservableLong.set(value: Number) = set(value.toLong())

/**
 * Lets holder() stand for holder.get(); the operators below do the same for the other holder
 * types.
 */
operator fun ObservableInt.invoke() = get()

operator fun ObservableByte.invoke() = get()

operator fun ObservableChar.invoke() = get()

operator fun ObservableLong.invoke() = get()

operator fun ObservableShort.invoke() = get()

operator fun ObservableFloat.invoke() = get()

operator fun ObservableDouble.invoke() = get()

operator fun ObservableBoolean.invoke() = get()

operator fun <T> ObservableField<T>.invoke() = get()

operator fun <T : Parcelable> ObservableParcelable<T>.invoke() = get()

/**
 * apply returns the same holder, so ++ assigns back the very object it just changed, and the
 * change reaches its listeners through set.
 */
operator fun ObservableInt.inc() = apply { set(get() + 1) }

/**
 * The sum is computed in Int and toByte narrows it, so 127 steps to -128 here, unlike the clamped
 * inc(max).
 */
operator fun ObservableByte.inc() = apply { set((get() + 1).toByte()) }

/**
 * Char plus Int yields the next character code, so 'a' becomes 'b'.
 */
operator fun ObservableChar.inc() = apply { set(get() + 1) }

operator fun ObservableLong.inc() = apply { set(get() + 1) }

operator fun ObservableShort.inc() = apply { set((get() + 1).toShort()) }

operator fun ObservableFloat.inc() = apply { set(get() + 1) }

operator fun ObservableDouble.inc() = apply { set(get() + 1.0) }

/**
 * The max also pulls a larger value down: at 10 with max 5 the holder is set to 5, at 4 it becomes
 * 5, and at 5 it stays 5.
 */
fun ObservableInt.inc(max: Int) = apply { set(Math.min(get() + 1, max)) }

/**
 * The step is compared with max in Int and only then narrowed to Byte, so 127 stays at a max of 127.
 */
fun ObservableByte.inc(max: Byte) = apply { set(Math.min(get() + 1, max.toInt()).toByte()) }

/**
 * Uses the private Char min at the end of this file; 'y' with max 'z' becomes 'z' and then stays
 * there.
 */
fun ObservableChar.inc(max: Char) = apply { set(min(get() + 1, max)) }

fun ObservableLong.inc(max: Long) = apply { set(Math.min(get() + 1, max)) }

/**
 * As with Byte, the comparison happens in Int before narrowing, so 32767 stays at a max of 32767.
 */
fun ObservableShort.inc(max: Short) = apply { set(Math.min(get() + 1, max.toInt()).toShort()) }

/**
 * Math.min returns NaN if either side is NaN, so a NaN value or max leaves NaN stored.
 */
fun ObservableFloat.inc(max: Float) = apply { set(Math.min(get() + 1, max)) }

fun ObservableDouble.inc(max: Double) = apply { set(Math.min(get() + 1.0, max)) }

/**
 * Like inc, returns the same holder changed in place.
 */
operator fun ObservableInt.dec() = apply { set(get() - 1) }

/**
 * toByte wraps here too, so -128 steps to 127.
 */
operator fun ObservableByte.dec() = apply { set((get() - 1).toByte()) }

operator fun ObservableChar.dec() = apply { set(get() - 1) }

operator fun ObservableLong.dec() = apply { set(get() - 1) }

operator fun ObservableShort.dec() = apply { set((get() - 1).toShort()) }


operator fun ObservableFloat.dec() = apply { set(get() - 1) }

operator fun ObservableDouble.dec() = apply { set(get() - 1.0) }

/**
 * Mirror of inc(max): at 3 with min 0 the result is 2, at 0 it stays 0, and a value below min such
 * as -4 is raised to 0.
 */
fun ObservableInt.dec(min: Int) = apply { set(Math.max(get() - 1, min)) }

fun ObservableByte.dec(min: Byte) = apply { set(Math.max(get() - 1, min.toInt()).toByte()) }

/**
 * Uses the private Char max; 'a' with min 'a' stays 'a'.
 */
fun ObservableChar.dec(min: Char) = apply { set(max(get() - 1, min)) }

fun ObservableLong.dec(min: Long) = apply { set(Math.max(get() - 1, min)) }

fun ObservableShort.dec(min: Short) = apply { set(Math.max(get() - 1, min.toInt()).toShort()) }

fun ObservableFloat.dec(min: Float) = apply { set(Math.max(get() - 1, min)) }

fun ObservableDouble.dec(min: Double) = apply { set(Math.max(get() - 1.0, min)) }

/**
 * Same bridge as the generic observe, but it emits the held value itself; each subscription
 * attaches its own callback.
 */
fun ObservableInt.observe(): io.reactivex.Observable<Int> = io.reactivex.Observable.create<Int> { subscriber ->
    val callback = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(observable: Observable?, id: Int) {
            try {
                // A null or non-ObservableInt sender makes the cast throw, and the catch turns
                // that into onError; the typed variants below follow the same rule.
                subscriber.onNext((observable as ObservableInt).get())
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }
    }

    subscriber.setCancellable { removeOnPropertyChangedCallback(callback) }
    addOnPropertyChangedCallback(callback)
}

fun ObservableByte.observe(): io.reactivex.Observable<Byte> = io.reactivex.Observable.create<Byte> { subscriber ->
    val callback = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(observable: Observable?, id: Int) {
            try {
                subscriber.onNext((observable as ObservableByte).get())
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }
    }

    subscriber.setCancellable { removeOnPropertyChangedCallback(callback) }
    addOnPropertyChangedCallback(callback)
}

fun ObservableChar.observe(): io.reactivex.Observable<Char> = io.reactivex.Observable.create<Char> { subscriber ->
    val callback = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(observable: Observable?, id: Int) {
            try {
                subscriber.onNext((observable as ObservableChar).get())
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }
    }

    subscriber.setCancellable { removeOnPropertyChangedCallback(callback) }
    addOnPropertyChangedCallback(callback)
}

fun ObservableLong.observe(): io.reactivex.Observable<Long> = io.reactivex.Observable.create<Long> { subscriber ->
    val callback = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(observable: Observable?, id: Int) {
            try {
                subscriber.onNext((observable as ObservableLong).get())
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }
    }

    subscriber.setCancellable { removeOnPropertyChangedCallback(callback) }
    addOnPropertyChangedCallback(callback)
}

fun ObservableShort.observe(): io.reactivex.Observable<Short> = io.reactivex.Observable.create<Short> { subscriber ->
    val callback = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(observable: Observable?, id: Int) {
            try {
                subscriber.onNext((observable as ObservableShort).get())
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }
    }

    subscriber.setCancellable { removeOnPropertyChangedCallback(callback) }
    addOnPropertyChangedCallback(callback)
}

fun ObservableFloat.observe(): io.reactivex.Observable<Float> = io.reactivex.Observable.create<Float> { subscriber ->
    val callback = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(observable: Observable?, id: Int) {
            try {
                subscriber.onNext((observable as ObservableFloat).get())
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }
    }

    subscriber.setCancellable { removeOnPropertyChangedCallback(callback) }
    addOnPropertyChangedCallback(callback)
}

fun ObservableDouble.observe(): io.reactivex.Observable<Double> = io.reactivex.Observable.create<Double> { subscriber ->
    val callback = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(observable: Observable?, id: Int) {
            try {
                subscriber.onNext((observable as ObservableDouble).get())
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }
    }

    subscriber.setCancellable { removeOnPropertyChangedCallback(callback) }
    addOnPropertyChangedCallback(callback)
}

fun ObservableBoolean.observe(): io.reactivex.Observable<Boolean> = io.reactivex.Observable.create<Boolean> { subscriber ->
    val callback = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(observable: Observable?, id: Int) {
            try {
                subscriber.onNext((observable as ObservableBoolean).get())
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }
    }

    subscriber.setCancellable { removeOnPropertyChangedCallback(callback) }
    addOnPropertyChangedCallback(callback)
}

fun <T> ObservableField<T>.observe(): io.reactivex.Observable<T> = io.reactivex.Observable.create<T> { subscriber ->
    val callback = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(observable: Observable?, id: Int) {
            try {
                // get() may return null; RxJava 2's emitter does not pass null items on and
                // signals a NullPointerException to onError instead.
                subscriber.onNext((observable as ObservableField<T>).get())
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }
    }

    subscriber.setCancellable { removeOnPropertyChangedCallback(callback) }
    addOnPropertyChangedCallback(callback)
}

/**
 * Parcelable variant of the field bridge, with the same null rule for get().
 */
fun <T : Parcelable> ObservableParcelable<T>.observe(): io.reactivex.Observable<T> = io.reactivex.Observable.create<T> { subscriber ->
    val callback = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(observable: Observable?, id: Int) {
            try {
                subscriber.onNext((observable as ObservableParcelable<T>).get())
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }
    }

    subscriber.setCancellable { removeOnPropertyChangedCallback(callback) }
    addOnPropertyChangedCallback(callback)
}

/**
 * Math.min and Math.max have no Char overloads. On a tie these return a.
 */
private fun min(a: Char, b: Char) = if (a > b) b else a

/**
 * Called only from Char dec(min), since Math.max has no Char overload either.
 */
private fun max(a: Char, b: Char) = if (a < b) b else a
