/*
 * Holds one Camera for the barcode scanner, and every method synchronizes on the manager.
 * openDriver opens the camera and starts its preview once. requestPreviewFrame asks for a single
 * frame, getPreviewSize gives the frame size the decoder needs, and closeDriver stops and frees
 * the camera. While the camera is closed the other methods do nothing, and getPreviewSize returns
 * null.
 */
package com.quararen.yum.laigao.barcode.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Opens the back camera through {@link OpenCameraInterface}, shows its preview on a surface and
 * hands single preview frames (NV21) to the decoder.
 */
public final class CameraManager {

  private final OpenCameraInterface openCameraInterface = new DefaultOpenCameraInterface();
  private Camera camera;

  /**
   * Returns false when the device has no camera or it cannot be opened; nothing is held then.
   */
  public synchronized boolean openDriver(SurfaceHolder holder) {
    // The call succeeds at once if the camera is already open and does not switch to the new
    // holder.
    if (camera != null) {
      return true;
    }
    try {
      camera = openCameraInterface.open();
      if (camera == null) {
        return false;
      }
      camera.setDisplayOrientation(90);
      camera.setPreviewDisplay(holder);
      camera.startPreview();
      return true;
    } catch (IOException | RuntimeException e) {
      e.printStackTrace();
      // Releases a camera opened before the failure, so a later openDriver starts from a closed
      // state.
      closeDriver();
      return false;
    }
  }

  public synchronized Camera.Size getPreviewSize() {
    return camera == null ? null : camera.getParameters().getPreviewSize();
  }

  /**
   * The callback gets the next frame only; ask again for the one after.
   */
  public synchronized void requestPreviewFrame(Camera.PreviewCallback callback) {
    if (camera != null) {
      camera.setOneShotPreviewCallback(callback);
    }
  }

  public synchronized void closeDriver() {
    if (camera != null) {
      // Clears any pending one-shot callback so no frame arrives after closing.
      camera.setOneShotPreviewCallback(null);
      camera.stopPreview();
      camera.release();
      camera = null;
    }
  }

}
