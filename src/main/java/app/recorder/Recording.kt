package app.recorder

/**
 * One saved MP3: name without extension, absolute path, size in bytes, last-modified millis.
 */
data class Recording(
        val title: String,
        val filePath: String,
        val size: Long,
        val createTime: Long
)
