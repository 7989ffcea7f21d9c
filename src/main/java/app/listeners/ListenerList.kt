/*
 * Holds listeners in an ArrayList created on first use; duplicates are kept and are called once
 * per entry.
 */
package app.listeners

open class ListenerList<T> {
    val listeners: ArrayList<T> by lazy { ArrayList() }

    open fun add(listener: T){
        listeners.add(listener)
    }

    open fun clear(){
        listeners.clear()
    }
}
