package com.raldero.cl.engine.base;

/**
 * 事件处理接口
 *
 */
public interface IEventHandler
{
  /**
   * @param task 执行的任务
   * @param event 处理的事件类型
   */
  public void handleTask(Task task,int event);

}
