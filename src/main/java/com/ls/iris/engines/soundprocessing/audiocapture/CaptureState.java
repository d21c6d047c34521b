/*
 * Lists capture states: capture starts UNINITIALIZED, and setEnabled switches between the other
 * two.
 */
package com.ls.iris.engines.soundprocessing.audiocapture;

enum CaptureState {
  UNINITIALIZED, INITIALIZED, ENABLED
}
