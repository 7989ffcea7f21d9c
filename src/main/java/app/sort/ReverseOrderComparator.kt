/*
 * Compares values in descending natural order; reversed() returns the ascending singleton.
 */
package app.sort

internal object ReverseOrderComparator: Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int = b.compareTo(a)

    override fun reversed(): Comparator<Comparable<Any>> = NaturalOrderComparator
}
