package com.veltevio.cloudmachine.tools;

/**
 * Compares version names such as "1.2.10" part by part, as numbers.
 */
public class VersionUtil {

    /**
     * Negative when a is older than b, 0 when equal, positive when newer; a missing part counts as 0.
     * Throws NumberFormatException when a part is not a number.
     */
    public static int compareVersion(String a, String b) {
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
            int vb = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }
}
