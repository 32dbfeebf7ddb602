package worker

/** The thread that MainActivity.startWorker starts for one job of the bridge. */
class WorkerThread(job: Runnable) : Thread(job)
