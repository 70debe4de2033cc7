package com.pedro.library.base.recording

// Stand-in for RootEncoder's RecordController: only the nested types the app names when it
// records (the tracks to record, the status and its listener).

/** Los tipos con los que se pide y se sigue una grabación. */
object RecordController {
    interface Listener {
        fun onStatusChange(status: Status)
    }

    enum class RecordTracks { ALL }

    /**
     * Lacks the library's PAUSED and RESUMED states.
     */
    enum class Status { STARTED, RECORDING, STOPPED }
}
