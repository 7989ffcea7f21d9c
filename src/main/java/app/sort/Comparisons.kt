package app.sort

/**
 * Compares two nullable values, treating null as less than any non-null value.
 */
public fun <T: Comparable<T>> compareNullsFirst(n1: T?, n2: T?): Int =
    when{
        // Covers both-null and the same instance without calling compareTo.
        n1 === n2 -> 0
        n1 === null -> -1
        n2 === null -> 1
        else -> n1.compareTo(n2)
    }

/**
 * Returns a comparator that uses the [Comparable] natural order for its elements.
 */
@Suppress("UNCHECKED_CAST")
public fun <T: Comparable<T>>naturalOrder(): java.util.Comparator<T> = NaturalOrderComparator as Comparator<T>
