/*
 * Drives the QR-code TV login in Robolectric: a logged-in user opens the scanner, the shadow
 * camera is fed NV21 preview frames holding a generated QR code, and the test follows the screen
 * the scanner starts next. startScanner fires the surface callbacks so the scanner makes its
 * handler. scan keeps invoking the preview callback until the activity finishes. frame builds each
 * picture at the camera's own preview size, and camera reads that Camera through reflection. The
 * tests check who tv() reports as logged into the TV before and after the confirm tap, and the
 * toast shown when the code is foreign or the server fails.
 */
package com.valtetro.goodstudent.middle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valtetro.goodstudent.middle.camera.CameraManager;
import com.valtetro.goodstudent.middle.ui.CaptureActivity;
import com.valtetro.goodstudent.middle.ui.ScanLoginActivity;
import com.valtetro.goodstudent.middle.util.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import standin.TvApi;

public class ScanLoginTest extends AppTest {

    /**
     * The text put into the scanned code; tv() also uses it as the key to ask who logged that TV
     * in.
     */
    private static final String TELEVISION = "cibn-tv-0001";

    @Test
    public void scanTheTvsQrCodeAndConfirmToLogTheTvIn() throws Exception {
        login("13800000001", "123456");
        CaptureActivity capture = startScanner();
        // the first frames show no code; the scanner asks for the next one until a frame holds one
        shadowOf(camera(capture)).invokePreviewCallback(frame(capture, null));
        // scan returns the Intent of the next screen; for an accepted code that is the confirm
        // screen, which is built from this Intent below.
        Intent next = scan(capture, TELEVISION);
        assertEquals(ScanLoginActivity.class.getName(), next.getComponent().getClassName());
        // Scanning alone logs nobody in; only the confirm tap does.
        assertNull(tv().loggedIn(TELEVISION));

        ScanLoginActivity confirm = Robolectric.buildActivity(ScanLoginActivity.class, next).setup().get();
        confirm.findViewById(R.id.btn_scan_login_ok).performClick();
        // The confirm screen finishes only after the login request has run, so the check below
        // sees the server's state.
        waitFor(confirm::isFinishing);
        assertEquals(Constant.userInfo.code, tv().loggedIn(TELEVISION));
    }

    @Test
    public void aCodeNoTvShowsIsRefused() throws Exception {
        login("13800000002", "123456");
        CaptureActivity capture = startScanner();
        // A null Intent means the scanner finished without starting any screen.
        assertNull(scan(capture, "http://www.example.com/"));
        assertEquals("访问网络失败,请检查网络连接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aScanTheServerFailsIsToldAndClosesTheScanner() throws Exception {
        login("13800000002", "123456");
        // Every POST to this path fails from here on, so the code is read but the login request
        // errors.
        server().fail("POST", "cibn/login/scan");
        CaptureActivity capture = startScanner();
        assertNull(scan(capture, TELEVISION));
        assertEquals("访问网络失败,请检查网络连接", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the scanner as the home screen's scan button does; the device then makes its preview surface. */
    private static CaptureActivity startScanner() {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        SurfaceView surface = capture.findViewById(R.id.surfaceview);
        // No real surface is made, so each registered callback is told of one by hand; this lets
        // the activity open the camera and create its handler, which the assert then checks.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        assertNotNull(capture.getHandler());
        return capture;
    }

    /**
     * The camera sends preview frames showing the QR code of this text, as a device's preview does,
     * until the scanner has finished; returns the screen it started then, or null.
     */
    private static Intent scan(CaptureActivity capture, String text) throws Exception {
        byte[] frame = frame(capture, text);
        // waitFor evaluates the lambda again on each round, so each round hands the preview
        // callback one more identical frame until the activity is finishing.
        waitFor(() -> {
            shadowOf(camera(capture)).invokePreviewCallback(frame);
            return capture.isFinishing();
        });
        return shadowOf(capture).getNextStartedActivity();
    }

    /** A preview frame in the camera's NV21 format: a white picture, with the QR code of the text in its middle. */
    private static byte[] frame(CaptureActivity capture, String text) throws Exception {
        Camera.Size size = camera(capture).getParameters().getPreviewSize();
        // NV21 holds a full-size luma plane followed by interleaved chroma at a quarter of the
        // pixels, two bytes each; for 640x480 that is 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        // Chroma bytes of 128 carry no colour, so the picture is grey-scale and only the luma
        // values matter.
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        if (text != null) {
            // The matrix is 300 by 300 with its quiet zone included, so the preview must be at
            // least that large; a smaller one gives a negative offset below.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            // Centres the code, e.g. a 640-wide preview gives left = (640 - 300) / 2 = 170.
            int left = (size.width - code.getWidth()) / 2;
            int top = (size.height - code.getHeight()) / 2;
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) {
                        // Dark modules set only their luma byte to 0, giving black modules on
                        // white.
                        frame[(top + y) * size.width + left + x] = 0;
                    }
                }
            }
        }
        return frame;
    }

    private static Camera camera(CaptureActivity capture) throws Exception {
        // The shadow's invokePreviewCallback needs the Camera object itself, which CameraManager
        // keeps in a private field.
        Field camera = CameraManager.class.getDeclaredField("camera");
        camera.setAccessible(true);
        return (Camera) camera.get(capture.getCameraManager());
    }

    private static TvApi tv() {
        return server().area(TvApi.class);
    }
}
