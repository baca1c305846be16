/*
 * Field whose only path is its own name, with an empty inflated set; the superclass always gets
 * 4300000, whatever requiredFeatures is.
 */
package drive.metadata;

import java.util.Collections;

public final class SingletonDriveField extends fields.CollectionBaseField {

    @SuppressWarnings("unchecked")
    public SingletonDriveField(String fieldName, int requiredFeatures) {
        super(fieldName, Collections.singleton(fieldName), Collections.emptySet(), 4300000);
    }
}
