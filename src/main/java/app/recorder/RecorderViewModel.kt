/*
 * Records the playing station's audio as MP3 files in a Recordings folder under the app's external
 * files directory, and lists the saved files for the UI through LiveData. startRecord opens the
 * file and registers as the RecordAudioSink listener. onBuffer then gets PCM on the playback
 * thread, encodes it with LAME and writes it. stopRecord unregisters, flushes, closes and reloads
 * the list. The output stream, encoder and mp3Buffer are shared between the main thread and the
 * playback thread, so all are touched only under synchronized(this).
 */
package app.recorder

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.livedata.toLiveData
import app.record.RecordAudioSink
import de.sciss.jump3r.lowlevel.LameEncoder
import easy.radio.scanner.tuner.fmradio.data.Station
import java.io.BufferedOutputStream
import java.io.File
import java.io.OutputStream
import java.nio.ByteBuffer
import javax.sound.sampled.AudioFormat
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RecorderViewModel(application: Application) : AndroidViewModel(application), RecordAudioSink.Listener {
    private val resolvedRecordDirectory: File

    /**
     * True while a file is open; startRecord and onCleared check it.
     */
    private val recordingData = MutableLiveData<Boolean>()
    val recordingState = recordingData.toLiveData()
    private val recordingsData = MutableLiveData<List<Recording>>()
    val recordings: LiveData<List<Recording>> = recordingsData

    private val loadingData = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = loadingData

    private val emptyData = MutableLiveData<Boolean>()
    val isEmpty: LiveData<Boolean> = emptyData

    /**
     * Milliseconds since recordStart, posted from the playback thread, which is why onBuffer uses
     * postValue.
     */
    private val elapsedData = MutableLiveData<Long>()
    val elapsedTime: LiveData<Long> = elapsedData

    private var station: Station? = null
    private var recordFile: File? = null
    private var output: OutputStream? = null
    /**
     * Null until the first buffer arrives, so the sample rate and channel count are read from
     * RecordAudioSink at that moment.
     */
    private var encoder: LameEncoder? = null
    private var mp3Buffer = ByteArray(0)
    private var recordStart = 0L

    companion object {
        /**
         * Colons are written as underscores, so a start at 14:05:09 gives a time part of 14_05_09.
         */
        private val TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH_mm_ss")
    }

    init {
        val externalFilesDir = application.getExternalFilesDir(null)
        val recordDirectory = File(externalFilesDir, "Recordings")
        //noinspection ResultOfMethodCallIgnored
        recordDirectory.mkdirs()
        resolvedRecordDirectory = recordDirectory
        loadData()
    }


    override fun onCleared() {
        if (recordingData.value == true) {
            stopRecord()
        }
    }


    /**
     * loading is set to true at once on the caller's thread; the list, the empty flag and
     * loading=false are set together after the IO work returns.
     */
    fun loadData() {
        loadingData.value = true
        viewModelScope.launch {
            val list = getRecordings(resolvedRecordDirectory.absolutePath)
            recordingsData.value = list
            emptyData.value = list.isEmpty()
            loadingData.value = false
        }
    }

    /**
     * Only non-empty regular .mp3 files are kept, so a file just created by startRecord is not
     * listed until bytes reach disk; a null listFiles gives an empty list.
     */
    suspend fun getRecordings(path: String): List<Recording> {
        val recordings = ArrayList<Recording>()
        withContext(Dispatchers.IO) {
            val files = File(path).listFiles()
            if (files != null) {
                for (f: File in files) {
                    if (f.isFile && f.extension == "mp3" && f.length() > 0) {
                        recordings.add(
                                Recording(f.nameWithoutExtension,
                                        f.absolutePath, f.length(), f.lastModified())
                        )
                    }
                }
            }
        }

        return recordings
    }

    fun refresh() {
        // A refresh during a load is dropped, so loads never overlap.
        if (loadingData.value == true) {
            return
        }
        loadData()
    }

    fun setStation(station: Station) {
        this.station = station
    }

    /**
     * Starts writing the decoded stream of the playing station to a new .mp3 in the Recordings
     * folder, named with the start time.
     */
    fun startRecord() {
        // A second start while recording keeps the current file.
        if (recordingData.value == true) {
            return
        }
        val file = File(resolvedRecordDirectory, TIME_FORMATTER.format(LocalDateTime.now()) + ".mp3")
        // Written under the lock that onBuffer takes, so the playback thread sees output and
        // recordStart together.
        synchronized(this) {
            recordFile = file
            output = BufferedOutputStream(file.outputStream())
            recordStart = System.currentTimeMillis()
        }
        // Registered only after the stream exists, so the first buffer has somewhere to go.
        RecordAudioSink.listener = this
        recordingData.value = true
    }

    override fun onStart() {}

    /**
     * Runs on the playback thread with 16-bit PCM; the encoder is made for the first buffer's
     * format.
     */
    override fun onBuffer(buffer: ByteBuffer) = synchronized(this) {
        // With no open stream the buffer is dropped, for example one that arrives after
        // stopRecord.
        val out = output ?: return
        val lame = encoder ?: LameEncoder(
                AudioFormat(RecordAudioSink.sampleRateHz.toFloat(), 16, RecordAudioSink.channelCount, true, false),
                128, LameEncoder.CHANNEL_MODE_AUTO, LameEncoder.QUALITY_MIDDLE, false
        ).also {
            encoder = it
            // Sized by the encoder so that each encodeBuffer result fits.
            mp3Buffer = ByteArray(it.getMP3BufferSize())
        }
        val pcm = ByteArray(buffer.remaining())
        // Copies every remaining byte and moves the buffer's position to its limit.
        buffer.get(pcm)
        var offset = 0
        while (offset < pcm.size) {
            // Feeds chunks no larger than the encoder accepts: with a limit of 4096, 10000 bytes
            // go in as 4096, 4096 and 1808.
            val length = minOf(lame.getPCMBufferSize(), pcm.size - offset)
            // encodeBuffer returns how many MP3 bytes it put in mp3Buffer, and only those are
            // written.
            out.write(mp3Buffer, 0, lame.encodeBuffer(pcm, offset, length, mp3Buffer))
            offset += length
        }
        // Measured by wall clock, not by the length of the encoded audio.
        elapsedData.postValue(System.currentTimeMillis() - recordStart)
    }

    /**
     * Flushes the encoder and closes the file, then lists the recordings again.
     */
    fun stopRecord() {
        // Cleared first so no new buffers start; an onBuffer already inside the lock finishes
        // before the stream is closed.
        RecordAudioSink.listener = null
        synchronized(this) {
            // When nothing is open, the method returns at once and recordingState and the list
            // stay unchanged.
            val out = output ?: return
            encoder?.let {
                // encodeFinish writes out the frames the encoder still holds.
                out.write(mp3Buffer, 0, it.encodeFinish(mp3Buffer))
                it.close()
            }
            out.close()
            output = null
            encoder = null
        }
        recordingData.value = false
        // Reloads so the new file appears in the list.
        loadData()
    }
}
