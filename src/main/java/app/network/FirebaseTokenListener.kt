package app.network

import easy.radio.scanner.tuner.fmradio.RadioApp
import e0.a.a.d
import w.c.b.e.g.a.pe
import w.c.b.e.l.c
import w.c.b.e.l.g
import w.c.c.m.a

class FirebaseTokenListener(private val app: RadioApp) : c<a> {

    override fun a(task: g<a>) {
        // When task.n() is false no token is read; only task.i() is logged.
        if (task.n()) {
            task.j()?.a()?.also {
                pe.c1(app, it)
            }
        } else {
            d.c(task.i(), "Failed to get firebase token.")
        }
    }
}
