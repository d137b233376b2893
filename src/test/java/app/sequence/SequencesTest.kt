/*
 * Pins down Kotlin's standard Sequence operations against Letters, a sequence that counts its
 * passes. map is lazy and runs again on every pass, the collectors keep every item in order, and
 * asIterable starts a new pass per iteration.
 */
package app.sequence

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class SequencesTest {
    /**
     * Counts how often the sequence is read from the start.
     */
    private class Letters : Sequence<String> {
        var passes = 0

        override fun iterator(): Iterator<String> {
            // Each iterator call is one pass from the start, so passes counts how often an
            // operation read the sequence.
            passes++
            return listOf("a", "b", "c").iterator()
        }
    }

    @Test
    fun mapTransformsOnlyAsItemsAreReadOncePerItemOnEachPass() {
        val seen = mutableListOf<String>()
        val mapped = Letters().map { seen.add(it); it.uppercase() }
        assertEquals(listOf<String>(), seen)
        val iterator = mapped.iterator()
        assertEquals("A", iterator.next())
        assertEquals(listOf("a"), seen)
        assertEquals(listOf("A", "B", "C"), mapped.toList())
        // toList started a new pass, so "a" was mapped twice: once for the earlier next, once in
        // this pass.
        assertEquals(listOf("a", "a", "b", "c"), seen)
    }

    @Test
    fun collectorsKeepEveryItemInOrder() {
        assertEquals(listOf("a", "b", "c"), Letters().toList())
        assertEquals(listOf("a", "b", "c", "d"), Letters().toMutableList().apply { add("d") })
        val destination = mutableListOf("z")
        // toCollection adds to the given collection and returns it, after its existing "z".
        assertSame(destination, Letters().toCollection(destination))
        assertEquals(listOf("z", "a", "b", "c"), destination)
    }

    @Test
    fun asIterableReadsTheSequenceAnewOnEachIteration() {
        val letters = Letters()
        val iterable = letters.asIterable()
        assertEquals(listOf("a", "b", "c"), iterable.toList())
        assertEquals(listOf("a", "b", "c"), iterable.toList())
        assertEquals(2, letters.passes)
    }
}
