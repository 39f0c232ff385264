/*
 * Holds one payment option as Gson maps it from JSON: an id, a provider, and the QR code and UPI
 * code strings for paying through it. It has only accessors and no logic of its own.
 */
package com.weldelin.yash.grocery.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class paymentDetails {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("provider")
    @Expose
    private String provider;
    /**
     * The field qrCode reads the key qr_code, while upi_code keeps the key's own spelling as its
     * name.
     */
    @SerializedName("qr_code")
    @Expose
    private String qrCode;
    @SerializedName("upi_code")
    @Expose
    private String upi_code;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getUpi_code() {
        return upi_code;
    }

    public void setUpi_code(String upi_code) {
        this.upi_code = upi_code;
    }
}
