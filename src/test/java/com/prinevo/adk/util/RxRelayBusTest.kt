/*
 * Checks that RxRelayBus delivers a posted event only to subscribers of its type, and ends a
 * subscription bound to an activity when that activity is destroyed.
 */
package com.prinevo.adk.util

import android.os.Bundle
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RxRelayBusTest {
    class Screen : RxAppCompatActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            // AppCompat activities need an AppCompat theme set before super.onCreate.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light)
            super.onCreate(savedInstanceState)
        }
    }

    @Test
    fun eventsReachTheirTypesSubscribersUntilTheScreenIsDestroyed() {
        val screen = Robolectric.buildActivity(Screen::class.java).setup()
        val got = mutableListOf<Any>()
        RxRelayBus.toObservable(String::class.java, screen.get()).subscribe { got.add(it) }
        assertTrue(RxRelayBus.hasObservers())
        RxRelayBus.post("refresh")
        // An Int post doesn't reach the String subscriber.
        RxRelayBus.post(1)
        screen.pause().stop().destroy()
        RxRelayBus.post("after")
        assertEquals(listOf<Any>("refresh"), got)
        // Destroying the screen also removes its observer from the bus.
        assertFalse(RxRelayBus.hasObservers())
    }
}
