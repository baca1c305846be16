/*
 * Final field whose path list holds five subfield paths, each built as the name plus a dot plus a
 * subfield name, with no inflated paths. It passes a fixed 6000000 in place of the i argument. For
 * example, name "p" gives "p.permissionId", "p.displayName" and so on.
 */
package drive.metadata;

import java.util.Arrays;
import java.util.Collections;

public final class PermissionsDriveField extends MultiValueDriveField {
    @SuppressWarnings("unchecked")
    public PermissionsDriveField(String name, int i) {
        super(
                name,
                Arrays.asList(
                        joinNames(name, "permissionId"),
                        joinNames(name, "displayName"),
                        joinNames(name, "picture"),
                        joinNames(name, "isAuthenticatedUser"),
                        joinNames(name, "emailAddress")),
                Collections.emptyList(),
                6000000);
    }


    /**
     * The capacity is both lengths plus one for the dot. String.valueOf counts a null part as the
     * four characters "null", which matches what append writes.
     */
    private static String joinNames(String parentNme, String name) {
        int via2LineY = String.valueOf(parentNme).length();
        int kl=String.valueOf(name).length();
        int a = 1 + via2LineY;
        StringBuilder sb = new StringBuilder(kl+a);
        sb.append(parentNme).append(".").append(name);
        return sb.toString();

    }
}
