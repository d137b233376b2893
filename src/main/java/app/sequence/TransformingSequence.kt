/*
 * Maps lazily: each iterator wraps a new source iterator and calls transformer only when next is
 * called.
 */
package app.sequence

class TransformingSequence<T, R>(
    private val sequence: Sequence<T>,
    private val transformer: (T) -> R,
): Sequence<R> {

    override fun iterator(): Iterator<R> {
        return object : Iterator<R> {

            private val iterator = sequence.iterator()

            override fun hasNext() = iterator.hasNext()

            override fun next() = transformer(iterator.next())
        }
    }
}
