/*
 * Fills the premium screen's three price options whenever billing SKU details arrive. It keeps
 * only the SKUs the remote config enables, sorts them, places the popular SKU in the middle slot,
 * and puts the first two remaining SKUs in the start and end slots. Each slot gets a price label
 * and carries its SKU as its tag, and the fragment is set as click listener on the options and
 * buttons. Afterwards the view model's current selection is reapplied, so a product refresh keeps
 * the chosen option. A trace records the sorted list and the time spent.
 */
package premium

import android.view.View
import android.widget.CheckedTextView
import androidx.lifecycle.Observer
import app.billing.model.AugmentedSkuDetails
import app.prefs.RemoteConfigs
import debug.trace.TraceEvent
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.config.PremiumProducts
import easy.radio.scanner.tuner.fmradio.ui.premium.PremiumFragment
import support.aspect.base.outline.TraceOutline

class PremiumProductsObserver(
    private val fragment: PremiumFragment,
) : Observer<List<AugmentedSkuDetails>> {

    override fun onChanged(skuDetails: List<AugmentedSkuDetails>) {
        // An empty list does nothing, not even the selection update.
        if (skuDetails.isNotEmpty()) {

            fun setupPremiumOptions(skuDetails: List<AugmentedSkuDetails>) {
                val enabledSkus = RemoteConfigs.premiumProducts?.products
                // A null config offers every SKU. A config matching none leaves the list empty, so
                // no option is filled.
                val offeredSkus = if (enabledSkus != null) {
                    skuDetails.filter { it.sku in enabledSkus }
                } else {
                    skuDetails
                }

                // sorted() relies on the natural order of AugmentedSkuDetails; lists of zero or
                // one item are only copied.
                val orderedSkus = if (offeredSkus.size > 1) offeredSkus.sorted() else offeredSkus.toList()

                val trace = TraceEvent("PremiumFragment", "setupPremiumOptions")
                trace.param("sortedSkus", orderedSkus)
                trace.print()
                val currentTimeMillis = System.currentTimeMillis()

                // Fewer than three SKUs leaves the option views, tags and click listeners
                // untouched, though the exit is still logged.
                if (orderedSkus.size >= 3) {
                    val view: View = fragment.requireView()

                    val popularSku = RemoteConfigs.premiumProducts?.popular
                        ?: "radio.app.pro.p1y"

                    // If the popular SKU is missing, index 1, the second in sorted order, takes
                    // the middle. Example: sorted [a, b, c, d] with popular c puts c in the
                    // middle, a at start and b at end, and d is not shown.
                    val popularIndex =
                        orderedSkus.indexOfFirst { it.sku == popularSku }.takeIf { it >= 0 } ?: 1

                    val middleOption =
                        view.findViewById<CheckedTextView>(R.id.premium_option_middle)
                    middleOption.text = fragment.buildPriceSpannable(orderedSkus[popularIndex])
                    middleOption.tag = orderedSkus[popularIndex]

                    // Counts the filled side slots. SKUs after the first two non-popular ones
                    // match no branch and are dropped.
                    var filledSideSlots = 0
                    for ((skuIndex, sku) in orderedSkus.withIndex()) {
                        when {
                            skuIndex == popularIndex -> Unit
                            filledSideSlots == 0 -> {
                                val optionStart =
                                    view.findViewById<CheckedTextView>(R.id.premium_option_start)
                                optionStart.text = fragment.buildPriceSpannable(sku)
                                optionStart.tag = sku
                                filledSideSlots++
                            }
                            filledSideSlots == 1 -> {
                                val optionEnd =
                                    view.findViewById<CheckedTextView>(R.id.premium_option_end)
                                optionEnd.text = fragment.buildPriceSpannable(sku)
                                optionEnd.tag = sku
                                filledSideSlots++
                            }
                        }
                    }

                    // The click listeners are attached only here, so premium_button and
                    // skip_button also stay without them when fewer than three SKUs arrive.
                    listOf<View>(
                        middleOption,
                        view.findViewById(R.id.premium_option_start),
                        view.findViewById(R.id.premium_option_end),
                        view.findViewById(R.id.premium_button),
                        view.findViewById(R.id.skip_button)
                    ).forEach { v ->
                        v.setOnClickListener(fragment)
                    }
                }
                // Elapsed time is measured from before the three-or-more check, so it covers the
                // view setup.
                TraceOutline.logExitSince(currentTimeMillis, "PremiumFragment", "setupPremiumOptions", "void")
            }

            setupPremiumOptions(skuDetails)

            // This runs after the slots are tagged, so the selection update can find the SKUs.
            fragment.viewModel.selectedSku.value
                ?.let { PremiumFragment.updateOptionSelection(fragment = fragment, it) }
        }
    }
}

/** The remote config's premium products, read under the name this observer uses. */
private val RemoteConfigs.premiumProducts: PremiumProducts?
    get() = getPremiumProducts()
