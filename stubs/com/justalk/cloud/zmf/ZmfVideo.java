// Stand-in for the Juphoon media engine's ZmfVideo: the stand-in has no camera or renderer whose
// rotation could be set, so these calls change nothing.
package com.justalk.cloud.zmf;

public class ZmfVideo {

    public static void screenOrientation(int angle) {
    }

    public static void captureListenRotation(int captureAngle, int displayAngle) {
    }

    public static void renderListenRotation(int renderAngle, int displayAngle) {
    }
}
