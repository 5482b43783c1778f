/*
 * A compound view that inflates a five-star row into itself and turns taps into a 1-to-5 rating.
 * Tapping a star fills that star and every star before it, then reports the rating to the single
 * registered listener. setRatingView draws a rating without calling the listener, which lets a
 * host copy a rating between rows.
 */
package easy.radio.scanner.tuner.fmradio.ui.rate

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import easy.radio.scanner.tuner.fmradio.R

class StarsRatingView constructor(
        context: Context, attrs: AttributeSet?, defStyle: Int) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * This is the two-argument constructor used when the view is inflated from XML, and it passes
     * a default style of 0.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private val starViews: Array<ImageView>

    private var ratingChangeListener: ((Int) -> Unit)? = null

    init {
        val view = LayoutInflater
                .from(context)
                .inflate(R.layout.merge_stars_rating, this, true)

        // Array position i holds star i+1, and fillStars relies on this left-to-right order.
        starViews = arrayOf(
                view.findViewById(R.id.star1View),
                view.findViewById(R.id.star2View),
                view.findViewById(R.id.star3View),
                view.findViewById(R.id.star4View),
                view.findViewById(R.id.star5View))

        // Each star passes its index plus one, so the first star gives a rating of 1 and the last
        // gives 5.
        starViews[0].setOnClickListener {
            selectRating(this, 0 + 1) }

        starViews[1].setOnClickListener {
            selectRating(this, 1 + 1) }

        starViews[2].setOnClickListener {
            selectRating(this, 2 + 1) }

        starViews[3].setOnClickListener {
            selectRating(this, 3 + 1) }

        starViews[4].setOnClickListener {
            selectRating(this, 4 + 1) }
    }
    private companion object {

        private fun selectRating(view: StarsRatingView, rating: Int) {
            view.fillStars(rating)

            // The stars are filled before the listener runs, so a listener that swaps layouts sees
            // this row already updated. A null listener is skipped.
            view.ratingChangeListener?.invoke(rating)
        }
    }

    /**
     * A count of 3 fills indices 0 to 2 and outlines indices 3 and 4. A count of 0 or less
     * outlines all five stars, and 5 or more fills all five.
     */
    private fun fillStars(count: Int) {
        (starViews.indices).forEach { i ->
            if (i < count) {
                starViews[i].setImageResource(R.drawable.baseline_star_black_36)
            }
            else {
                starViews[i].setImageResource(R.drawable.baseline_star_border_black_36)
            }
        }
    }

    /**
     * Passing null detaches the listener, and only one listener is kept at a time.
     */
    fun setOnRatingChangeListener(listener: ((Int) -> Unit)?) {
        ratingChangeListener = listener
    }

    fun setRatingView(rating: Int) {
        fillStars(rating)
    }
}
