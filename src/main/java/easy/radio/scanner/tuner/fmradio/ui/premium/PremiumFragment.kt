/*
 * Shows a premium subscription screen with up to three product options, a tips line, a purchase
 * button and a skip button. On view creation it saves the window's system UI flags and status bar
 * color, lets content draw behind a transparent status bar, and restores both in onDestroyView. It
 * observes the view model's product list, selected product and premium status. Each option view
 * keeps its product details in its tag, and updateOptionSelection and handleOptionClick read them
 * back from there. A tap on an unchecked option only selects it, and a tap on the checked option
 * starts the purchase.
 */
package easy.radio.scanner.tuner.fmradio.ui.premium

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.WindowManager
import android.widget.CheckedTextView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckedTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.text.parseAsHtml
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.google.android.material.appbar.CollapsingToolbarLayout
import app.network.EventTracker
import easy.radio.scanner.tuner.fmradio.R
import app.billing.iap.BillingViewModel
import easy.radio.scanner.tuner.fmradio.iap.db.AugmentedSkuDetails
import easy.radio.scanner.tuner.fmradio.ui.base.BaseFragment
import org.threeten.bp.Period
import java.util.Locale
import premium.PremiumCloseListener
import premium.PremiumProductsObserver
import premium.PremiumPurchaseObserver
import premium.PremiumSkuObserver
import support.common.base.extensions.general.analytics.AnalyticsHelper
import timber.log.Timber

class PremiumFragment : BaseFragment(), View.OnClickListener {

    companion object {
        /**
         * Gives code outside the class a way to call the private updateOptionSelection on a given
         * fragment.
         */
        fun updateOptionSelection(fragment: PremiumFragment, sku: String) = fragment.updateOptionSelection(sku)
    }

    override fun getLayoutId() = R.layout.fragment_premium

    /**
     * The view model is scoped to this fragment and built by the factory from AnalyticsHelper.
     */
    val viewModel by viewModels<BillingViewModel> { AnalyticsHelper.fragmentViewModelFactory(this) }
    private var fromSource: String? = null

    /**
     * Both stay null until onViewCreated runs, and onDestroyView restores only the values that are
     * not null.
     */
    private var savedSystemUiVisibility: Int? = null
    private var savedStatusBarColor: Int? = null

    /**
     * These lookups go through requireView, so they throw if called before onViewCreated or after
     * the view is destroyed.
     */
    fun getOptionStart(): AppCompatCheckedTextView {
        return requireView().findViewById(R.id.premium_option_start)
    }

    fun getOptionEnd(): CheckedTextView {
        return requireView().findViewById(R.id.premium_option_end)
    }

    fun getOptionMiddle(): AppCompatCheckedTextView {
        return requireView().findViewById(R.id.premium_option_middle)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        requireView().findViewById<TextView>(R.id.title_premium).text = getString(R.string.title_premium).parseAsHtml()

        val activity = requireActivity()

        // Saved before the flags are overwritten below, so that onDestroyView can put the old
        // values back.
        val savedSystemUiVisibility = activity.window.decorView.systemUiVisibility
        this.savedSystemUiVisibility = savedSystemUiVisibility

        savedStatusBarColor = activity.window.statusBarColor

        // Draw behind a transparent status bar
        activity.window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        activity.window.statusBarColor = Color.TRANSPARENT

        activity.findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout).let {

            // getIdentifier returns 0 when the platform has no such dimension, and the padding
            // then falls back to 0.
            val statusBarHeightResId =
                activity.resources.getIdentifier("status_bar_height", "dimen", "android");
            val statusBarHeight = if (statusBarHeightResId > 0) {
                activity.resources.getDimensionPixelSize(statusBarHeightResId)
            } else {
                0
            }

            // The layout now draws behind the status bar, so this top padding keeps the toolbar
            // content below it.
            it.setPadding(0, statusBarHeight, 0, 0);
        }

        getToolbar().let {
            it.setNavigationOnClickListener(PremiumCloseListener(this))
        }

        // zip stops at the shorter list. With two products only start and middle are filled, and
        // end keeps its layout text with no tag and no click listener. Any products past the third
        // are ignored.
        viewModel.skuDetails
            .observe(viewLifecycleOwner) { skuDetailsList ->
                listOf(getOptionStart(), getOptionMiddle(), getOptionEnd())
                    .zip(skuDetailsList)
                    .forEach { (option, details) ->
                        option.tag = details
                        // The tag and the listener are set together, so any option that can be
                        // clicked always carries details in its tag.
                        option.text = buildPriceSpannable(details)
                        option.setOnClickListener(this)
                    }
            }
        // Then sorted, the popular product in the middle, and the selection applied again.
        viewModel.skuDetails.observe(viewLifecycleOwner, PremiumProductsObserver(this))
        viewModel.selectedSku
            .observe(viewLifecycleOwner, @Suppress("UNCHECKED_CAST") (PremiumSkuObserver(this) as Observer<String?>))
        viewModel.premiumStatus
            .observe(viewLifecycleOwner, PremiumPurchaseObserver(this))

        // With no arguments, fromSource stays null and no impression event is logged, but
        // onDestroyView still logs the close event with null.
        arguments?.let {
            fromSource = it.getString("key_from")
            if (fromSource.isNullOrEmpty()) {
                fromSource = "iam"
            }

            EventTracker.logEventWithDefaults("iap_imp", fromSource)

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        val activity = requireActivity()

        savedSystemUiVisibility?.let { savedSystemUiVisibility ->
            activity.window.decorView.systemUiVisibility = savedSystemUiVisibility
        }

        savedStatusBarColor?.let {
            activity.window.statusBarColor = it
        }

        EventTracker.logEventWithDefaults("iap_close", fromSource)

    }

    /**
     * An option is checked only when its tag's sku equals the given sku, and options without a tag
     * are unchecked. The tips, the button text and the skip button visibility are changed only for
     * a matched option, so an unknown sku leaves them as they were.
     */
    private fun updateOptionSelection(sku: String) {
        listOf(getOptionStart(), getOptionMiddle(), getOptionEnd()).forEach { option ->
            option.isChecked = (option.tag as? AugmentedSkuDetails)?.sku == sku
            if (option.isChecked) {
                val augSku = option.tag as AugmentedSkuDetails
                // Only the days field of the trial period is read. For example "P7D" gives 7,
                // while "P1M" gives 0.
                getOptionTips().text = if (augSku.freeTrialPeriod.isNullOrEmpty()) getString(
                    R.string.option_tips_no_trial,
                    augSku.price,
                    getPeriodUnitName(augSku.subscriptionPeriod)
                ) else getString(
                    R.string.option_tips, Period.parse(augSku.freeTrialPeriod).days,
                    augSku.price,
                    getPeriodUnitName(augSku.subscriptionPeriod)
                )

                // A product with no trial shows the subscribe text and hides the skip button. A
                // product with a trial shows the start-trial text and shows the skip button.
                if (augSku.freeTrialPeriod.isNullOrEmpty()) {
                    getPremiumButton().setText(R.string.btn_subs)
                    getSkipButton().visibility = View.GONE
                } else {
                    getPremiumButton().setText(R.string.btn_start_trial)
                    getSkipButton().visibility = View.VISIBLE
                }
            }

        }
        // The header above the middle option follows the middle option's checked state.
        getOptionMiddleHead().isChecked = getOptionMiddle().isChecked

    }

    /**
     * Years take priority over months, and everything else counts as a week. For example "P1Y"
     * gives the year text, "P6M" gives the month text, and "P3D" gives the week text.
     */
    fun getPeriodUnitName(period: String): String {
        return try {
            val period = Period.parse(period)

            when {
                period.years > 0 -> getString(R.string.premium_unit_year)
                period.months > 0 -> getString(R.string.premium_unit_month)
                else -> getString(R.string.premium_unit_week)
            }
        } catch (ex: Exception) {
            // A string that is not a valid period is logged and gives an empty unit instead of an
            // exception.
            Timber.e(ex, "Failed to parse period: $period")
            ""
        }
    }

    /**
     * The suppression covers the deprecated toUpperCase(Locale) call below.
     */
    @Suppress("DEPRECATION_ERROR")
    fun buildPriceSpannable(sku: AugmentedSkuDetails): SpannedString {

        // Without a trial the text is three lines, such as "1", "MONTH" and then the price at 0.8
        // size.
        if (sku.freeTrialPeriod.isNullOrEmpty()) {

            return SpannableStringBuilder().apply {
                append("1").append('\n')
                append(getPeriodUnitName(sku.subscriptionPeriod).toUpperCase(Locale.getDefault())).append('\n')

                var start = this.length
                append(sku.price)
                setSpan(
                    RelativeSizeSpan(0.8f),
                    start,
                    this.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )

            }.let { SpannedString(it) }

        } else {

            // Unlike getPeriodUnitName, this parse is not caught, so a malformed trial period
            // throws out of the observer.
            val pd = Period.parse(sku.freeTrialPeriod)

            return SpannableStringBuilder().apply {

                // Each span runs from the recorded start to the current length, so it covers the
                // appended text plus its trailing newline.
                var start = this.length
                append(pd.days.toString() + "-day").append('\n')
                setSpan(
                    RelativeSizeSpan(0.8f),
                    start,
                    this.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )

                start = this.length
                // "FREE" is enlarged to 1.4, the "TRIAL" line keeps the default size, and the
                // closing "price/unit" line is shrunk to 0.8.
                append("FREE").append('\n')
                setSpan(
                    RelativeSizeSpan(1.4f),
                    start,
                    this.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )

                append("TRIAL").append('\n')

                start = this.length
                append(sku.price).append("/").append(getPeriodUnitName(sku.subscriptionPeriod))
                setSpan(
                    RelativeSizeSpan(0.8f),
                    start,
                    this.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }.let { SpannedString(it) }
        }
    }

    fun getOptionMiddleHead(): AppCompatCheckedTextView {
        return requireView().findViewById(R.id.premium_option_middle_head)
    }

    fun getOptionTips(): TextView {
        return requireView().findViewById(R.id.option_tips)
    }

    fun getPremiumButton(): TextView {
        return requireView().findViewById(R.id.premium_button)
    }

    fun getSkipButton(): TextView {
        return requireView().findViewById(R.id.skip_button)
    }

    fun getToolbar(): Toolbar {
        return requireView().findViewById(R.id.toolbar)
    }

    /**
     * Views are compared by equality with fresh lookups, so a view that matches none of the
     * branches is ignored.
     */
    override fun onClick(v: View?) {
        when (v) {
            getOptionMiddle() -> {
                handleOptionClick(getOptionMiddle())
            }
            getOptionStart() -> {
                handleOptionClick(getOptionStart())
            }
            getOptionEnd() -> {
                handleOptionClick(getOptionEnd())
            }
            getPremiumButton() -> {
                // The purchase button passes null details and leaves the choice of product to the
                // view model.
                viewModel.makePurchase(requireActivity(), null)
            }
            getSkipButton() -> {
                findNavController().navigateUp()
            }
        }
    }

    private fun handleOptionClick(
        option: CheckedTextView
    ) {
        // This cast is safe in practice because only options that received a tag in the product
        // observer have this listener.
        val details = option.tag as AugmentedSkuDetails
        // The first tap on an option selects it through the view model, which then checks it
        // through the selected-product observer. A second tap on the same option buys it.
        if (option.isChecked) {
            viewModel.makePurchase(requireActivity(), details)
        } else {
            viewModel.mutableSelectedSku.value = details.sku
        }

        // The click is logged with the sku whether the tap selected the option or started a
        // purchase.
        EventTracker.logEventWithDefaults("iap_clk", details.sku)
    }
}

/** The period unit of a product whose details may lack a period ("" then). */
fun PremiumFragment.getPeriodUnitName(period: String?): String = getPeriodUnitName(period ?: "")
