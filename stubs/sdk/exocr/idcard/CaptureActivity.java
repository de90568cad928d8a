// Plain stand-in for the ExOCR ID-card scanner SDK (exocr.idcard), which no registry serves.
// The scanner is a camera device: this screen finishes at once. A test or a run delivers the
// device's result as the scanner would: result code REQUEST_DATA_ENTRY, an EXIDCardResult under
// "exocr.idcard.scanResult", and the card picture in IDCardFrontFullImage / IDCardBackFullImage.
package exocr.idcard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    /** Result code of a successful scan. */
    public static int REQUEST_DATA_ENTRY = 101;

    public static Bitmap IDCardFrontFullImage;
    public static Bitmap IDCardBackFullImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
