/*
 * A worker that takes queued tasks and sends each task's HTTP request through its own client,
 * choosing POST or GET from the task type. It keeps the last task in a field so that cancelCurTask
 * can abort it.
 */
package com.raldero.cl.engine.io;

import com.raldero.cl.engine.base.Task;
import com.raldero.cl.engine.base.TaskPriorityQueue;
import com.raldero.cl.util.L;

public class IOThread extends com.raldero.cl.engine.base.Thread {
	private AsyncHttpClient client;
	private Task task;

	public IOThread(String threadName, TaskPriorityQueue queue) {
		super(threadName, queue);
		this.start(LOW_PRIORITY);
		client = new AsyncHttpClient();
	}

	@Override
	protected void mainLoop(Object action) {
		task = (Task) action;
		String url = (String) task.getData();
		String type = task.getType();
		RequestParams parameter = task.getParameter();
		// A task cancelled before it reaches this thread is not sent; the requests for its context
		// are cancelled instead.
		if (task.isCanceled()) {
			client.cancelRequests(task.getContext(), true);
		} else if (type.equals("post")) {
			client.post(task.getContext(), url, parameter,
					task.getHttpResponseHandler());
		}else{
			client.get(task.getContext(), url, parameter,
					task.getHttpResponseHandler());
		}
	}

	public void cancelCurTask() {
		if (task != null && task.getContext() != null) {
			try {
				task.cancel();
				client.cancelRequests(task.getContext(), true);
			} catch (Exception e) {
				if (L.DEBUG) {
					L.d("IOThread",
							"Exception in cancel current task: " + e.toString());
				}
			}

		}
	}

	public void exit() {
		this.kill();
	}
}
