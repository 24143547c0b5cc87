/*
 * Caps a Stack at maxSize. push adds an item only while the size is below the limit, and with the
 * default of zero nothing is added.
 */
package com.github.glomadrian.codeinputlib.data;

import java.util.Stack;

public class FixedStack<T> extends Stack<T> {

  public int maxSize = 0;

  public int getMaxSize() {
    return maxSize;
  }

  @Override public T push(T object) {

    return (maxSize > size()) ? super.push(object) : object;
  }

  public void setMaxSize(int maxSize) {
    this.maxSize = maxSize;
  }
}
