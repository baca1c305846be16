/*
 * DriveKey whose key is always the fixed string "parentsExtraHolder".
 */
package drive.metadata;

final class ParentsExtraHolderKey implements DriveKey {
    @Override
    public final String getKey() {
        return "parentsExtraHolder";
    }
}
