package tasks

/** A worker job of the bridge: it runs on a WorkerThread and answers the page with its result. */
typealias Task = () -> Any
