// Stand-in for the native AMR-NB decoder (JNI codec library, not available here): every frame
// decodes to 160 samples of silence.
package com.evrovan.upd.x1.media;

public class AmrDecInterface {

    public static int initDecamr() {
        return 1;
    }

    public static void Decodeamr(int decoder, byte[] frame, short[] pcm, int bfi) {
        for (int i = 0; i < 160 && i < pcm.length; i++) {
            pcm[i] = 0;
        }
    }

    public static void exitDecamr(int decoder) {
    }
}
