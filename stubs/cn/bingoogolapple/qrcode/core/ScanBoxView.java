/*
 * Stand-in for BGAQRCode's ScanBoxView: only its tip text.
 */
package cn.bingoogolapple.qrcode.core;

public class ScanBoxView {
    private String mTipText = "";

    public String getTipText() {
        return mTipText;
    }

    public void setTipText(String tipText) {
        mTipText = tipText;
    }
}
