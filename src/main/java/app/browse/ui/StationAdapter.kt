/*
 * Binds Station rows in item_station: the title with the search query highlighted, tags, details,
 * votes, a favicon loaded with coil and, when showFavorite is set, a heart whose taps go to
 * toggleListener. updateData replaces the rows by diffing the old and new lists with
 * StationDiffCallback and dispatching only the changes.
 */
package app.browse.ui

import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.BackgroundColorSpan
import android.text.style.StyleSpan
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import app.diff.StationDiffCallback
import app.repository.GeoPoint
import coil.api.load
import coil.transform.CircleCropTransformation
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.data.Station
import java.util.regex.Pattern

class StationAdapter(
    private val showFavorite: Boolean = false,
    nearbyPoint: GeoPoint? = null
) : BaseQuickAdapter<Station, BaseViewHolder>(R.layout.item_station, null) {

    /** The favourites list's name for showFavorite. */
    constructor(isFavorites: Boolean) : this(showFavorite = isFavorites)

    /** The favourites list's names for the row and heart listeners. */
    var itemClickListener: BaseQuickAdapter.OnItemClickListener?
        get() = onItemClickListener
        set(value) { onItemClickListener = value }

    var toggleListener: BaseQuickAdapter.OnItemChildClickListener?
        get() = onItemChildClickListener
        set(value) { onItemChildClickListener = value }

    /**
     * Read on each bind; setting it does not rebind rows, so visible titles change only when rows
     * are bound again.
     */
    var searchQuery: String? = null

    override fun convert(helper: BaseViewHolder, item: Station) {
        helper.run {
            val station = item as Station
            item.let {
                val context = mContext
                //process station.title for highlighting
                val titleForDisplay = if (searchQuery.isNullOrEmpty()) {
                    SpannableString.valueOf(it.title)
                }
                else {
                    //Do highlighting
                    SpannableStringBuilder().apply {
                        if (searchQuery.isNullOrEmpty()) {
                            append(it.title)
                            return@apply
                        }
                        val search = searchQuery
                        // The query is matched as literal text without case, so brackets or a
                        // backslash typed by the user are searched for as they are.
                        val pattern = Pattern.compile(search!!, Pattern.CASE_INSENSITIVE or Pattern.LITERAL)
                        val matcher = pattern.matcher(it.title)
                        // A title without a match is appended unstyled.
                        val result = if (matcher.find()) SpannableString(it.title).apply {
                            setSpan(
                                BackgroundColorSpan(android.graphics.Color.GRAY),
                                matcher.start(),
                                matcher.end(),
                                0
                            )
                            setSpan(
                                StyleSpan(Typeface.BOLD),
                                matcher.start(),
                                matcher.end(),
                                0
                            )
                        }
                        else SpannableString.valueOf(it.title)
                        append(result)
                    }.run {
                        // The builder is copied into an immutable SpannedString and wrapped again,
                        // so both branches hand setText a SpannableString.
                        SpannableString.valueOf(SpannedString(this))
                    }
                }

                setText(R.id.title_view, titleForDisplay)
                setText(R.id.tag_view, it.tagsText())
                setText(R.id.details_view, it.detailsText())
                setText(R.id.votes_view, it.votesText(context))

                val favicon = it.favicon
                // A null or blank favicon shows the default icon, so a recycled row drops the
                // previous station's icon.
                if (favicon == null || favicon.trim().isEmpty()) {
                    getView<ImageView>(R.id.icon_view).load(R.drawable.ic_default_station)
                } else {
                    // Remote icons fade in over 100 ms, are cropped to a circle and show the
                    // default icon until they load.
                    getView<ImageView>(R.id.icon_view).load(it.favicon) {
                        crossfade(100)
                        transformations(CircleCropTransformation())
                        placeholder(R.drawable.ic_default_station)
                    }
                }

                // With showFavorite off the heart is never set, so its look comes from the layout.
                if (showFavorite) {
                    if (it.isFavorite) {
                        setImageResource(R.id.favorite_view, R.drawable.ic_favorite_on)
                    } else {
                        setImageResource(R.id.favorite_view, R.drawable.ic_favorite_off)
                    }
                    // Registering favorite_view as a child click target routes heart taps to
                    // toggleListener rather than itemClickListener.
                    addOnClickListener(R.id.favorite_view)
                }
            }
        }
    }

    fun updateData(stationData: List<Station>) {
        // The diff compares mData before replacement against the new list; passing true also
        // reports moved rows.
        val diffCallback = StationDiffCallback(oldList = mData, newList = stationData)
        // calculateDiff runs synchronously on the caller's thread.
        val diffResult = DiffUtil.calculateDiff(diffCallback, true)
        // mData is swapped before dispatch so the notify calls see the new item count.
        mData = stationData
        diffResult.dispatchUpdatesTo(this)
    }
}
