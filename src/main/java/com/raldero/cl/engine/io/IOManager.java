/*
 * Runs network requests through a lazily created singleton that owns one shared priority queue and
 * three IOThread workers, all reading from that queue. addTask stamps the task's start time and
 * rejects any task whose data is not a String. dispatch then answers cached GETs at once, fails
 * the task while mNetWorkState is 0, and otherwise posts it to the queue. Every queue edit holds
 * the queue's monitor. exit drops ownerless queued tasks, cancels every running task and stops the
 * threads.
 */
package com.raldero.cl.engine.io;

import com.raldero.cl.application.cache.ConfigCache;
import com.raldero.cl.engine.base.IEvent;
import com.raldero.cl.engine.base.ITaskManager;
import com.raldero.cl.engine.base.Task;
import com.raldero.cl.engine.base.TaskPriorityQueue;
import com.raldero.cl.util.L;

public class IOManager implements ITaskManager{

	// Debug TAG
	private final static String mTag = "IOManager";

	// Instance of IOManager
	private static IOManager mSingleton = null;

	// IO(without Image) task
	private static TaskPriorityQueue mIOQueue = null;

	// the count of IO threads
	private static int mThreadCount = 3;

	// Task List of IO
	private static IOThread mThreadList[] = null;

	// 设备联网状态
	public static int mNetWorkState = 0;

	public static String mCacheDataDir;

	// ///////////////////////////////////////////////////////////////////
	// Public Part
	// ///////////////////////////////////////////////////////////////////
	public boolean isSupportRetry = false;

	// ///////////////////////////////////////////////////////////////////
	// Private Part
	// ///////////////////////////////////////////////////////////////////

	// The Construction
	private IOManager() {
	}

	// init the manager
	public synchronized static boolean init() {
		// 如果已经被初始化化,则返回
		if (null != mSingleton) {
			return true;
		}
		// 初始化队列和线程
		try {
			// The queue is built before the threads because each IOThread receives it in its
			// constructor and starts at once; any exception makes init return false.
			mSingleton = new IOManager();
			mIOQueue = new TaskPriorityQueue();
			mThreadList = new IOThread[mThreadCount];
			for (int i = 0; i < mThreadCount; i++) {
				mThreadList[i] = new IOThread("IOThread_" + i, mIOQueue);
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	// 退出Manager
	public static void exit() {
		// removeAllTasks keeps queued tasks that have an owner, while cancelCurrentTask(null)
		// cancels the running tasks of every owner.
		if (null != mSingleton) {
			mSingleton.removeAllTasks();
			mSingleton.cancelCurrentTask(null);
			for (int i = 0; i < mThreadCount; i++) {
				mThreadList[i].exit();
			}
			mSingleton = null;
		}
	}

	// ///////////////////////////////////////////////////////////////////
	// Method for user
	// ///////////////////////////////////////////////////////////////////
	// get the manager's object
	public final static synchronized IOManager getInstance() {
		if (null == mSingleton) {
			// A failed init is only logged, and mSingleton is returned either way.
			if (!init()) {
				if (L.ERROR) {
					L.e(mTag, "Failed to init itself");
				}
			}
		}
		return mSingleton;
	}

	// 新任务的增加
	@Override
	public void addTask(Task task) {
		// 设置任务启动时间
		task.start();
	
		// Only String data, which IOThread reads as the URL, is accepted; anything else, including
		// null, fails the task and fires OP_FAIL synchronously on the caller's thread.
		Object data = task.getData();
		if (null != data && data instanceof String) {
			if (L.DEBUG) {
				L.d(mTag, "New Task [" + data + "], start");
			}
			dispatch(task);
		} else {
			if (L.DEBUG) {
				L.d(mTag, "Unknown Protocol in Task [" + data
						+ "], ignored");
			}
			task.fail(new Throwable("IO: Unknown Protocol"),
					"IO: Unknown Protocol");
			doCallBack(task, IEvent.OP_FAIL);
		}
	}

	// 封存现有请求
	@Override
	public synchronized void cancelCurrentTask(Object parent) {
		for (int i = 0; i < mThreadCount; i++) {
			IOThread t = mThreadList[i];
			Task curTask = (Task)t.getCurTask();
			if (curTask != null) {
				// Owners are matched by identity, and a null parent matches every running task.
				if (parent==null||curTask.getOwner()==parent) {
					curTask.cancel();
					t.cancelCurTask();
				}
			}
		}
	}

	// 删除所有没有被执行的任务
	public void removeAllHandlerTasks() {
		if (mIOQueue != null) {
			synchronized (mIOQueue) {
				// Walking from the end means removing index i never shifts the indices still to
				// visit; unlike removeAllTasks, this drops owned tasks too.
				for (int i = mIOQueue.size() - 1; i >= 0; i--) {
					mIOQueue.removeElementAt(i);
				}
			}
		}
	}

	// 删除所有没有Owner且没有被执行的任务
	@Override
	public void removeAllTasks() {
		if (mIOQueue != null) {
			synchronized (mIOQueue) {
				for (int i = mIOQueue.size() - 1; i >= 0; i--) {
					Task task = mIOQueue.elementAt(i);
					if (task.getOwner() == null) {
						mIOQueue.removeElementAt(i);
					}
				}
			}
		}
	}

	// 根据Parent,删除几乎所有没有被执行任务
	@Override
	public void removeAllTasks(Object parent) {
		// A null parent does nothing here, whereas in cancelCurrentTask null means all.
		if (parent != null && mIOQueue != null) {
			synchronized (mIOQueue) {
				for (int i = mIOQueue.size() - 1; i >= 0; i--) {
					Task task = mIOQueue.elementAt(i);
					if (task.getOwner() == parent) {
						mIOQueue.removeElementAt(i);
					}
				}
			}
		}
	}

	// 删除某一个没有被执行的任务
	@Override
	public void removeTask(Object task) {
		if (mIOQueue != null && task != null) {
			synchronized (mIOQueue) {
				mIOQueue.removeElement(task);
			}
		}
	}

	// ///////////////////////////////////////////////////////////////////
	// Method inside
	// ///////////////////////////////////////////////////////////////////
	// 分发Action
	private boolean dispatch(Task task) {
		// 请求更新
		boolean ret = true;
		// The type is compared case-insensitively, so "get" qualifies. When ConfigCache.check
		// accepts the task, it completes with OP_SUCCESS synchronously, without queueing, even
		// while mNetWorkState is 0.
		if(task.getType().toUpperCase().equals("GET")&&ConfigCache.check(task)){
			task.complete();
			doCallBack(task);
		}else if(mNetWorkState == 0){
			ret = false;
			task.fail(new Throwable("IO Error: network is wrong"),
					"IO Error: network is wrong");
			doCallBack(task, IEvent.OP_FAIL);
		}else{
			// 加入役列
			ret = post(task);
		}
		return ret;
	}

	// 加入任务队列,并通知等待线程取出
	private boolean post(Task task) {
		if (mIOQueue == null) {
			return false;
		}
		synchronized (mIOQueue) {
			mIOQueue.addElement(task);
			// Called under the same monitor, this wakes one thread waiting on the queue.
			mIOQueue.notify();
		}
		return true;
	}

	// 回调成功接口
	private void doCallBack(Task task) {
		doCallBack(task, IEvent.OP_SUCCESS);
	}

	// 回调接口
	private void doCallBack(Task task, int val) {
		if (task != null) {
			task.callback(val);
		}
	}
}
