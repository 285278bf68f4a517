/**
 * Runnable that calls doWork, which subclasses override, wrapped in optional listener callbacks:
 * onBegin before, onDone after, or onError with the exception if any step throws an Exception. Set
 * the listener before run starts.
 */
class TaskRunner implements Runnable {

    protected final GameHost host;
    private TaskListener listener;

    public TaskRunner(final GameHost host) {
        this.host = host;
    }

    public final void run() {
        try {
            if (listener != null) {
                listener.onBegin();
            }
            this.doWork();
            if (listener != null) {
                listener.onDone();
            }
        } catch (Exception ex) {
            if (listener != null) {
                listener.onError(ex);
            }
        }
    }

    protected void doWork() {
    }

    public final void setListener(final TaskListener listener) {
        this.listener = listener;
    }

}
