package tasks;

/**
 * CompletionSource creates a Task that can be completed by calling either setException or setResult.
 */
public class TaskCompletionSource<TResult> 
{
	private final TaskImpl<TResult> task;
	
	public TaskCompletionSource() 
	{
		this.task = new TaskImpl<TResult>();
	}

	public void setException(Exception exception) 
	{
		// Goes through the checked path, so completing a task that is already complete is rejected
		// instead of returning false.
		task.trySetException(exception);
	}

	public void setResult(TResult result) 
	{
		// Same as setException: a second completion is rejected, not ignored.
		task.trySetResult(result);
	}

	/**
	 * Returns false, with no other effect, if the task is already complete.
	 */
	public boolean trySetException(Exception exception) 
	{
		return this.task.tryFail(exception);
	}

	public boolean trySetResult(TResult result) 
	{
		return this.task.tryComplete(result);
	}
}
