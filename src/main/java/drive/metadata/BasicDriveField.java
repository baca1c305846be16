/*
 * Concrete drive field that hands its name and required feature level to fields.BaseField
 * unchanged.
 */
package drive.metadata;

public class BasicDriveField extends fields.BaseField {

    public BasicDriveField(String fieldName, int requiredFeatures) {
        super(fieldName, requiredFeatures);
    }
}
