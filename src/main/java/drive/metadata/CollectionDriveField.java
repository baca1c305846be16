/*
 * Abstract drive field that forwards its name, its field-path and inflated-path collections and
 * its required features to fields.CollectionBaseField.
 */
package drive.metadata;

import java.util.Collection;

public abstract class CollectionDriveField extends fields.CollectionBaseField {
    public CollectionDriveField(
            String fieldName, Collection fieldPaths, Collection inflatedPaths, int requiredFeatures) {
        super(fieldName, fieldPaths, inflatedPaths, requiredFeatures);
    }

}
