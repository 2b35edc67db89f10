/*
 * Gson-filled reply holding one flag, read from is_email_sent, that tells whether an e-mail was
 * sent.
 */
package model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of services/upload_screenshot/.
 */
public class UploadStepScreenshotModel {

    @SerializedName("is_email_sent")
    private boolean isEmailSent;

    public boolean getIsEmailSent() {
        return isEmailSent;
    }
}
