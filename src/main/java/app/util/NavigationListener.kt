package app.util

import android.util.SparseArray
import android.view.MenuItem
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlin.jvm.internal.Ref
import t.l.a.n
import t.l.a.u_2
import t.o.t_2

class NavigationListener(
    private val navController: n,
    private val fragmentMap: SparseArray<String>,
    private val currentTagRef: Ref.ObjectRef<String?>,
    private val defaultTag: String,
    private val initialFlagRef: Ref.BooleanRef,
    private val stateStore: t_2<Any?>
) : BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * fragmentMap maps menu item ids to fragment tags.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The selection is refused while Q() reports true.
        if (navController.Q()) {
            return false
        }
        val newTag = fragmentMap[id]
        // Reselecting the current tab returns false and changes nothing.
        if (currentTagRef.element == newTag) {
            return false
        }
        navController.X(defaultTag, 1)
        val newFragment = navController.I(newTag) as NavHostFragment
        // Selecting the default tab skips this transaction entirely.
        if (defaultTag != newTag) {
            val transaction = t.l.a.a(navController)
            // enter, exit, pop-enter and pop-exit animations
            transaction.b_3 = 2130772006
            transaction.c = 2130772007
            transaction.d = 2130772008
            transaction.e = 2130772009
            transaction.b(u_2.a(7, newFragment))
            transaction.u(newFragment)
            for (i in 0 until fragmentMap.size()) {
                val itemId = fragmentMap.keyAt(i)
                if (fragmentMap.valueAt(i) != newTag) {
                    transaction.g(
                        navController.I(
                            defaultTag
                        )!!
                    )
                }
            }
            transaction.c(defaultTag)
            transaction.p = true
            transaction.e()
        }
        // Tracking state updates on every accepted switch. initialFlagRef is true only when the
        // default tab is chosen.
        currentTagRef.element = newTag
        initialFlagRef.element = newTag == defaultTag
        stateStore.l(newFragment.e())
        return true
    }
}
