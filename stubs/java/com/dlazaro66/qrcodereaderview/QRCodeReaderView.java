// Stand-in for com.dlazaro66.qrcodereaderview's QRCodeReaderView of the 1.x line (not served by
// any reachable registry; the served 2.0.x has another API), written from NBAConnectFragment's
// scanner dialog. It is a camera view, and there is no camera here: it only lets the dialog open.
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A black area where the camera picture would be, usable from a layout. No frames are read, so
 * the listener is kept but never called by the view itself; a caller that has a QR text hands it
 * to the listener's onQRCodeRead as the camera would.
 */
public class QRCodeReaderView extends FrameLayout {

    private final CameraManager cameraManager = new CameraManager();
    private OnQRCodeReadListener listener;

    public QRCodeReaderView(Context context) {
        this(context, null);
    }

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        this.listener = listener;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /**
     * The camera behind the view. There is no camera device here, so there is no preview to start.
     */
    public static class CameraManager {

        public void startPreview() {
        }
    }

    public interface OnQRCodeReadListener {

        void onQRCodeRead(String text, PointF[] points);

        void cameraNotFound();

        void QRCodeNotFoundOnCamImage();
    }
}
