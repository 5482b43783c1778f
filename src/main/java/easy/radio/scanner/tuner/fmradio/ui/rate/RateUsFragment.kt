/*
 * Shows a rating dialog that swaps between three inflated layouts as the user taps stars, then
 * either sends feedback or opens the store listing. onCreateView inflates all three layouts up
 * front, wires their dismiss, star and action controls, and returns the no-rating layout.
 * onActivityCreated captures the parent container, and the shared rating listener later swaps
 * layouts in it. Every exit path goes through recordRateChoice, which writes the outcome to shared
 * preferences and dismisses the dialog.
 */
package easy.radio.scanner.tuner.fmradio.ui.rate

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.view.View
import androidx.core.content.edit
import androidx.fragment.app.DialogFragment
import app.prefs.UserPrefs
import app.rater.FeedbackSender
import app.rater.RatePrompt
import app.rater.StoreRedirectTimer
import app.util.DeviceIdUtil
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.ui.base.BaseDialogFragment
import debug.trace.TraceEvent
import debug.trace.TraceResult
import easy.radio.scanner.tuner.fmradio.utils.getVersionName
import easy.radio.scanner.tuner.fmradio.utils.launchActivity
import support.aspect.base.outline.TraceOutline
import java.util.Date
import java.util.concurrent.TimeUnit

class RateUsFragment : BaseDialogFragment() {

    private lateinit var containerViewGroup: ViewGroup

    private lateinit var viewNoRating: View
    private lateinit var viewRatedForComments: View
    lateinit var viewRatedForStore: View

    /**
     * Shared by the star rows of all three layouts, so a new tap on any of them re-routes the
     * dialog. It needs onActivityCreated to have already set containerViewGroup.
     */
    private val ratingChangeListener: (Int) -> Unit = { rating ->
        if (rating < 5) {
            containerViewGroup.removeAllViews()

            // Ratings 1 to 3 get the "needs" texts and rating 4 gets the "suggest" texts, while
            // both reuse the same comment layout.
            if (rating < 4) {
                viewRatedForComments
                    .findViewById<TextView>(R.id.rateTitleView)
                    .text = getString(R.string.rate_title_needs)

                viewRatedForComments
                    .findViewById<TextView>(R.id.rateSubtitleView)
                    .text = getString(R.string.rate_subtitle, getString(R.string.app_name))
            }
            else {
                viewRatedForComments
                    .findViewById<TextView>(R.id.rateTitleView)
                    .text = getString(R.string.rate_title_suggest)

                viewRatedForComments
                    .findViewById<TextView>(R.id.rateSubtitleView)
                    .text = getString(R.string.rate_subtitle_plead, getString(R.string.app_name))
            }

            // The new layout has its own star row, so the tapped rating is copied onto it.
            // setRatingView only fills the stars and does not call the listener again.
            viewRatedForComments
                .findViewById<StarsRatingView>(R.id.ratingStarsView)
                .setRatingView(rating)


            containerViewGroup.addView(viewRatedForComments)
        }
        else {
            containerViewGroup.removeAllViews()

            // Only a rating of 5 reaches this branch, so the stars are set to 5 directly.
            viewRatedForStore
                .findViewById<StarsRatingView>(R.id.ratingStarsView)
                .setRatingView(5)

            containerViewGroup.addView(viewRatedForStore)

            // A new 5-star tap cancels any earlier timer before starting a new one, so only one
            // countdown runs at a time. The total time is one second longer than spareCounter
            // seconds: spareCounter 3 gives (3+1)*1000 = 4000 ms, ticking every 1000 ms.
            if (RatePrompt.spareCounter > 0L) {
                countDownTimer?.cancel()
                countDownTimer = StoreRedirectTimer(
                        this,
                        (RatePrompt.spareCounter + 1L) * 1000,
                        TimeUnit.SECONDS.toMillis(1L)).apply {
                    start()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // DialogFragment only honours setStyle before the dialog is created, which is why the call
        // is made in onCreate.
        setStyle(
            DialogFragment.STYLE_NO_FRAME,
            R.style.FilledTextFormLightTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The container is only used for layout parameters, and attachToRoot is false, so the
        // fragment framework attaches whichever view is returned.
        viewNoRating = inflater.inflate(R.layout.view_rate_0, container, false)

        viewNoRating.findViewById<ImageView>(R.id.dismissView)
                .setOnClickListener { v -> RateUsFragment.recordRateChoice(this, false) }

        viewNoRating.findViewById<StarsRatingView>(R.id.ratingStarsView)
                .setOnRatingChangeListener(ratingChangeListener)


        viewRatedForComments = inflater.inflate(R.layout.view_rate_comment, container, false)

        viewRatedForComments.findViewById<ImageView>(R.id.dismissView)
                .setOnClickListener { v -> RateUsFragment.recordRateChoice(this, false) }

        viewRatedForComments.findViewById<StarsRatingView>(R.id.ratingStarsView)
                .setOnRatingChangeListener(ratingChangeListener)

        viewRatedForComments.findViewById<TextView>(R.id.actionView)
                .setOnClickListener { v ->
                    val applicationContext = requireContext().applicationContext

                    val feedback = viewRatedForComments.findViewById<EditText>(R.id.feedbackView).text.toString()

                    // The app name is followed by the version name, then a marker only when
                    // premium_user is set.
                    val subject = "${applicationContext.getString(R.string.feedback_subject)} - " +
                            "${applicationContext.getString(R.string.app_name)}(A${getVersionName(applicationContext)} " +
                            "${if (UserPrefs.getBoolean("premium_user", false)) "\uD83D\uDC51" else ""})"

                    // Device details are joined with " - " separators, with the Android release in
                    // parentheses after Build.PRODUCT.
                    val deviceInfo = Build.PRODUCT + "(" + Build.VERSION.RELEASE + ") - " + Build.BOARD + " - " +
                            Build.MANUFACTURER + "(" + Build.DEVICE + ") - " + Build.ID + "(" + Build.TYPE + ") - " +
                            Build.MODEL

                    // The report ends with a "---" separator line, so any typed feedback follows
                    // it. Empty feedback sends the report alone.
                    val deviceReport = deviceInfo + " - " + DeviceIdUtil.getDeviceId(applicationContext) + "\r\n---\r\n\r\n"

                    FeedbackSender.sendFeedback(
                            applicationContext,
                            subject,
                            if (feedback.isEmpty()) deviceReport else deviceReport + feedback,
                            null)

                    // VALUE_RATE_DONE (-2) marks the feedback path, in contrast with
                    // VALUE_RATE_TODO on the store path. Both paths still record the choice as
                    // rated.
                    RatePrompt.listener?.onRemindLater(VALUE_RATE_DONE)

                    RateUsFragment.recordRateChoice(this, true)
                }


        viewRatedForStore = inflater.inflate(R.layout.view_rate_done, container, false)

        viewRatedForStore.findViewById<ImageView>(R.id.dismissView)
                .setOnClickListener { v -> RateUsFragment.recordRateChoice(this, false) }

        viewRatedForStore.findViewById<StarsRatingView>(R.id.ratingStarsView)
                .setOnRatingChangeListener(ratingChangeListener)

        viewRatedForStore.findViewById<TextView>(R.id.actionView)
                .setOnClickListener { v ->
                    val viewContext: Context? = viewRatedForStore.context
                    // If the view has no context, the store is not opened, but the listener is
                    // still notified and the choice is still recorded.
                    if (viewContext != null) {
                        val packageName = viewContext.packageName

                        // Traced opening of the app's store listing
                        val trace = TraceEvent("Router", "gotoPlayStore")
                        trace.param("context", viewContext)
                        // logEnter returns the start time, and the elapsed milliseconds are
                        // printed after the launch.
                        val startTime = TraceOutline.logEnter(trace, "packageName", packageName)
                        val uri = Uri.parse("market://details?id=$packageName")
                        launchActivity(viewContext, Intent(Intent.ACTION_VIEW, uri), -1)
                        TraceResult.print("Router", "gotoPlayStore", System.currentTimeMillis() - startTime, "void")
                    }

                    RatePrompt.listener?.onRemindLater(VALUE_RATE_TODO)

                    RateUsFragment.recordRateChoice(this, true)
                }


        // The no-rating layout is the first one shown. The other two stay detached until the
        // rating listener swaps them in.
        return viewNoRating
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The dialog's parent container is the view that the rating listener clears and refills.
        containerViewGroup = view?.parent as ViewGroup
    }

    /**
     * Listeners are removed and the timer is cancelled, so star taps or ticks arriving after the
     * view is gone do not reach the fragment.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        viewNoRating.findViewById<StarsRatingView>(R.id.ratingStarsView)
                .setOnRatingChangeListener(null)

        viewRatedForComments.findViewById<StarsRatingView>(R.id.ratingStarsView)
                .setOnRatingChangeListener(null)

        countDownTimer?.cancel()
    }

    /**
     * Holds the running store redirect timer so it can be cancelled by a later 5-star tap or by
     * onDestroyView.
     */
    private var countDownTimer: CountDownTimer? = null



    companion object {

        /**
         * Passed to RatePrompt.listener.onRemindLater after feedback is sent.
         */
        private const val VALUE_RATE_DONE = -2

        /**
         * Passed to RatePrompt.listener.onRemindLater after the store listing is opened.
         */
        private const val VALUE_RATE_TODO = -1

        /**
         * Rating saves only rated_current. Dismissing saves the current time and increments
         * remind_times, where a missing key counts as 0 so the first dismissal stores 1. The file
         * is private to the app.
         */
        fun recordRateChoice(rateUsFragment: RateUsFragment, hasRated: Boolean) {
            val applicationContext = rateUsFragment.requireContext().applicationContext

            val prefs = applicationContext.getSharedPreferences(
                "app.rater",
                Context.MODE_PRIVATE)

            when {
                // The core-ktx edit helper applies the changes asynchronously by default, so the
                // write may land after the dialog is dismissed.
                hasRated -> prefs.edit { putBoolean("rated_current", true) }
                else -> prefs.edit {
                    putLong("remind_request_date", Date().time)
                    putLong("remind_times", prefs.getLong("remind_times", 0) + 1L)
                }
            }

            // Allowing state loss lets the dismiss go through even if the host has already saved
            // its instance state.
            rateUsFragment.dismissAllowingStateLoss()
        }
    }
}
