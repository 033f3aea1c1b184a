/*
 * Runs a background loop over a TaskPriorityQueue that the caller may share or that is created
 * privately. addTask enqueues under the queue's monitor and notifies; run() waits on that monitor,
 * takes the head task and passes it to the subclass's mainLoop outside the lock. kill() sets the
 * exit flag, empties the queue and keeps waking the loop until run() clears it again and sets
 * mReadyToExit. stop() and resume() only gate addTask.
 */
package com.raldero.cl.engine.base;

import com.raldero.cl.util.L;

/**
 * 执行任务线程的基类，支持线程通信
 */
public abstract class Thread implements Runnable 
{
  /**
   * 线程名称
   */
  private String     mName;

  /**
   * 任务队列
   */
  private TaskPriorityQueue      mTaskQueue;

  /**
   * 当前任务
   */
  private Object      mCurTask;

  /**
   * 退出
   */
  private boolean         mIsExit;

  /**
   * 准备退出
   */
  private boolean         mReadyToExit;

  /**
   * 停止
   */
  private boolean         mIsStop;

  /**
   * Priority of low priority threads.
   **/
  public static final int LOW_PRIORITY    = 2;

  /**
   * Priority of medium priority threads.
   **/
  public static final int MEDIUM_PRIORITY = 5;

  /**
   * Priority of high priority threads.
   **/
  public static final int HIGH_PRIORITY   = 9;

  public Thread(final String name) {
    this(name, null);
  }

  public Thread(final String name, final TaskPriorityQueue taskQueue) {
    mName = name;
    mIsExit = false;
    mReadyToExit = false;
    mIsStop = false;
    if (taskQueue != null) {
      mTaskQueue = taskQueue;
    } else {
      mTaskQueue = new TaskPriorityQueue();
    }
  }

  /**
   * 
   * 主要的执行循环，因为可以重用，所以不要修改
   */
  public void run() 
  {
    // Also loops while tasks remain after exit, but the mIsExit check below breaks before any of
    // them is run.
    while (mIsExit == false || mTaskQueue.isEmpty() == false) {
      synchronized (mTaskQueue) {
        // 队列没有请求的话，等待
        while (mIsExit == false && 
               mTaskQueue.isEmpty()) {
          try {
            // Woken by addTask or kill; an interrupt is only logged and the wait repeats.
            mTaskQueue.wait();
          } 
          catch (InterruptedException e) {
            if (L.ERROR)
            {
              L.e("Thread", "[" + mName + "]: Failed to retrieve task", e);
            }
          }
        }
        if (mTaskQueue.isEmpty() == false)
        {
          mCurTask = mTaskQueue.elementAt(0);
          // TaskPriorityQueue keeps high before medium before low, so index 0 is the most urgent
          // task; removing by index keeps its position counters in step.
          mTaskQueue.removeElementAt(0);
        }
      }
      // 没有要执行的请求的话，继续等待，防止空转
      if (mCurTask == null) {
        // Null only when nothing was taken, since mCurTask is reset after each handled task.
        continue;
      }

      if (mIsExit == true)
        break;
      //执行处理
      try {
        // Runs outside the lock so adding and removing tasks are not blocked meanwhile; exceptions
        // are logged and the loop continues.
        mainLoop(mCurTask);
      } 
      catch (Exception x) {
        if (L.ERROR)
        {
          L.e("Thread", "[" + mName + "]: Failed to handle task", x);
        }
      }
      //清除
      mCurTask = null;
    }
    // 确保状态恢复
    removeAllTasks();
    mReadyToExit = true;
  }

  /**
   * 处理后台的请求
   */
  protected abstract void mainLoop(Object task);

  /**
   * 结束线程，等待其退出
   */
  public void kill() {
    // Must not be called from the worker itself: it spins until run() returns and sets
    // mReadyToExit.
    mIsExit = true;
    removeAllTasks();
    for (;;) {
      synchronized (mTaskQueue) {
        if (mTaskQueue != null)
        {
          // Repeated every 50 ms so a loop that entered wait() after an earlier wake-up is still
          // released.
          mTaskQueue.notifyAll(); //唤醒等待中的线程
        }
      }
      if (mReadyToExit == true)
      {
        break;
      }
      sleep(50);
    }
  }

  /**
   * 睡眠线程 ms
   * 
   * @param time 线程睡眠的时间
   */
  public void sleep(int time) 
  {
    if (time > 0) {
      try {
        java.lang.Thread.sleep(time);
      } catch (InterruptedException e) {
        if (L.ERROR)
        {
          L.e("Thread", "[" + mName + "]: Failed to sleep", e);
        }
      }
    }
  }

  /**获得队列大小
   * @return
   */
  public int numOfTasks() {
    synchronized (mTaskQueue) {
      return mTaskQueue.size();
    }
  }

  /**添加请求
   * @param task
   */
  public void addTask(final Task task) {
    if (task == null) {
      if (L.ERROR)
      {
        L.e("Thread", "[" + mName + "]: Cannot add NULL task to the task queque");
      }
    } 
    else 
    {
      if (mIsStop == false) 
      {
        synchronized (mTaskQueue) 
        {
          mTaskQueue.addElement(task);
          mTaskQueue.notify(); //让队列中的任务执行
        }
      }
    }
  }

  /**
   * 移除请求
   */
  public void removeTask(Object task) 
  {
    if (task != null) 
    {
      synchronized (mTaskQueue) 
      {
        if (mTaskQueue.isEmpty() == false &&
            mTaskQueue.contains(task) == true)
        {
          // The contains check is needed because removeElement lowers the queue's counters before
          // removing, so an absent task would shift them.
          mTaskQueue.removeElement(task);
        }
      }
    }
  }

  /**
   * 清除请求
   */
  public void removeAllTasks() 
  {
    synchronized (mTaskQueue) 
    {
      if (mTaskQueue.isEmpty() == false)
        {
          mTaskQueue.removeAllElements();
        }  
    }
  }

  /**
   * 移除指定拥有者的全部请求
   * 
   * @param parent 要移除的任务的拥有者
   */
  public void removeAllTasks(Object parent) 
  {
    if (parent != null) 
    {
      synchronized (mTaskQueue)
      {
        // Walks backwards so removals don't shift indices still to be visited; owners are compared
        // by reference.
        for (int i = mTaskQueue.size() - 1; i >= 0; --i) 
        {
          Task task = mTaskQueue.elementAt(i);
          if (task.getOwner() == parent)
          {
            mTaskQueue.removeElementAt(i);
          }
        }
      }
    }
  }

  /**开始线程，以MEDIUM_PRIORITY优先权
   */
  public void start() 
  {
    start(MEDIUM_PRIORITY);
  }

  /**
   * 开始线程，定制优先权
   */
  public void start(int priority)
  {
    java.lang.Thread thread = new java.lang.Thread(this);
    // setPriority throws outside 1..10, so such values fall back to NORM_PRIORITY; for example
    // start(0) runs at 5.
    if (priority > java.lang.Thread.MAX_PRIORITY || priority < java.lang.Thread.MIN_PRIORITY) 
    {
      priority = java.lang.Thread.NORM_PRIORITY; //设置优先措施
    }
    thread.setPriority(priority);
    thread.start(); //执行线程
  }

  public boolean isReadyToExit() {
    return mReadyToExit;
  }

  /** 停止操作
   */
  public void stop() 
  {
    // Only blocks new tasks in addTask; tasks already queued still run.
    mIsStop = true;
  }

  /** 恢复执行
   */
  public void resume() 
  {
    mIsStop = false;
  }

  public Object getCurTask() 
  {
    return mCurTask;
  }

  public String getName() 
  {
    return mName;
  }
}
