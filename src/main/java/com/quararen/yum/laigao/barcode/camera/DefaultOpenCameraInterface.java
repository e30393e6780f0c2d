package com.quararen.yum.laigao.barcode.camera;

import android.hardware.Camera;

/**
 * Default implementation that simply wraps the platform APIs.
 */
final class DefaultOpenCameraInterface implements OpenCameraInterface {
	
  @Override
  public Camera open() {
    // Camera.open() opens the first back-facing camera, or returns null without one.
    return Camera.open();
  }
  
}
