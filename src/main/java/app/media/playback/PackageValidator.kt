/*
 * Reads the allowed package names once, at construction, from the xml resource, and answers every
 * caller check from that set without reading the file again.
 */
package app.media.playback

import android.content.Context
import android.os.Process
import org.xmlpull.v1.XmlPullParser

/**
 * Tells which packages may browse the media service: this app, the system, and the packages
 * named by the `package` attribute of the entries in the given xml resource.
 */
class PackageValidator(private val context: Context, xmlResId: Int) {

    private val allowedPackages = HashSet<String>().apply {
        val parser = context.resources.getXml(xmlResId)
        // Every start tag counts, whatever its name. Tags without a package attribute are skipped.
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType == XmlPullParser.START_TAG) {
                parser.getAttributeValue(null, "package")?.let { add(it) }
            }
        }
    }

    /**
     * Any one of the four conditions admits the caller; the uid checks are evaluated first.
     */
    fun isKnownCaller(callingPackage: String, callingUid: Int): Boolean =
            callingUid == Process.myUid() || callingUid == Process.SYSTEM_UID ||
                    callingPackage == context.packageName || callingPackage in allowedPackages
}
