/*
 * Abstract drive field that passes its name and required feature level straight to
 * fields.SimpleBaseField.
 */
package drive.metadata;

public abstract class AbstractDriveField extends fields.SimpleBaseField {

    public AbstractDriveField(String fieldName, int requiredFeatures) {
        super(fieldName, requiredFeatures);
    }
}
