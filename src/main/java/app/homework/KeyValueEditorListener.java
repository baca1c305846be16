/*
 * Callbacks a key-value editor fires when an entry of the shared map is added, changed or removed.
 */
package app.homework;

import com.brasato.util.KeyValueEditText;

import java.util.Map;

public interface KeyValueEditorListener
{
    public void onAddEntry(KeyValueEditText editText, Map map, String key);
    public void onValueChange(KeyValueEditText editText, Map map, String key);
    public void onRemoveEntry(KeyValueEditText editText, Map map, String key);
}
