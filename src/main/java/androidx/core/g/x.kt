/*
 * Iterates a ViewGroup's children by index; remove() steps the cursor back first, so the child
 * that shifts into the freed slot is not skipped.
 */
package androidx.core.g

import android.view.View
import android.view.ViewGroup

class x {

    class a(private val group: ViewGroup) : MutableIterator<View> {

        private var b: Int = 0

        override fun hasNext(): Boolean {
            return b < group.childCount
        }

        override fun next(): View {
            val childAt = group.getChildAt(b++)
            return childAt ?: throw IndexOutOfBoundsException()
        }

        override fun remove() {
            b--
            group.removeViewAt(b)
        }

    }
}
