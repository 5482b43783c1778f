/*
 * Writes a directory tree into a ZipOutputStream. Each entry is named by its path with the first
 * uploadBucketKeyLen characters removed. entryName and zipFolder forward to the two worker
 * methods.
 */
package app.util

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object ZipUtil {

    /** The names FeedbackDialogListener uses for getFileName and addDirToZip. */
    fun entryName(path: String) = getFileName(path)

    fun zipFolder(zout: ZipOutputStream, dir: File, uploadBucketKeyLen: Int) = addDirToZip(zout, dir, uploadBucketKeyLen)

    fun getFileName(path: String): String {
        val arr = path.split("/")
        // Takes the last "/" segment: "a/b/c.txt" gives "c.txt", and "a/b/" gives "".
        return if (arr.isEmpty()) "" else arr[arr.size - 1]
    }

    fun addDirToZip(zout: ZipOutputStream, dir: File, uploadBucketKeyLen: Int) {
        // listFiles is null for a non-directory or on an I/O error, and then nothing is written.
        val fileList = dir.listFiles()
        fileList?.forEach lit@{
            if (it.isDirectory) {
                val path = it.path
                // With uploadBucketKeyLen 10, "/data/out/x" becomes "x"; a path shorter than that
                // throws.
                val childPath = path.substring(uploadBucketKeyLen);
                // The trailing slash marks a directory entry.
                val ze = ZipEntry(childPath + '/')
                zout.putNextEntry(ze);
                addDirToZip(zout, it, uploadBucketKeyLen)
            } else {
                val buffer = ByteArray(8192)
                val path = it.path
                val childPath = path.substring(uploadBucketKeyLen);
                val unSource = FileInputStream(path)
                val unBuff = BufferedInputStream(unSource, buffer.size)
                try {
                    // putNextEntry also closes the previous entry; the caller must finish zout.
                    zout.putNextEntry(ZipEntry(childPath));
                    while (true) {
                        val len = unBuff.read(buffer, 0, buffer.size)
                        if (len == -1) {
                            break
                        }
                        zout.write(buffer, 0, len);
                    }
                    zout.flush()
                } finally {
                    closeQuietly(unSource)
                    closeQuietly(unBuff)
                }
            }
        }
    }

}
