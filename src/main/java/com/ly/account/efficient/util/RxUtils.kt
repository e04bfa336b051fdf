package com.ly.account.efficient.util

import android.view.View
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

object RxUtils {
    fun interface OnEvent {
        fun onEventClick()
    }

    /**
     * Clicks on the view reach event, but only the first within each second.
     */
    fun doubleClick(view: View, event: OnEvent) {
        val clicks = PublishSubject.create<Unit>()
        clicks.throttleFirst(1, TimeUnit.SECONDS).subscribe { event.onEventClick() }
        view.setOnClickListener { clicks.onNext(Unit) }
    }
}
