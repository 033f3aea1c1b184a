package com.raldero.cl.engine.base;

public interface IEvent
{
  /**
   * OP_NONE is 999, kept apart from the operation codes 1 to 6 below.
   */
  int OP_NONE = 999;

  // 开始
  int OP_START = 1;

  // 正在进行时的事件
  int OP_ING = 2;

  // 操作完成
  int OP_SUCCESS = 3;

  // 操作失败
  int OP_FAIL = 4;

  // 异常
  int OP_EXCEPTION = 5;

  // 执行完毕
  int OP_FINISH = 6;

  int IO = 1;
}
