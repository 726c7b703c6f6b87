package com.evrovan.upd.x1.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

/** The voice conversions the chat and recording jobs use, with the WAV files they read and write. */
@RunWith(RobolectricTestRunner.class)
public class WavConversionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static ByteBuffer le(byte[] bytes) {
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** Raw PCM gets a 44-byte mono 16-bit header (8000 Hz, or 16000 Hz) in front of the same samples. */
    @Test
    public void pcmGetsAWavHeaderBeforeTheSamples() throws Exception {
        byte[] pcm = new byte[5000];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (byte) i;
        }
        File in = tmp.newFile("voice.pcm");
        Files.write(in.toPath(), pcm);
        File out8 = new File(tmp.getRoot(), "voice8.wav");
        File out16 = new File(tmp.getRoot(), "voice16.wav");
        new Pcm2Wav().convertAudioFiles(in.getPath(), out8.getPath());
        new Pcm2Wav().convertAudioFiles16(in.getPath(), out16.getPath());

        byte[] wav = Files.readAllBytes(out8.toPath());
        assertEquals(5044, wav.length);
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        assertEquals("WAVEfmt ", new String(wav, 8, 8, "US-ASCII"));
        assertEquals("data", new String(wav, 36, 4, "US-ASCII"));
        ByteBuffer h = le(wav);
        assertEquals(5036, h.getInt(4));
        assertEquals(16, h.getInt(16));
        assertEquals(1, h.getShort(20));
        assertEquals(1, h.getShort(22));
        assertEquals(8000, h.getInt(24));
        assertEquals(16000, h.getInt(28));
        assertEquals(2, h.getShort(32));
        assertEquals(16, h.getShort(34));
        assertEquals(5000, h.getInt(40));
        assertArrayEquals(pcm, Arrays.copyOfRange(wav, 44, wav.length));

        ByteBuffer h16 = le(Files.readAllBytes(out16.toPath()));
        assertEquals(16000, h16.getInt(24));
        assertEquals(32000, h16.getInt(28));
        assertEquals(5000, h16.getInt(40));
    }

    /** A WAV (with an extra chunk before its data) becomes "#!AMR" and one frame per full 160 samples. */
    @Test
    public void wavBecomesAmrFramePerFullBlock() throws Exception {
        File wav = tmp.newFile("in.wav");
        int samples = 2 * 160 + 50; // the short last block is dropped
        ByteBuffer b = ByteBuffer.allocate(12 + 24 + 12 + 8 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes("US-ASCII")).putInt(b.capacity() - 8).put("WAVE".getBytes("US-ASCII"));
        b.put("fmt ".getBytes("US-ASCII")).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
        b.put("LIST".getBytes("US-ASCII")).putInt(4).put("INFO".getBytes("US-ASCII"));
        b.put("data".getBytes("US-ASCII")).putInt(samples * 2);
        Files.write(wav.toPath(), b.array());
        File amr = new File(tmp.getRoot(), "out.amr");

        FileInfor[] infos = new Wav2amr().convertwav(wav, amr);
        assertEquals(8000, infos[0].sampleRate);
        assertEquals(1, infos[0].channels);
        assertEquals(16, infos[0].bitsPerSample);
        byte[] out = Files.readAllBytes(amr.toPath());
        assertEquals("#!AMR\n", new String(out, 0, 6, "US-ASCII"));
        assertEquals(6 + 2 * 13, out.length); // MR475: header byte + 12 payload bytes a frame
        assertEquals(out.length, infos[1].fileSize);
    }

    /** A chunk of odd size before the data (then its pad byte, as RIFF writes it) is passed over: the data is found. */
    @Test
    public void wavWithAnOddSizedChunkBecomesAmr() throws Exception {
        File wav = tmp.newFile("odd.wav");
        int samples = 160;
        ByteBuffer b = ByteBuffer.allocate(12 + 24 + 8 + 6 + 8 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes("US-ASCII")).putInt(b.capacity() - 8).put("WAVE".getBytes("US-ASCII"));
        b.put("fmt ".getBytes("US-ASCII")).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
        b.put("note".getBytes("US-ASCII")).putInt(5).put("hello".getBytes("US-ASCII")).put((byte) 0);
        b.put("data".getBytes("US-ASCII")).putInt(samples * 2);
        Files.write(wav.toPath(), b.array());
        File amr = new File(tmp.getRoot(), "odd.amr");

        FileInfor[] infos = new Wav2amr().convertwav(wav, amr);
        assertEquals(6 + 13, Files.readAllBytes(amr.toPath()).length);
        assertEquals(6 + 13, infos[1].fileSize);
    }

    /** An AMR file becomes a WAV with 320 PCM bytes a frame and a header that counts them. */
    @Test
    public void amrBecomesWavWithCountedData() throws Exception {
        File amr = tmp.newFile("in.amr");
        byte[] frame = new byte[32];
        frame[0] = 0x3C; // mode 7 (12.2 kbit/s): 31 payload bytes
        ByteBuffer b = ByteBuffer.allocate(6 + 3 * 32);
        b.put("#!AMR\n".getBytes("US-ASCII")).put(frame).put(frame).put(frame);
        Files.write(amr.toPath(), b.array());
        File wav = new File(tmp.getRoot(), "out.wav");

        FileInfor[] infos = new Amr2wav().convertamr(amr, wav);
        byte[] out = Files.readAllBytes(wav.toPath());
        assertEquals(44 + 3 * 320, out.length);
        assertEquals(out.length, infos[1].fileSize);
        ByteBuffer h = le(out);
        assertEquals("RIFF", new String(out, 0, 4, "US-ASCII"));
        assertEquals(out.length - 8, h.getInt(4));
        assertEquals(8000, h.getInt(24));
        assertEquals(3 * 320, h.getInt(40));
    }
}
