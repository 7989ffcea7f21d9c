/*
 * Changes the list inside a MutableLiveData in place, then reassigns it so that observers are
 * notified. This uses setValue, so it must run on the main thread. The add and reset helpers
 * create an ArrayList when the value is null. updateItem and removeItem do not create a list, so a
 * null value stays null.
 */
package com.prinevo.adkx.ext

import androidx.lifecycle.MutableLiveData

fun <T> MutableLiveData<MutableList<T>>.updateItem(predicate: T.() -> Unit) {
    value?.forEach(predicate)
    // The reassignment runs even when the value is null, so observers then receive null.
    value = value
}

fun <T> MutableLiveData<MutableList<T>>.resetAll(list: List<T>? = null) {
    var tempList = value

    if (tempList == null) {
        tempList = ArrayList()
    }

    // The existing list is cleared rather than replaced, so any holder of the old reference also
    // sees it emptied.
    tempList.clear()

    list?.let {
        tempList.addAll(it)
    }

    value = tempList
}

fun <T> MutableLiveData<MutableList<T>>.addItem(item: T) {
    var tempList = value
    if (tempList == null) {
        tempList = ArrayList()
    }

    tempList.add(item)
    value = tempList
}

fun <T> MutableLiveData<MutableList<T>>.addAll(list: List<T>?) {
    // Null or empty input returns before anything is emitted, unlike addItem.
    if (list.isNullOrEmpty()) return

    var tempList = value
    if (tempList == null) {
        tempList = ArrayList()
    }

    tempList.addAll(list)
    value = tempList
}

fun <T> MutableLiveData<MutableList<T>>.removeItem(predicate: (T) -> Boolean) {
    value?.removeAll(predicate)
    value = value
}

fun <T> MutableLiveData<MutableList<T>>.addItem(index: Int, item: T) {
    var tempList = value

    if (tempList == null) {
        tempList = ArrayList()
    }

    // index must be within 0..size or add throws IndexOutOfBoundsException; on a new empty list
    // only 0 is valid.
    tempList.add(index, item)

    value = tempList
}

fun <T> MutableLiveData<MutableList<T>>.addAll(index: Int, list: List<T>?) {
    if (list.isNullOrEmpty()) return

    var tempList = value

    if (tempList == null) {
        tempList = ArrayList()
    }

    tempList.addAll(index, list)
    value = tempList
}
