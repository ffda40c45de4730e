/*
 * Stand-in for the barcode scanner library (me.dm7.barcodescanner), which no registry here
 * serves: a camera preview with a viewfinder over it. Each preview frame is decoded with ZXing
 * core, limited to the set formats; the first result goes to the ResultHandler on the main
 * thread, once until the camera is started again.
 */
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.core.ViewFinderView;

public class ZXingScannerView extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {

    private static final String TAG = "ZXingScannerView";

    private final MultiFormatReader mReader = new MultiFormatReader();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private ResultHandler mResultHandler;
    private Camera mCamera;
    private SurfaceHolder mSurfaceHolder;
    private boolean mResultSent;

    public ZXingScannerView(Context context) {
        super(context);
        init();
    }

    public ZXingScannerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(me.dm7.barcodescanner.core.R.layout.merge_camera_preview_view_finder, this);
        ((SurfaceView) findViewById(R.id.camera_preview)).getHolder().addCallback(this);
        View viewFinder = (View) createViewFinderView(getContext());
        viewFinder.setId(R.id.view_finder_view);
        addView(viewFinder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected IViewFinder createViewFinderView(Context context) {
        return new ViewFinderView(context);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }

    public void setFormats(List<BarcodeFormat> formats) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        mReader.setHints(hints);
    }

    public void startCamera() {
        startCamera(-1);
    }

    /**
     * A negative id opens the first back-facing camera.
     */
    public void startCamera(int cameraId) {
        stopCamera();
        try {
            mCamera = cameraId < 0 ? Camera.open() : Camera.open(cameraId);
        } catch (RuntimeException e) {
            Log.e(TAG, "Cannot open camera " + cameraId, e);
            return;
        }
        if (mCamera == null) {
            return;
        }
        mResultSent = false;
        mCamera.setPreviewCallback(this);
        startPreview();
    }

    public void stopCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void startPreview() {
        try {
            if (mSurfaceHolder != null) {
                mCamera.setPreviewDisplay(mSurfaceHolder);
            }
            mCamera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "Cannot start preview", e);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mResultSent || mResultHandler == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // This stub decodes the whole preview frame as captured. The library crops the frame to
        // the viewfinder's framing rectangle and rotates it for portrait before decoding.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        final Result result;
        try {
            result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return;
        } finally {
            mReader.reset();
        }
        // Here the preview keeps running after a result, and only mResultSent drops later frames.
        // The library clears its ResultHandler and stops the camera preview, so scanning resumes
        // only when resumeCameraPreview is called.
        mResultSent = true;
        final ResultHandler handler = mResultHandler;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.handleResult(result);
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceHolder = null;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    public interface ResultHandler {
        void handleResult(Result result);
    }
}
