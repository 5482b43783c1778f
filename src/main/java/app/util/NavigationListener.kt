/*
 * Switches bottom-navigation tabs between NavHostFragments. Each host is found by the tag that
 * fragmentMap gives for the selected menu item id. The current tag and an is-default flag are held
 * in Ref objects shared with the creator. The chosen host's NavController is published through
 * navControllerLiveData.
 */
package app.util

import android.util.SparseArray
import android.view.MenuItem
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import easy.radio.scanner.tuner.fmradio.R
import kotlin.jvm.internal.Ref

class NavigationListener(
    private val fragmentManager: FragmentManager,
    private val fragmentMap: SparseArray<String>,
    private val currentTagRef: Ref.ObjectRef<String?>,
    private val defaultTag: String,
    private val initialFlagRef: Ref.BooleanRef,
    private val navControllerLiveData: MutableLiveData<NavController>
) : BottomNavigationView.OnNavigationItemSelectedListener {

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The selection is refused once the fragment manager has saved its state.
        if (fragmentManager.isStateSaved) {
            return false
        }
        val newTag = fragmentMap[id]
        // A repeat of the current tag is ignored, and so is an id missing from the map while no
        // tag is set.
        if (currentTagRef.element == newTag) {
            return false
        }
        // Pops the last tab transaction, which was saved under defaultTag, so the default host's
        // state returns before another tab is shown.
        fragmentManager.popBackStack(defaultTag, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        // Throws if no fragment holds newTag.
        val newFragment = fragmentManager.findFragmentByTag(newTag) as NavHostFragment
        // Choosing the default tab needs only the pop above.
        if (defaultTag != newTag) {
            val transaction = fragmentManager.beginTransaction()
            // enter, exit, pop-enter and pop-exit animations
            transaction.setCustomAnimations(
                R.anim.nav_default_enter_anim, R.anim.nav_default_exit_anim,
                R.anim.nav_default_pop_enter_anim, R.anim.nav_default_pop_exit_anim
            )
            transaction.attach(newFragment)
            transaction.setPrimaryNavigationFragment(newFragment)
            for (i in 0 until fragmentMap.size()) {
                if (fragmentMap.valueAt(i) != newTag) {
                    transaction.detach(
                        fragmentManager.findFragmentByTag(
                            defaultTag
                        )!!
                    )
                }
            }
            // Saving it under defaultTag lets the next switch pop exactly this transaction.
            transaction.addToBackStack(defaultTag)
            transaction.setReorderingAllowed(true)
            transaction.commit()
        }
        currentTagRef.element = newTag
        // initialFlagRef is true only while the default tab is shown.
        initialFlagRef.element = newTag == defaultTag
        navControllerLiveData.value = newFragment.navController
        return true
    }
}
