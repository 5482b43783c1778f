/*
 * Hosts one NavHostFragment per tab, keeps only the selected one attached, and publishes its
 * NavController through navControllerLiveData. setupBottomNavigation builds the hosts and the tab,
 * reselect and back-stack listeners. It runs from onCreate on a fresh start and from
 * onRestoreInstanceState after a restart. Deep links run after that setup through openDeepLink:
 * first via UriRouter, then by switching to the tab whose graph declares the link. onCreate also
 * connects the view models' LiveData to observers, starts the ad SDK and fetches remote config.
 * Permission and export results come back under the companion's request codes.
 */
package easy.radio.scanner.tuner.fmradio.ui.main

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import androidx.activity.viewModels
import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import app.ads.AdSdkInitializer
import app.ads.MainViewModel
import app.ads.RatePromptObserver
import app.ads.NativeAdViewModel
import app.location.LocationViewModel
import app.network.EventTracker
import app.prefs.Prefs
import app.routing.DeepLinkMatcher
import app.routing.UriRouter
import app.util.NavigationListener
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import easy.radio.scanner.tuner.fmradio.R
import support.common.base.extensions.general.analytics.AnalyticsHelper
import timber.log.Timber
import ui.web.TrackedActivity
import unnamed.LocationPermissionObserver
import unnamed.MainReadyObserver
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * The main screen: one NavHostFragment and back stack per bottom-navigation tab (browse,
 * favourites), the mini player bar below them, and deep links of https://deeplink.example/...
 */
class MainActivity : TrackedActivity() {

    companion object {
        /** Index of the tab (and graph) shown first; its back stack is the base of the others. */
        const val INITIAL_INDEX = 0

        /**
         * onRequestPermissionsResult acts only on results that carry this code.
         */
        const val PERMISSION_REQUEST_LOCATION = 1001
        /**
         * onActivityResult copies the recording only for results with this code and RESULT_OK.
         */
        const val REQUEST_EXPORT_RECORDING = 20004

        /** One graph per tab, in the order of the bottom navigation menu. */
        private val NAV_GRAPHS = intArrayOf(R.xml.nav_browse, R.xml.nav_favorites)

        @JvmStatic
        fun updateMiniPlayerVisibility(activity: MainActivity, visible: Boolean) {
            // GONE also frees the bar's space, unlike INVISIBLE.
            activity.findViewById<View>(R.id.mini_player_container).visibility =
                if (visible) View.VISIBLE else View.GONE
        }
    }

    /** The NavController of the selected tab. */
    var navControllerLiveData: LiveData<NavController>? = null

    /**
     * These view models are scoped to the activity. A ViewModelProvider on this activity asking
     * for the same class gets the same instance, which the tests rely on.
     */
    private val mainViewModel: MainViewModel by viewModels { AnalyticsHelper.activityViewModelFactory(this) }
    val nativeAdViewModel: NativeAdViewModel by viewModels { AnalyticsHelper.activityViewModelFactory(this) }
    private val locationViewModel: LocationViewModel by viewModels { AnalyticsHelper.activityViewModelFactory(this) }

    /**
     * Maps each graph's id to its host's fragment tag. The bottom menu's item ids must equal the
     * graph ids, because tabs are matched by id. setupBottomNavigation fills it; deep links and
     * the tab listeners read it.
     */
    private val graphIdToTagMap = SparseArray<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // After a restart the tabs are set up once the bottom navigation has its selection back.
        if (savedInstanceState == null) {
            // When there is saved state, onRestoreInstanceState does this setup instead, so
            // navControllerLiveData stays null until then.
            navControllerLiveData = setupBottomNavigation(findViewById(R.id.bottom_nav))
        }

        mainViewModel.miniPlayerShown.observe(this, LocationPermissionObserver(0, this))
        mainViewModel.ratePromptDueFlow.observe(this, RatePromptObserver(this))
        // The ad SDK reports ready through adsVisible; ready and reload signals load the player's ads.
        MoPub.initializeSdk(this, SdkConfiguration.Builder("YOUR_NATIVE_AD_UNIT_ID").build(), AdSdkInitializer(nativeAdViewModel))
        nativeAdViewModel.adsVisible.observe(this, MainReadyObserver(0, this))
        nativeAdViewModel.reloadSignalFlow.observe(this, MainReadyObserver(1, this))
        // Coarse location is asked for until the user has answered (LocationViewModel keeps the answer).
        Transformations.map(locationViewModel.coarseLocationGranted) { granted ->
            !granted && Prefs.getString("location_permission", "noDetermined") == "noDetermined"
        }.observe(this, LocationPermissionObserver(1, this))
        mainViewModel.fetchRemoteConfig()

        if (savedInstanceState == null) {
            // Runs only on a fresh start, so a restart does not open the prompt again. With no
            // selected NavController, nothing happens.
            if (intent.getBooleanExtra("show_premium_prompt", false)) {
                navControllerLiveData?.value?.navigate(
                    R.id.premium_fragment, bundleOf("key_from" to "first_open")
                )
            }
            // The tab NavControllers handled the intent's graph links when their graphs were set.
            openDeepLink(intent, handledByGraph = true)
            // A link to an activity leaves the tab behind it with no destination.
            navControllerLiveData?.value?.showStartIfEmpty()
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // super restores the view states first, so the bottom navigation already holds its saved
        // selection when the hosts are attached or detached.
        navControllerLiveData = setupBottomNavigation(findViewById(R.id.bottom_nav))
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // handledByGraph is false here, so the matching tab's controller navigates to the link
        // itself.
        openDeepLink(intent)
    }

    /**
     * The router opens the player links; the links it leaves without a target open the
     * destination of the tab graph that declares them (unless that graph already handled it).
     */
    private fun openDeepLink(intent: Intent?, handledByGraph: Boolean = false) {
        // Intents without data, or ones arriving before the tabs are set up, are ignored.
        val uri: Uri = intent?.data ?: return
        val navController = navControllerLiveData?.value ?: return
        UriRouter.openUri(navController, uri)
        // Only matcher codes 2 to 7 inclusive go on to the tab search. Every other code ends after
        // UriRouter.
        if (DeepLinkMatcher.uriMatcher.match(uri) in 2..7) {
            val bottomNav = findViewById<BottomNavigationView>(R.id.bottom_nav)
            // The first graph in map order that declares the link wins.
            for (i in 0 until graphIdToTagMap.size()) {
                // Each tag in the map was given to a host in setupBottomNavigation, so the lookup
                // finds it.
                val host = supportFragmentManager.findFragmentByTag(graphIdToTagMap.valueAt(i)) as NavHostFragment
                if (host.navController.graph.hasDeepLink(uri)) {
                    // Setting the selection fires the item-selected listener, which switches the
                    // attached host.
                    bottomNav.selectedItemId = graphIdToTagMap.keyAt(i)
                    // The tab switch is a pending transaction: the host is attached once it runs.
                    supportFragmentManager.executePendingTransactions()
                    // Single top keeps a repeated link from stacking a second copy of the same
                    // destination.
                    if (!handledByGraph) host.navController.navigate(uri, NavOptions.Builder().setLaunchSingleTop(true).build())
                    break
                }
            }
        }
    }

    /**
     * Adds one NavHostFragment per graph, shows the selected one and switches them through
     * NavigationListener; the first tab's back stack is the base the others are pushed on.
     */
    private fun setupBottomNavigation(bottomNav: BottomNavigationView): LiveData<NavController> {
        val selectedNavController = MutableLiveData<NavController>()
        // Stays 0 only until the INITIAL_INDEX graph is reached in the loop.
        var firstGraphId = 0
        NAV_GRAPHS.forEachIndexed { index, navGraphId ->
            val tag = "bottomNavigation#$index"
            val host = obtainNavHostFragment(tag, navGraphId)
            // The inflated graph's own id, not the XML resource id, is the key matched against the
            // menu item ids.
            val graphId = host.navController.graph.id
            if (index == INITIAL_INDEX) firstGraphId = graphId
            graphIdToTagMap.put(graphId, tag)
            // commitNow applies each host's change at once, so later lookups by tag and the
            // NavController see it.
            val transaction = supportFragmentManager.beginTransaction()
            // Detached hosts lose their views but keep their fragments and navigation state for
            // when their tab comes back.
            if (bottomNav.selectedItemId == graphId) {
                selectedNavController.value = host.navController
                transaction.attach(host)
                // A primary navigation fragment receives system back for its NavController.
                if (index == INITIAL_INDEX) transaction.setPrimaryNavigationFragment(host)
            } else {
                transaction.detach(host)
            }
            transaction.commitNow()
        }
        // These mutable cells go to NavigationListener. The same onFirstTab cell is read by the
        // back-stack listener below, so both share one value.
        val selectedTag = Ref.ObjectRef<String?>()
        // Null when the selected item has no graph.
        selectedTag.element = graphIdToTagMap[bottomNav.selectedItemId]
        val firstTag = graphIdToTagMap[firstGraphId]
        val onFirstTab = Ref.BooleanRef()
        // For example, selected "bottomNavigation#1" against first "bottomNavigation#0" gives
        // false.
        onFirstTab.element = selectedTag.element == firstTag
        bottomNav.setOnNavigationItemSelectedListener(
            NavigationListener(supportFragmentManager, graphIdToTagMap, selectedTag, firstTag, onFirstTab, selectedNavController)
        )
        // Reselecting a tab pops its back stack to its start destination.
        bottomNav.setOnNavigationItemReselectedListener { item ->
            val host = supportFragmentManager.findFragmentByTag(graphIdToTagMap[item.itemId]) as NavHostFragment
            val navController = host.navController
            // Passing false keeps the start destination itself on the stack.
            navController.popBackStack(navController.graph.startDestination, false)
        }
        // Back from another tab returns to the first one.
        supportFragmentManager.addOnBackStackChangedListener {
            // Selects the first tab again once no back-stack entry named after the first tab's tag
            // remains, as happens after backing out of another tab.
            if (!onFirstTab.element && !isOnBackStack(firstTag)) {
                bottomNav.selectedItemId = firstGraphId
            }
            // Runs on every back-stack change, restoring the start destination if a pop emptied
            // the selected tab.
            selectedNavController.value?.showStartIfEmpty()
        }
        return selectedNavController
    }

    /** A tab left with no destination shows its graph's start destination again. */
    private fun NavController.showStartIfEmpty() {
        // Navigating to the graph's id opens its start destination.
        if (currentDestination == null) navigate(graph.id)
    }

    /**
     * Reuses a host the fragment manager kept across a restart, so tabs are not duplicated.
     * Otherwise it adds one synchronously, so its NavController and graph exist when it returns.
     */
    private fun obtainNavHostFragment(tag: String, navGraphId: Int): NavHostFragment {
        (supportFragmentManager.findFragmentByTag(tag) as NavHostFragment?)?.let { return it }
        val host = NavHostFragment.create(navGraphId)
        supportFragmentManager.beginTransaction().add(R.id.nav_host_container, host, tag).commitNow()
        return host
    }

    private fun isOnBackStack(name: String): Boolean {
        // A linear scan by entry name; false when the back stack is empty.
        for (i in 0 until supportFragmentManager.backStackEntryCount) {
            if (supportFragmentManager.getBackStackEntryAt(i).name == name) return true
        }
        return false
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST_LOCATION) {
            // For example, [PERMISSION_GRANTED] gives true. An empty array, as when the request is
            // interrupted, counts as denied.
            val granted = grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
            EventTracker.logAction(if (granted) "loc_grant_clk" else "loc_deny_clk")
            locationViewModel.setPermissionGranted(granted)
        }
    }

    /**
     * The recording export: the document the user created receives a copy of the file whose path
     * the recordings screen kept in MainViewModel.feedId.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and other request codes do nothing. A missing target Uri or stored
        // path also ends here.
        if (requestCode != REQUEST_EXPORT_RECORDING || resultCode != RESULT_OK) return
        val target = data?.data ?: return
        val source = mainViewModel.feedId ?: return
        try {
            // If openOutputStream returns null, the copy is skipped. use closes both streams, even
            // when copying fails.
            contentResolver.openOutputStream(target)?.use { output ->
                File(source).inputStream().use { it.copyTo(output) }
            }
        } catch (e: Exception) {
            Timber.e(e, "Failed to export recording.")
        }
    }

}
