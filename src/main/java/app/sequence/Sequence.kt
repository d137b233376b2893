/*
 * Defines a minimal contract for a type that hands out an iterator on demand.
 */
package app.sequence

interface Sequence<out T> {
    operator fun iterator(): Iterator<T>
}
