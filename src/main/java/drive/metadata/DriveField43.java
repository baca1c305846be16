/*
 * Drive field that passes its name and a fixed 4300000 to fields.BaseField, in place of the
 * requiredFEatures argument.
 */
package drive.metadata;

public class DriveField43 extends fields.BaseField {

    public DriveField43(String fieldName, int requiredFEatures) {
        super(fieldName, 4300000);
    }
}
