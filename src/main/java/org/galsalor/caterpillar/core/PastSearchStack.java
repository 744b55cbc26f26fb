package org.galsalor.caterpillar.core;

import java.util.Stack;

/**
 * Same as the stack except you can't put an object on the stack more than once
 * it always remains at the top.
 */
public class PastSearchStack extends Stack {
  @Override
  public boolean add(Object o) {
    // uniquePush returns its argument, so this is false only when o is null.
    return (uniquePush(o)) != null;
  }

  @Override
  public Object push(Object o) {
    return uniquePush(o);
  }

  /**
   * removes any references to o and adds o, at the top of the stack to the
   * stack
   *
   * @param o
   * @return o
   */
  private Object uniquePush(Object o) {
    // Matching uses equals(). remove() drops only the first match, which is enough because each
    // object is kept at most once.
    if (indexOf(o) > -1) {
      remove(o); // drop the old position so o ends up only at the top
    }

    super.push(o);
    return o;
  }
}
