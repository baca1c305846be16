/*
 * Holds the content frame view id in a static constant that is set once when the class loads.
 */
package app.res;

import com.renlavel.R;

public abstract class ViewIds {

    public static final int contentId;

    static {
        contentId = R.id.content_frame;
    }
}
