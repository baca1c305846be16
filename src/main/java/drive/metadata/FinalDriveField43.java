/*
 * Final drive field that passes its name and a fixed 4300000 to fields.BaseField, in place of the
 * requiredFEatures argument.
 */
package drive.metadata;

public final class FinalDriveField43 extends fields.BaseField {

    public FinalDriveField43(String fieldName, int requiredFEatures) {
        super(fieldName, 4300000);
    }
}
