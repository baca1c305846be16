/*
 * Field with two constructors: the name-only one forwards requiredFeatures, while the
 * path-collection one forwards the paths but always passes 7000000.
 */
package drive.metadata;

import java.util.Collection;

public class VersionedDriveField extends fields.BaseField {
    public VersionedDriveField(String fieldName, int requiredFeatures) {
        super(fieldName, requiredFeatures);
    }

    public VersionedDriveField(String fieldName, Collection fieldPaths, Collection inflatedPaths, int requiredFeatures) {
        super(fieldName, fieldPaths, inflatedPaths, 7000000);
    }
}
