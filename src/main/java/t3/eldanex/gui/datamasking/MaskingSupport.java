/*
 * Answers whether an object's exact runtime class is in the shared maskable set. Subclasses of
 * listed classes do not match, and curNode must be non-null.
 */
package t3.eldanex.gui.datamasking;

import java.util.Set;

public class MaskingSupport {

    private static final Set supportedTypes = new MaskableTypeSet();

    public static boolean isMaskable(Object curNode) {
        Class type = curNode.getClass();

        return supportedTypes.contains(type);
    }

    private MaskingSupport() {
    }
}
