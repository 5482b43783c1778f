package premium

import android.view.View
import easy.radio.scanner.tuner.fmradio.ui.premium.PremiumFragment
import t.a.d

class PremiumCloseListener(
    private val fragment: PremiumFragment,
) : View.OnClickListener {

    /**
     * This click only calls i() on what d.C returns for this fragment.
     */
    override fun onClick(v: View) {
        val initialFlags = PremiumFragment.INITIAL_FLAGS
        d.C(fragment).i()
    }
}
