package com.raldero.cl.engine.base;

import com.raldero.cl.util.C;

import java.util.Vector;

/**
 * Simple priority queue based on vector. Tasks of higher priority
 * will be reordered in the priority queue.
 */

public class TaskPriorityQueue extends Vector<Task>
{

  private static final long serialVersionUID = -7146978256965913213L;

  // internal members

  private int            mHighPrioPos; // Position of high priority field

  /**
   * Each field marks the end of its band: high tasks are in [0, high), medium in [high, med) and
   * low in [med, low).
   */
  private int            mMedPrioPos;  // Position of medium priority field

  private int            mLowPrioPos;  // Position of low priority field


  /**
   * Increase the correct positions according to tasks which are added
   * before this one. For example, if a task is coming with medium
   * priority, all low priority positions have to be increased, because the
   * request should be inserted before them.
   * 
   * @param priority  the priority of the task which will be added
   * @return position where the task shall be inserted
   */
  private int increasePositionsByPriority(int priority) {

    int pos;

    // A new task goes at the end of its band, so tasks of one priority keep arrival order. Every
    // later band shifts right by one. Example: with boundaries 1,2,3, a medium task goes in at 2
    // and the boundaries become 1,3,4.
    switch (priority) {
      case C.HIGH_PRIORITY: // high priority
        pos = mHighPrioPos++ ;
        mMedPrioPos++;
        mLowPrioPos++;
        break;

      case C.MEDIUM_PRIORITY: // medium priority
        pos = mMedPrioPos++;
        mLowPrioPos++;
        break;

      // Any priority other than high or medium counts as low.
      default:
        pos = mLowPrioPos++;
        break;
    }

    // A negative boundary is clamped so add(pos, task) gets a valid index.
    if (pos < 0)
    {
      pos = 0;
    }

    return pos;
  }

  /**
   * Decrease the correct indices according to the removed positions.
   * 
   * @param location      the position which will be removed
   */
  private void decreasePositionsByLocation(int location) {

    // The first boundary greater than location names its band. That band and all later ones shrink
    // by one.
    if (location < mHighPrioPos) {

      // removed request is from high prio
      mHighPrioPos--;
      mMedPrioPos--;
      mLowPrioPos--;

    }
    else if (location < mMedPrioPos) {

      // removed request is from medium prio
      mMedPrioPos--;
      mLowPrioPos--;
    }
    else if (location < mLowPrioPos) {

      // remove request is from low prio
      mLowPrioPos--;
    }
    // else: it contains elements after this element ... don't want to change this :)
  }

  /**
   * Opposite of increase ... sometimes it's necessary to remove a
   * task before it is actually removed from the queue by removeElementAt
   * or removeElement. Call this function before removing the element
   * from the vector.
   */
  private void decreasePositionsByPriority(int priority) {

    // Reverses increasePositionsByPriority for the same priority value.
    switch (priority) {
      case C.HIGH_PRIORITY: // high priority
        mHighPrioPos--;
        mMedPrioPos--;
        mLowPrioPos--;
        break;

      case C.MEDIUM_PRIORITY: // medium priority
        mMedPrioPos--;
        mLowPrioPos--;
        break;

      default:
        mLowPrioPos--;
    }
  }  

  /**
   * Add an element on the correct position in the vector, depending on their priority
   */
  public synchronized void addElement(Task task) {

    // A null task is ignored and no boundary changes.
    if (task != null) // put high priority operations on top of the list
    {
      int pos = increasePositionsByPriority(task.getPriority());

      super.add(pos, task);
    }
  }

  /**
   * Clear the queue.
   */
  public synchronized void removeAllElements() 
  {
    // Reset all indices
    mHighPrioPos = 0;
    // Boundaries are reset along with the contents, so the next add starts at index 0.
    mMedPrioPos  = 0;
    mLowPrioPos  = 0;

    super.removeAllElements();
  }

  /**
   * Remove a specific element from the queue.
   * @param task element to be removed.
   */
  public synchronized boolean removeElement(Task task) {

    boolean bResult = false;

    // Boundaries are shifted by the task's priority before the vector removal.
    if (task != null)
    {
      // Decrease indices according to the removed field
      decreasePositionsByPriority(task.getPriority());

      // Remove the field from the queue
      bResult = super.removeElement(task);
    }

    return bResult;
  }

  /**
   * Remove an element at the specific position.
   * @param location  position of the object to be removed.
   */
  public synchronized void removeElementAt(int location) {

    // Negative locations are ignored. Boundaries are adjusted before the element is removed.
    if (location >= 0)
    {
      decreasePositionsByLocation(location);
      super.removeElementAt(location);
    }


  }

}
