// Stand-in for the native AMR-NB encoder (JNI codec library, not available here): it writes
// frames of the right AMR-NB format and size for the mode, with an all-zero payload; it does not
// encode the sound.
package com.evrovan.upd.x1.media;

public class AmrEncInterface {

    public enum Mode {MR475, MR515, MR59, MR67, MR74, MR795, MR102, MR122}

    private static final int[] PAYLOAD_BYTES = {12, 13, 15, 17, 19, 20, 26, 31};

    public static int initEncamr(int dtx) {
        return 1;
    }

    /**
     * @return the length of the frame written to out (header byte and payload)
     */
    public static int Encodeamr(int encoder, Mode mode, short[] pcm, byte[] out, int forceSpeech) {
        int size = PAYLOAD_BYTES[mode.ordinal()];
        out[0] = (byte) ((mode.ordinal() << 3) | 0x04);
        for (int i = 1; i <= size; i++) {
            out[i] = 0;
        }
        return size + 1;
    }

    public static void exitEncamr(int encoder) {
    }
}
