package tasks;

interface TaskListener<TResult> {
    void onComplete(Task<TResult> task);
}
