/**
 * Callbacks reporting a task's start, its finish, or its failure.
 */
interface TaskListener {

  void onStart();

  void onFinish();

  void onError(Exception e);

}
