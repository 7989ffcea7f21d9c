/*
 * Feeds HttpResult replies to a ProgressSubscriber on a plain activity and checks what reaches the
 * user: the loading dialog, a toast for each failure, or the data passed to onNextResult.
 * ProgressSubscriber.init sets a shared error handler, so setUp resets it to null before each
 * test. The main looper is drained after each event before the shadows are read.
 */
package com.prinevo.adk.http

import android.app.Activity
import android.content.Context
import android.os.Looper
import com.prinevo.adk.bean.HttpResult
import com.prinevo.adkx.app.PuPuApplicationProvider
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.net.ConnectException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProgressSubscriberTest {
    private lateinit var activity: Activity
    private val results = mutableListOf<String?>()

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(PuPuApplicationProvider::class.java)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ProgressSubscriber.init(null, 0)
    }

    /**
     * Each subscriber records only the data of replies that reach onNextResult.
     */
    private fun subscriber() = object : ProgressSubscriber<HttpResult<String>>(activity) {
        override fun onNextResult(t: HttpResult<String>) { results.add(t.data) }
    }

    private fun reply(code: Int, message: String?, data: String?) =
        HttpResult<String>().apply { errCode = code; errMsg = message; setData(data) }

    @Test
    fun aSuccessfulReplyReachesTheCallerWhileTheLoadingDialogShows() {
        val call = PublishSubject.create<HttpResult<String>>()
        call.subscribe(subscriber())
        // One second on the main looper lets the loading dialog show before any reply.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        call.onNext(reply(0, null, "goods"))
        call.onComplete()
        // After the reply and completion, the dialog is dismissed and the data has been delivered
        // once.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals(listOf("goods"), results)
        assertTrue(!ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun errorsGoToTheHandlerThenToAToast() {
        // Error code 2 is a server error, and its errMsg is toasted as given.
        Observable.just(reply(2, "库存不足", null)).subscribe(subscriber())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast())
        // A ConnectException shows a fixed network message instead.
        Observable.error<HttpResult<String>>(ConnectException()).subscribe(subscriber())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("网络异常，请检查网络连接", ShadowToast.getTextOfLatestToast())

        val handled = mutableListOf<Int>()
        ProgressSubscriber.init(object : IErrorHandler {
            override fun handleRequestError(context: Context, t: Throwable) = false
            // handled.add returns true, so the handler claims the 401 and no toast follows.
            override fun handleResponseError(context: Context, errCode: Int) = handled.add(errCode)
        }, 0)
        ShadowToast.reset()
        Observable.just(reply(401, "登录过期", null)).subscribe(subscriber())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(401), handled)
        assertNull(ShadowToast.getTextOfLatestToast())
        // Neither error reply reached onNextResult.
        assertTrue(results.isEmpty())
    }

    @Test
    fun aReplyWithoutAPagerCountsItsPagesFromTheTotal() {
        // Only count is set: 25 items in pages of 10 make 3 pages, so page 2 has a next page and
        // page 3 is the last.
        val result = HttpResult<String>().apply { count = 25 }
        val second = result.getPager(2, 10)
        assertTrue(second.hasNextPage && !second.isLastPage && !second.isFirstPage)
        val third = result.getPager(3, 10)
        assertTrue(!third.hasNextPage && third.isLastPage)
    }
}
