package ja

import java.util.Collections

object j_2 {
    /**
     * The same items in the same order, as a List that can't be changed through it.
     */
    fun <T> g(list: List<T>): List<T> {
        return Collections.unmodifiableList(list)
    }
}
