package app.util

import java.util.Date
import w.g.a.v_2
import w.g.a.w_2
import w.g.a.y.b

object MoshiHolder {
    /**
     * Built on the first getMoshi call. The default lazy is synchronized, so concurrent callers
     * share one instance.
     */
    private val moshiLazy = lazy {
        val builder = w_2.a()
        builder.a.add(v_2(builder, Date::class.java, b()))
        w_2(builder)
    }

    fun getMoshi(): w_2 = moshiLazy.value
}
