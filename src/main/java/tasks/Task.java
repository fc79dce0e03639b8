package tasks;

/**
 * The result of an operation, completed through TaskCompletionSource.
 */
public abstract class Task<TResult> {
}
