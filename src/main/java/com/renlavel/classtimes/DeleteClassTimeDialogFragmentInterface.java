/*
 * Host-activity callbacks; the delete dialog calls redrawClassTimes after either button.
 */
package com.renlavel.classtimes;

public interface DeleteClassTimeDialogFragmentInterface
{


    void redrawClassTimes();

    void showDeleteClassTime(int viewid);
}
