/*
 * Exposes a SearchView's text as an Observable. Each text change emits the new string, and
 * submitting the query completes the stream.
 */
package com.prinevo.adkx.ext

import androidx.appcompat.widget.SearchView
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

fun SearchView.textChanges(): Observable<String> {
    // Setting this listener replaces any existing one. A PublishSubject gives subscribers only
    // text typed after they subscribe, and after a submit completes it, later changes are ignored.
    val subject = PublishSubject.create<String>()
    this.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
        override fun onQueryTextSubmit(query: String?): Boolean {
            subject.onComplete()
            return true
        }

        override fun onQueryTextChange(newText: String): Boolean {
            subject.onNext(newText)
            return true
        }
    })
    return subject
}
