// Stand-in for the QREader library (github.nisrulz.qreader), which the package registry does not
// serve; its camera is a device that is absent here. The reader keeps its running state like the
// real one (initAndStart/start -> running, stop/releaseAndCleanup -> not running). The host side
// shows "the camera" an image with QREader.showImage(Bitmap): every running reader whose preview
// (its SurfaceView) is shown decodes a QR code in it with zxing and calls its QRDataListener with
// the text on a background thread.
package github.nisrulz.qreader;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class QREader {

    public static final int BACK_CAM = 0;

    /** Readers whose camera is running (weak, so a forgotten screen does not linger). */
    private static final Set<QREader> RUNNING =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<QREader, Boolean>()));

    private final QRDataListener listener;
    private final SurfaceView surfaceView;

    private QREader(Builder builder) {
        this.listener = builder.listener;
        this.surfaceView = builder.surfaceView;
    }

    public void initAndStart(SurfaceView surfaceView) {
        start();
    }

    public boolean isCameraRunning() {
        return RUNNING.contains(this);
    }

    public void start() {
        RUNNING.add(this);
    }

    public void stop() {
        RUNNING.remove(this);
    }

    public void releaseAndCleanup() {
        stop();
    }

    /**
     * Host side (tests): puts the image in front of the camera. When it holds a QR code, each
     * running reader whose preview is shown has its listener get the text on its own background thread; this returns after
     * those calls have finished. Images without a readable code, or no running reader: nothing.
     */
    public static void showImage(Bitmap image) {
        List<QREader> readers;
        synchronized (RUNNING) {
            readers = new ArrayList<>(RUNNING);
        }
        if (readers.isEmpty()) {
            return;
        }
        final String text = decode(image);
        if (text == null) {
            return;
        }
        List<Thread> threads = new ArrayList<>();
        for (final QREader reader : readers) {
            if (!reader.surfaceView.isShown()) {
                continue;
            }
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    reader.listener.onDetected(text);
                }
            }, "QREader-detect");
            t.start();
            threads.add(t);
        }
        for (Thread t : threads) {
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static String decode(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new QRCodeReader().decode(bitmap, hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    public static class Builder {
        private final QRDataListener listener;
        private final SurfaceView surfaceView;

        public Builder(Context context, SurfaceView surfaceView, QRDataListener listener) {
            this.listener = listener;
            this.surfaceView = surfaceView;
        }

        /** Accepted; the stand-in has a single camera. */
        public Builder facing(int facing) {
            return this;
        }

        public Builder enableAutofocus(boolean autofocus) {
            return this;
        }

        public Builder height(int height) {
            return this;
        }

        public Builder width(int width) {
            return this;
        }

        public QREader build() {
            return new QREader(this);
        }
    }
}
