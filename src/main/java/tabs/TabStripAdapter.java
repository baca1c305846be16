/*
 * Gives a tab strip the view to show for each tab position.
 */
package tabs;

import android.view.View;

public interface TabStripAdapter {
    View getView(int position);
}
