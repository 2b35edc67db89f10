package ellanor.barcode;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The barcode scanner screen; the manifest leaves its orientation free (fullSensor).
 */
public class CaptureActivityAnyOrientation extends CaptureActivity {
}
