/*
 * Provides helpers to adapt a Sequence to Iterable, map it lazily and collect it. map only wraps
 * the sequence, and items are pulled and transformed when toCollection iterates.
 */
package app.sequence

import java.util.Collections

private class SequenceIterable<out T>(private val sequence: Sequence<T>): Iterable<T> {
    override fun iterator(): Iterator<T> {
        return this.sequence.iterator()
    }
}

fun <T> Sequence<T>.asIterable(): Iterable<T> {
    return SequenceIterable(this)
}

fun <T, R> Sequence<T>.map(transform: (T) -> R): Sequence<R> {
    return TransformingSequence(this, transform)
}

fun <T, C: MutableCollection<in T>> Sequence<T>.toCollection(
    destination: C
): C {
    for (item in this) {
        destination.add(item)
    }
    return destination
}

fun <T> Sequence<T>.toList(): List<T> {
    // The list returned is a read-only view over a fresh ArrayList.
    return Collections.unmodifiableList(this.toMutableList())
}

fun <T> Sequence<T>.toMutableList(): MutableList<T> {
    return this.toCollection(ArrayList<T>())
}
