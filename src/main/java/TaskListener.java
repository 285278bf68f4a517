/**
 * Callbacks for a task beginning, finishing, or failing with an exception.
 */
interface TaskListener {

  void onBegin();

  void onDone();

  void onError(Exception e);

}
