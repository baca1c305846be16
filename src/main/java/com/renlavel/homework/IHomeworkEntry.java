/*
 * Declares a single callback for adding a class inline.
 */
package com.renlavel.homework;

public interface IHomeworkEntry {
  void inlineAddClass();
}
