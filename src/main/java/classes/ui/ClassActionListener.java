/*
 * Callbacks a class list row calls to enroll in or drop a class.
 */
package classes.ui;

import android.content.Context;

public interface ClassActionListener {
    void enrollClass(Context context, final String classId, final String teacherId);

    void dropClass(Context context, final String classId, final String teacherId);
}
