/*
 * Contract for adding, removing and cancelling tasks, either all of them or only those of one
 * owner.
 */
package com.raldero.cl.engine.base;

/**
 * 管理器的基类
 */
public interface ITaskManager
{
  void cancelCurrentTask(Object owner);

  void removeAllTasks(Object owner);
 
  void removeAllTasks();

  void addTask(Task task);

  void removeTask(Object task);
}
