// Stand-in for AppIntro's slide model (com.github.paolorotolo.appintro.model.SliderPage; AppIntro is
// not served by any registry here): the texts, image and background colour of one slide.
package com.github.paolorotolo.appintro.model

import android.graphics.Color

class SliderPage {
    var title: CharSequence? = null
    var description: CharSequence? = null
    var imageDrawable: Int = 0
    var bgColor: Int = Color.TRANSPARENT
}
