/*
 * Describes the device, the OS release and the app version, which Gson serializes as the
 * properties object of each medusa request.
 */
package co.dornevex.vader.medusa;

import android.os.Build;

import com.google.gson.annotations.SerializedName;

public class MedusaProperty {

    /**
     * With manufacturer M, model X, brand B, device D and product P, this gives "M X (B_D_P)".
     */
    @SerializedName("deviceInfo")
    private final String _deviceInfo = String.format("%s %s (%s_%s_%s)",
            android.os.Build.MANUFACTURER,
            android.os.Build.MODEL,
            android.os.Build.BRAND,
            android.os.Build.DEVICE,
            android.os.Build.PRODUCT);

    @SerializedName("osVersion")
    private final String _osVersion = android.os.Build.VERSION.RELEASE;

    @SerializedName("appVersion")
    private final int _appVersion;

    public MedusaProperty() {
        _appVersion = 9;
    }
}
