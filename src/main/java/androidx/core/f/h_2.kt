/*
 * Walks a SparseIntArray's values in index order as a primitive Int iterator, without reading the
 * keys.
 */
package androidx.core.f

import android.util.SparseIntArray

class h_2 {

    class a(private val array: SparseIntArray) : IntIterator() {

        private var b = 0

        override fun hasNext(): Boolean {
            return b < array.size()
        }

        override fun nextInt(): Int {
            return array.valueAt(b++)
        }

    }
}
