/*
 * Creates the app's view models for ViewModelProvider: create tests the requested class against
 * each known type in a fixed order, builds the first that fits, and casts it back to T. Each
 * branch builds a new instance, so reuse across calls comes from the ViewModelProvider's store,
 * not from here. A class that matches no branch throws IllegalArgumentException naming it.
 */
package app.routing

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.ads.InterstitialAdViewModel
import app.ads.MainViewModel
import app.ads.NativeAdViewModel
import app.billing.iap.BillingViewModel
import app.browse.ui.LocalViewModel
import app.browse.ui.PopularViewModel
import easy.radio.scanner.tuner.fmradio.ui.favorites.FavoritesViewModel
import app.location.LocationViewModel
import app.media.playback.MediaSessionConnection
import app.player.NowPlayingViewModel
import app.recorder.RecorderViewModel
import app.repository.StationRepository
import app.search.SearchViewModel
import app.settings.premium.AdIdViewModel
import app.settings.premium.ScannerSettingsViewModel
import ui.country.CountryViewModel

/**
 * Builds every view model used here. The shared repository and the MediaSessionConnection go only
 * to constructors that take them.
 */
class ViewModelFactory(
    private val application: Application,
    private val repository: StationRepository,
    private val mediaSessionConnection: MediaSessionConnection
) :
    ViewModelProvider.NewInstanceFactory() {

    /**
     * The unchecked cast holds because a branch runs only when modelClass is the built class or
     * one of its supertypes, so the new object is always a T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Order settles overlaps: asking for ViewModel::class.java matches the first test, since
        // every view model is assignable to it, and returns a LauncherViewModel; later branches
        // are never reached by such a request.
        return when {
            modelClass.isAssignableFrom(LauncherViewModel::class.java) -> {
                LauncherViewModel(
                    application,
                )
            }

            // MainViewModel takes the media session connection but not the repository.
            modelClass.isAssignableFrom(MainViewModel::class.java) -> {
                MainViewModel(
                    application,
                    mediaSessionConnection
                )
            }

            modelClass.isAssignableFrom(LocationViewModel::class.java) -> {
                LocationViewModel(
                    application,
                )
            }

            // The ad, billing and ad-id view models, like the location one above, are built from
            // the application alone.
            modelClass.isAssignableFrom(NativeAdViewModel::class.java) -> {
                NativeAdViewModel(
                    application,
                )
            }

            modelClass.isAssignableFrom(InterstitialAdViewModel::class.java) -> {
                InterstitialAdViewModel(
                    application,
                )
            }

            modelClass.isAssignableFrom(BillingViewModel::class.java) -> {
                BillingViewModel(
                    application,
                )
            }

            modelClass.isAssignableFrom(AdIdViewModel::class.java) -> {
                AdIdViewModel(
                    application,
                )
            }

            // This branch and each later one that passes repository share the single
            // StationRepository given to this factory.
            modelClass.isAssignableFrom(LocalViewModel::class.java) -> {
                LocalViewModel(
                    application,
                    repository
                )
            }

            modelClass.isAssignableFrom(PopularViewModel::class.java) -> {
                PopularViewModel(
                    application,
                    repository
                )
            }

            // Written with its full package to keep it apart from the imported CountryViewModel of
            // ui.country, which has its own branch below.
            modelClass.isAssignableFrom(app.browse.ui.CountryListViewModel::class.java) -> {
                app.browse.ui.CountryListViewModel(
                    application,
                    repository
                )
            }

            modelClass.isAssignableFrom(FavoritesViewModel::class.java) -> {
                FavoritesViewModel(
                    application,
                    repository
                )
            }

            // NowPlayingViewModel is the only one given both the repository and the media session
            // connection.
            modelClass.isAssignableFrom(NowPlayingViewModel::class.java) -> {
                NowPlayingViewModel(
                    application,
                    repository,
                    mediaSessionConnection
                )
            }

            modelClass.isAssignableFrom(SearchViewModel::class.java) -> {
                SearchViewModel(
                    application,
                    repository
                )
            }

            modelClass.isAssignableFrom(CountryViewModel::class.java) -> {
                CountryViewModel(
                    application,
                    repository
                )
            }

            modelClass.isAssignableFrom(ScannerSettingsViewModel::class.java) -> {
                ScannerSettingsViewModel(
                    application,
                    repository
                )
            }

            modelClass.isAssignableFrom(RecorderViewModel::class.java) -> {
                RecorderViewModel(
                    application,
                )
            }

            else -> throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        } as T
    }
}
