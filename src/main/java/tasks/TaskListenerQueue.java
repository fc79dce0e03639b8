/*
 * Runs the queued completion listeners for a task, one dispatching thread at a time. A call made
 * during dispatch returns at once, and the running loop picks up anything queued meanwhile.
 */
package tasks;

import java.util.Queue;

final class TaskListenerQueue<TResult> 
{
	private Queue<TaskListener<TResult>> listeners;

	private boolean dispatching;

	private final Object lock = new Object();

	public final void dispatch(Task<TResult> task) 
	{
		TaskListener<TResult> listener;

		synchronized(lock) 
		{
			if(listeners == null || dispatching) 
			{
				return;
			}
			dispatching = true;
		}

		while(true) 
		{
			synchronized(lock) 
			{
				listener = listeners.poll();
				if(listener == null) 
				{
					dispatching = false;
					return;
				}
			}

			// The listener is called outside the lock.
			listener.onComplete(task);
		}
	}
}
