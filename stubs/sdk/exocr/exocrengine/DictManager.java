// Plain stand-in for the ExOCR ID-card scanner SDK (exocr.exocrengine), which no registry serves:
// loading and freeing the recognition dictionary (nothing to load here).
package exocr.exocrengine;

import android.content.Context;

public class DictManager {

    public static boolean InitDict(Context context) {
        return true;
    }

    public static void FinishDict() {
    }
}
