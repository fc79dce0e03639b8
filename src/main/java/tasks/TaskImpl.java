package tasks;

import com.google.android.gms.common.internal.Preconditions;

final class TaskImpl<TResult> extends Task<TResult> 
{
	// LOCKING: result and exception should be immutable once complete is set to true.
	private final Object lock = new Object();
	private TResult result;
	private Exception exception;
	private final TaskListenerQueue<TResult> dispatcher = new TaskListenerQueue<TResult>();

	private boolean complete;

	/**
	 * Creates a new unfulfilled {@code Task}.
	 */
	TaskImpl() {
	}

	private final void checkNotComplete() 
	{
		Preconditions.checkState(!complete, "Task is already complete");
	}

	/**
	 * Rejects a second completion via checkState; tryFail is the variant that returns false
	 * instead.
	 */
	public final void trySetException(Exception exception) 
	{
		Preconditions.checkNotNull(exception, "Exception must not be null");

		synchronized(lock) 
		{
			checkNotComplete();
			// Marked complete under the lock, so at most one caller reaches dispatch.
			complete = true;
			this.exception = exception;
		}
		// Dispatched outside the lock so listener callbacks never run while holding it.
		dispatcher.dispatch(this);
	}

	public final void trySetResult(TResult result) 
	{
		synchronized(lock) 
		{
			checkNotComplete();
			complete = true;
			// Written before the lock is released, so a reader that sees complete under the lock
			// also sees the result.
			this.result = result;
		}
		dispatcher.dispatch(this);
	}

	/**
	 * Sets the error related to this {@code Task} if it has not already been completed.
	 */
	public final boolean tryFail(Exception exception) 
	{
		Preconditions.checkNotNull(exception, "Exception must not be null");

		synchronized(lock) 
		{
			// A repeated completion is a no-op here, unlike trySetException.
			if(complete) 
			{
				return false;
			}
			complete = true;
			this.exception = exception;
		}
		dispatcher.dispatch(this);
		return true;
	}

	/**
	 * Sets the results of this {@code Task} if it has not already been completed.
	 */
	public final boolean tryComplete(TResult result) 
	{
		synchronized(lock) 
		{
			if(complete) 
			{
				return false;
			}
			complete = true;
			this.result = result;
		}
		dispatcher.dispatch(this);
		return true;
	}

}
