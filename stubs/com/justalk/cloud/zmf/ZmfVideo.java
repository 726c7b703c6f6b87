// Stand-in for the Juphoon/JusTalk native video engine (com.justalk.cloud.zmf, not served): keeps
// the rotation settings; nothing is captured or rendered.
package com.justalk.cloud.zmf;

public class ZmfVideo {
    private static int captureRotation;
    private static int renderRotation;

    public static void captureListenRotation(int screenOrientation, int deviceOrientation) {
        captureRotation = screenOrientation;
    }

    public static void renderListenRotation(int screenOrientation, int deviceOrientation) {
        renderRotation = screenOrientation;
    }
}
