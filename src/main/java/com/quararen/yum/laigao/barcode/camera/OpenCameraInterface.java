package com.quararen.yum.laigao.barcode.camera;

import android.hardware.Camera;

/**
 * An abstraction over {@link Camera#open()}.
 */
public interface OpenCameraInterface {
  
  /**
   * Implementations return an opened Camera, or null when none is available.
   */
  Camera open();
  
}
