package premium

import android.view.View
import easy.radio.scanner.tuner.fmradio.ui.premium.PremiumFragment
import androidx.navigation.fragment.NavHostFragment

class PremiumCloseListener(
    private val fragment: PremiumFragment,
) : View.OnClickListener {

    /**
     * This click only navigates up from this fragment.
     */
    override fun onClick(v: View) {
        NavHostFragment.findNavController(fragment).navigateUp()
    }
}
