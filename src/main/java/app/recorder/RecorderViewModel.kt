package app.recorder

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RecorderViewModel(application: Application) : AndroidViewModel(application) {
    private val resolvedRecordDirectory: File

    private val loadingState = MutableLiveData<Boolean>()
    val recordingState = loadingState.toLiveData()
    private val recordingsData = MutableLiveData<List<Recording>>()
    val recordings: LiveData<List<Recording>> = recordingsData

    private val loadingData = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = loadingData

    private val emptyData = MutableLiveData<Boolean>()
    val isEmpty: LiveData<Boolean> = emptyData

    companion object {
        private val TIME_FORMATTER = c0.b.a.u.b.b("yyyy-MM-dd HH_mm_ss")
    }

    init {
        val contextWrapper = application.getExternalFilesDir(null)
        val cacheDirectory = File(contextWrapper, "Recordings")
        //noinspection ResultOfMethodCallIgnored
        cacheDirectory.mkdirs()
        resolvedRecordDirectory = cacheDirectory
        // Loading starts at construction, so observers get a list without an explicit call.
        loadData()
    }


    override fun onCleared() {
        // Recording is stopped only if one is still in progress.
        if (loadingState.value == true) {
            stopRecord()
        }
    }


    fun loadData() {
        // The flag is set before the launch, so refresh() sees the load as busy at once.
        loadingData.value = true
        viewModelScope.launch {
            // File access runs on Dispatchers.IO, and the LiveData values are then set back on the
            // main thread.
            val list = getRecordings(resolvedRecordDirectory.absolutePath)
            recordingsData.value = list
            emptyData.value = list.isEmpty()
            loadingData.value = false
        }
    }

    suspend fun getRecordings(path: String): List<Recording> {
        val recordings = ArrayList<Recording>()
        withContext(Dispatchers.IO) {
            // listFiles() returns null when the path is not a readable directory, and the list
            // then stays empty.
            val files = File(path).listFiles()
            if (files != null) {
                for (f: File in files) {
                    // Only non-empty ".mp3" files are kept. The extension match is case-sensitive,
                    // and the order follows listFiles().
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
        // A refresh that arrives while a load is running is dropped rather than queued.
        if (loadingData.value == true) {
            return
        }
        loadData()
    }

    fun stopRecord() {
    }
}
