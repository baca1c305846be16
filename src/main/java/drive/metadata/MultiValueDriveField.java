/*
 * Abstract multi-path field that forwards its name, path collections and required features to the
 * four-argument fields.BaseField constructor.
 */
package drive.metadata;

import java.util.Collection;

public abstract class MultiValueDriveField extends fields.BaseField {
    public MultiValueDriveField(
            String fieldName, Collection fieldPaths, Collection inflatedPaths, int requiredFeatures) {
        super(fieldName, fieldPaths, inflatedPaths, requiredFeatures);
    }

}
