// Stand-in for AppIntro 2 (com.github.paolorotolo.appintro; no registry serves it here): an
// activity paging through the added slides with Skip and Next/Done buttons, calling
// onSlideChanged, onSkipPressed and onDonePressed like the library; AppIntro2Fragment shows a
// SliderPage's title, image and description.
package com.github.paolorotolo.appintro

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.github.paolorotolo.appintro.model.SliderPage

abstract class AppIntro2 : AppCompatActivity() {

    private val slides = ArrayList<Fragment>()
    private var currentSlide: Fragment? = null
    private lateinit var backgroundFrame: FrameLayout
    private lateinit var pager: ViewPager
    private lateinit var skipButton: Button
    private lateinit var nextButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backgroundFrame = FrameLayout(this)
        pager = ViewPager(this).apply { id = View.generateViewId() }
        pager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = slides.size
            override fun getItem(position: Int) = slides[position]
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = selectSlide(position)
        })
        skipButton = Button(this).apply {
            text = "Skip"
            setOnClickListener { onSkipPressed(currentSlide) }
        }
        nextButton = Button(this).apply {
            text = "Next"
            setOnClickListener {
                if (pager.currentItem < slides.size - 1) pager.currentItem = pager.currentItem + 1
                else onDonePressed(currentSlide)
            }
        }
        val buttons = LinearLayout(this).apply {
            addView(skipButton)
            addView(View(this@AppIntro2), LinearLayout.LayoutParams(0, 0, 1f))
            addView(nextButton)
        }
        // Only the background, pager and button bar are laid out; unlike the library, which shows
        // a slide indicator by default, there is no indicator.
        setContentView(FrameLayout(this).apply {
            addView(backgroundFrame)
            addView(pager)
            addView(buttons, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        })
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (currentSlide == null && slides.isNotEmpty()) selectSlide(pager.currentItem)
    }

    private fun selectSlide(position: Int) {
        val oldSlide = currentSlide
        currentSlide = slides[position]
        nextButton.text = if (position == slides.size - 1) "Done" else "Next"
        onSlideChanged(oldSlide, currentSlide)
    }

    fun addSlide(fragment: Fragment) {
        slides.add(fragment)
        pager.adapter?.notifyDataSetChanged()
    }

    fun showSkipButton(show: Boolean) {
        skipButton.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    fun setProgressButtonEnabled(enabled: Boolean) {
        nextButton.visibility = if (enabled) View.VISIBLE else View.INVISIBLE
    }

    fun setBackgroundView(view: View) {
        backgroundFrame.removeAllViews()
        backgroundFrame.addView(view)
    }

    open fun onSlideChanged(oldFragment: Fragment?, newFragment: Fragment?) {}

    open fun onSkipPressed(currentFragment: Fragment?) {}

    open fun onDonePressed(currentFragment: Fragment?) {}
}

class AppIntro2Fragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val context = requireContext()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(48, 48, 48, 48)
            setBackgroundColor(args.getInt(ARG_BG_COLOR))
            addView(TextView(context).apply {
                text = args.getCharSequence(ARG_TITLE)
                setTextColor(Color.WHITE)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
                gravity = Gravity.CENTER
            })
            val drawable = args.getInt(ARG_DRAWABLE)
            if (drawable != 0) addView(ImageView(context).apply { setImageResource(drawable) })
            addView(TextView(context).apply {
                text = args.getCharSequence(ARG_DESC)
                setTextColor(Color.WHITE)
                gravity = Gravity.CENTER
            })
        }
    }

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_DESC = "desc"
        private const val ARG_DRAWABLE = "drawable"
        private const val ARG_BG_COLOR = "bg_color"

        @JvmStatic
        fun newInstance(sliderPage: SliderPage) = AppIntro2Fragment().apply {
            arguments = Bundle().apply {
                putCharSequence(ARG_TITLE, sliderPage.title)
                putCharSequence(ARG_DESC, sliderPage.description)
                putInt(ARG_DRAWABLE, sliderPage.imageDrawable)
                putInt(ARG_BG_COLOR, sliderPage.bgColor)
            }
        }
    }
}
