/*
 * A view model base that routes page events through one shared BaseEventSubject: each public
 * LiveData here is the subject's own object, so a value set here reaches whatever observes that
 * subject, such as a fragment's BaseEventObserver.
 */
package com.prinevo.adkx.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope as vmScope
import com.prinevo.adkx.aac.EventLiveData
import com.prinevo.adkx.aac.RepositoryViewModel
import com.prinevo.adkx.base.core.BaseEventSubject
import com.prinevo.adkx.base.state.ViewStateEnum
import com.prinevo.adkx.event.AlertEvent
import com.prinevo.adkx.event.Event
import com.prinevo.adkx.event.LoadingEvent
import com.prinevo.adkx.event.StartActivityEvent
import com.prinevo.adkx.http.core.StateHandler
import kotlinx.coroutines.CoroutineScope

open class BaseViewModel : RepositoryViewModel(), StateHandler {

    val subject: BaseEventSubject = BaseEventSubject()

    /**
     * 页面可见（中间层将生命周期等通知页面）
     */
    open fun onPageVisible() {

    }

    /**
     * Activity需要关闭时观察这个value
     */
    val finishActivityLv: EventLiveData<Unit> = subject.finishActivityLv

    /**
     * toast提示
     */
    val toastLv: EventLiveData<String> = subject.toastLv

    val networkLoadingLiveData: EventLiveData<LoadingEvent> = subject.networkLoadingLiveData

    val startActivityLv: EventLiveData<StartActivityEvent> = subject.startActivityLv

    val alertLV: EventLiveData<AlertEvent> = subject.alertLV

    val titleLV: MutableLiveData<String> = subject.titleLV

    /**
     * 协程域
     */
    override val viewModelScope: CoroutineScope
        get() = vmScope

    /**
     *  统一处理错误message
     */
    override fun handleErrorHandlerEvent(obj: Any) {
    }

    /**
     * 统一显示/取消等待框
     */
    override fun handleLoading(show: Boolean, delay: Long, message: String?, cancelable: Boolean) {
        // Assigning value requires the main thread; the arguments are passed in a different order
        // than received, and the fourth LoadingEvent argument is left null.
        subject.networkLoadingLiveData.value = Event(LoadingEvent(show, cancelable, message, null, delay))
    }

    fun setSuccessState() {
        // The observer passes this state to the page's state manager; like the loading event, it
        // is set synchronously on the main thread.
        subject.viewStateLV.value = ViewStateEnum.SUCCESS
    }
}
