// Stand-in for com.dlazaro66.qrcodereaderview.QRCodeReaderView (1.x API), written for this
// project: decodes the camera frames handed to onPreviewFrame with zxing core and reports to the
// listener while the preview runs.
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.client.android.camera.open.CameraManager;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Decodes each Bitmap passed to onPreviewFrame, but only while a listener is set and the
 * CameraManager reports a running preview. The pixels are binarized for the QR reader, which is
 * reset after every try. The listener gets the text with its points, a not-found call, or
 * cameraNotFound when the preview finds no camera.
 */
public class QRCodeReaderView extends View {

    public interface OnQRCodeReadListener {
        void onQRCodeRead(String text, PointF[] points);

        void QRCodeNotFoundOnCamImage();

        void cameraNotFound();
    }

    private final QRCodeReader qrCodeReader = new QRCodeReader();
    private final CameraManager cameraManager;
    private OnQRCodeReadListener onQRCodeReadListener;

    public QRCodeReaderView(Context context) {
        this(context, null);
    }

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cameraManager = new CameraManager(context, new Runnable() {
            @Override
            public void run() {
                if (onQRCodeReadListener != null) {
                    onQRCodeReadListener.cameraNotFound();
                }
            }
        });
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener onQRCodeReadListener) {
        this.onQRCodeReadListener = onQRCodeReadListener;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /**
     * One camera frame. Ignored unless the preview runs; otherwise decoded, and the text with the
     * code's points, or no code found, goes to the listener.
     */
    public void onPreviewFrame(Bitmap frame) {
        if (onQRCodeReadListener == null || !cameraManager.isPreviewing()) {
            return;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Result result;
        try {
            result = qrCodeReader.decode(binaryBitmap);
        } catch (ReaderException e) {
            onQRCodeReadListener.QRCodeNotFoundOnCamImage();
            return;
        } finally {
            qrCodeReader.reset();
        }
        ResultPoint[] resultPoints = result.getResultPoints();
        PointF[] points = new PointF[resultPoints.length];
        for (int i = 0; i < resultPoints.length; i++) {
            points[i] = new PointF(resultPoints[i].getX(), resultPoints[i].getY());
        }
        onQRCodeReadListener.onQRCodeRead(result.getText(), points);
    }
}
