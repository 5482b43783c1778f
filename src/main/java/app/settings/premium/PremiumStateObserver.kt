/*
 * Reacts to each PremiumStatus emission by syncing the premium_user flag in UserPrefs and swapping
 * the premium card inside the settings fragment's view. An entitled status hides the remove-ads
 * row and inflates the premium-on layout. Any other status, null included, shows that row and
 * inflates the premium-off layout. Both branches clear settings_premium_container before adding
 * the new card, so repeated emissions never stack cards. The fragment's view must exist when
 * onChanged runs, because requireView throws otherwise.
 */
package app.settings.premium

import android.view.View
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.parseAsHtml
import androidx.lifecycle.Observer
import app.billing.model.PremiumStatus
import app.billing.model.isEntitled
import app.prefs.UserPrefs
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.ui.settings.SettingsFragment

class PremiumStateObserver(private val fragment: SettingsFragment) : Observer<PremiumStatus> {

    override fun onChanged(status: PremiumStatus?) {
        // The safe call plus == true treats a null status as not entitled.
        if (status?.isEntitled == true) {
            // The flag is written only when it differs, so repeated entitled emissions cause no
            // extra writes.
            if (!UserPrefs.user.getBoolean("premium_user", false)) {
                UserPrefs.user.putBoolean("premium_user", true)
            }
            fragment.requireView().findViewById<AppCompatTextView>(R.id.settings_remove_ads).visibility =
                View.GONE
            // The scroll container is passed only to supply layout params; attachToRoot is false
            // because the card is added to the premium container below.
            val premiumView =
                fragment.layoutInflater.inflate(
                    R.layout.settings_premium_on,
                    fragment.requireView().findViewById<ScrollView>(R.id.settings_container),
                    false
                )
            premiumView.findViewById<TextView>(R.id.settings_premium).text =
                fragment.getString(R.string.title_premium_valid).parseAsHtml()
            // When auto-renew was cancelled, the entitled card shows its action button, and a tap
            // opens the Play subscriptions page.
            if (UserPrefs.user.getBoolean("auto_renew_cancelled", false)) {
                premiumView.findViewById<TextView>(R.id.settings_premium_action).apply {
                    visibility = View.VISIBLE
                    setOnClickListener(SubscriptionsClickListener)
                }
            }
            fragment.requireView().findViewById<FrameLayout>(R.id.settings_premium_container)
                .apply {
                    removeAllViews()
                    addView(premiumView)
                }
        } else {
            if (UserPrefs.user.getBoolean("premium_user", false)) {
                UserPrefs.user.putBoolean("premium_user", false)
            }
            fragment.requireView().findViewById<AppCompatTextView>(R.id.settings_remove_ads).visibility =
                View.VISIBLE
            val premiumView =
                fragment.layoutInflater.inflate(
                    R.layout.settings_premium_off,
                    fragment.requireView().findViewById<ScrollView>(R.id.settings_container),
                    false
                )
            premiumView.findViewById<TextView>(R.id.settings_premium).text =
                fragment.getString(R.string.title_premium).parseAsHtml()
            // On the off card the action keeps its default visibility, takes the renew text and
            // sends clicks to the fragment's listener.
            if (UserPrefs.user.getBoolean("auto_renew_cancelled", false)) {
                premiumView.findViewById<TextView>(R.id.settings_premium_action).apply {
                    text = fragment.getString(R.string.string_settings_renew)
                    setOnClickListener(fragment.clickListener)
                }
            }
            fragment.requireView().findViewById<FrameLayout>(R.id.settings_premium_container)
                .apply {
                    removeAllViews()
                    addView(premiumView)
                    // In the off state the whole container also sends clicks to the fragment's
                    // listener.
                    setOnClickListener(fragment.clickListener)
                }
        }
    }
}
