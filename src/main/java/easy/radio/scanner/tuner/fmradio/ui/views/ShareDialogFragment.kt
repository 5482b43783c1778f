/*
 * Bottom sheet that shares a subject, message and link that the caller sets in the public fields
 * before showing it. Taps on the copy, more and email views run the matching action, log a "share"
 * event with a per-channel code, and then dismiss the dialog. A grid of ShareItem cells is also
 * shown, and its item clicks go to ShareDialogItemClickListener with this fragment. onCreateView
 * attaches the grid layout manager, and onViewCreated then attaches the adapter and click
 * listeners to that view.
 */
package easy.radio.scanner.tuner.fmradio.ui.views

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.network.EventTracker
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.ui.base.LockedBottomSheetDialogFragment
import app.share.dialog.ShareDialogItemClickListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import android.app.Activity
import easy.radio.scanner.tuner.fmradio.utils.launchActivity

class ShareDialogFragment : LockedBottomSheetDialogFragment(), View.OnClickListener {
    /**
     * Pairs a string resource for the cell label with a drawable resource for its icon;
     * ShareAdapter.convert reads both.
     */
    data class ShareItem(
            var titleId: Int,
            var drawableId: Int
    )

    /**
     * List order is cell order in the grid: copy, more, email, SMS.
     */
    internal val shareItems = mutableListOf(
            ShareItem(R.string.action_copy, R.drawable.share_ic_copy_link),
            ShareItem(R.string.action_more, R.drawable.share_ic_more),
            ShareItem(R.string.share_email, R.drawable.share_ic_email),
            ShareItem(R.string.action_sms, R.drawable.share_ic_sms)
    )

    /**
     * contentType and itemId are passed both as arguments and in the map, where null becomes an
     * empty string. action is the channel code used in onClick: 0 for more, 9 for copy, 7 for
     * email.
     */
    internal fun trackShare(action: Long) {
        EventTracker.logEvent(
                "share",
                contentType,
                itemId,
                action,
                mapOf(
                        "content_type" to (contentType ?: ""),
                        "item_id" to (itemId ?: "")))
    }

    /**
     * subject is the email subject and also the chooser title.
     */
    var subject: String? = null
    /**
     * Sent as EXTRA_TEXT by both the chooser and the email intent.
     */
    var message: String? = null
    /**
     * Read only through twitterMessage.
     */
    var url: String? = null
    /**
     * Put on the clipboard by the copy action.
     */
    var link: String? = null

    /** The tweet text; the player puts it in url. */
    val twitterMessage: String? get() = url

    /**
     * contentType and itemId are used only for tracking.
     */
    var contentType: String? = null
    var itemId: String? = null

    /**
     * A null view or an id outside these branches skips every action and any tracking, but the
     * dialog is still dismissed.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.more -> {
                // The chooser lists every app that accepts a plain-text send, so the user picks
                // one each time.
                val shareIntent = Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_SUBJECT, subject)
                        .putExtra(Intent.EXTRA_TEXT, message), subject)
                requireActivity().startActivityWithUrl(shareIntent, -1)
                trackShare(0L)
            }
            R.id.copy_link -> {
                (requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                        .setPrimaryClip(ClipData.newPlainText("link", link))
                Toast.makeText(requireContext(), R.string.copy_link_toast, Toast.LENGTH_SHORT).show()
                trackShare(9L)
            }
            R.id.share_email -> {
                // ACTION_SENDTO with a bare mailto: URI narrows the targets to email apps, with no
                // recipient filled in.
                val emailIntent = Intent(Intent.ACTION_SENDTO)
                        .setData(Uri.parse("mailto:"))
                        .putExtra(Intent.EXTRA_SUBJECT, subject)
                        .putExtra(Intent.EXTRA_TEXT, message)
                requireActivity().startActivityWithUrl(emailIntent, -1)
                trackShare(7L)
            }
        }
        // Close dialogue
        dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_share, container, false)
        // The span count comes from an integer resource, so it can differ by configuration.
        val spanCount = resources.getInteger(R.integer.share_dialog_span_count)
        view.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = WrapGridLayoutManager(view.context, spanCount)
        return view
    }

    /**
     * The view from onCreateView already holds the grid layout manager, so only the adapter and
     * listeners are added here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            adapter = ShareAdapter(shareItems).apply {
                setOnItemClickListener(ShareDialogItemClickListener(this@ShareDialogFragment))
            }
        }

        // These three ids are the ones onClick matches.
        view.findViewById<TextView>(R.id.copy_link).setOnClickListener(this)
        view.findViewById<TextView>(R.id.more).setOnClickListener(this)
        view.findViewById<TextView>(R.id.share_email).setOnClickListener(this)
    }

    private inner class ShareAdapter(list: List<ShareItem>)
        : BaseQuickAdapter<ShareItem, BaseViewHolder>(R.layout.list_item_share_dialog, list) {
        /**
         * Binds each cell's label and icon from its ShareItem.
         */
        override fun convert(holder: BaseViewHolder, item: ShareItem) {
            holder.getView<TextView>(R.id.title).setText(item.titleId)
            holder.setImageResource(R.id.image, item.drawableId)
        }
    }
}

/** Starts [intent] safely (launchActivity). */
fun Activity.startActivityWithUrl(intent: Intent, requestCode: Int) = launchActivity(this, intent, requestCode)

/**
 * Alias for titleId.
 */
val ShareDialogFragment.ShareItem.labelRes: Int get() = titleId
