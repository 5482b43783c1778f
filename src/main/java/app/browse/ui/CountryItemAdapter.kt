/*
 * Binds each Country to an item_country row showing its flag emoji, its name and its station
 * count.
 */
package app.browse.ui

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.data.Country
import java.util.Locale

class CountryItemAdapter: BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_country, null) {

    override fun convert(helper: BaseViewHolder, item: Any) {
        helper.run {
            val country = item as Country
            item.let {
                // The code needs at least two letters from A to Z; for "de", D and E become
                // 0x1F1E6+3 and 0x1F1E6+4, the German flag.
                val code = it.code.uppercase(Locale.US)
                // UK is not an ISO region code, so it is mapped to GB, the code the flag sequences
                // use.
                val finalCode = if(code == "UK") "GB" else code
                // Regional indicator symbols form the flag emoji
                val flag =
                    String(Character.toChars(finalCode.codePointAt(0) - 'A'.code + 0x1F1E6)) +
                            String(Character.toChars(finalCode.codePointAt(1) - 'A'.code + 0x1F1E6))

                setText(R.id.flag_view, flag)
                setText(R.id.title_view, it.countryName)
                setText(R.id.comment_view, it.stationCount.toString())
            }
        }
    }
}
