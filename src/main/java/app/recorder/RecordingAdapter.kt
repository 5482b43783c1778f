/*
 * Binds each Recording to a row showing its title and size; taps on the row's action_more button
 * go to the adapter's item-child click listener.
 */
package app.recorder

import android.text.format.Formatter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import easy.radio.scanner.tuner.fmradio.R

class RecordingAdapter : BaseQuickAdapter<Recording, BaseViewHolder>(R.layout.item_record_layout) {
    override fun convert(helper: BaseViewHolder, item: Recording) {
        val context = mContext
        helper.setText(R.id.title_view, item.title)

        // A short, locale-formatted size string, which is then placed into the kilo_bytes text.
        val size = Formatter.formatShortFileSize(context, item.size)
        helper.setText(R.id.size_view, context.getString(R.string.kilo_bytes, size))
        helper.addOnClickListener(R.id.action_more)
    }

}
