/*
 * Sends synthetic or bundled sound through the equaliser, the karaoke filter and the mp3 and mac
 * decoders, then checks the output. sine builds interleaved 16-bit PCM, samples turns bytes back
 * into shorts, and rms measures loudness over the later half. Equaliser and mp3 results are
 * checked by loudness ratios or zero crossings within a tolerance; karaoke and mac output must
 * match exactly.
 */
package com.ralnenix.equa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralnenix.kalaok.Kalaok;
import com.ralnenix.mac.MacInfo;
import com.ralnenix.mac.Macdecode;
import com.ralnenix.mp3.MP3;
import com.ralnenix.mp3.Mp3Info;
import com.ralnenix.stubs.MacFiles;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sound paths of the player: equaliser and karaoke (native MacDecode), mp3 and mac decoding. */
@RunWith(RobolectricTestRunner.class)
public class CodecTest {

	/** n frames of a sine, 16-bit little-endian, the same on each channel. */
	private static byte[] sine(double hz, int rate, int n, int amplitude, int channels) {
		// n frames times 2 bytes per sample times the number of channels; for example, 22050
		// stereo frames take 88200 bytes.
		ByteBuffer pcm = ByteBuffer.allocate(n * 2 * channels).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < n * channels; i++) {
			// i / channels is integer division, so both channels of a frame share one value: with
			// 2 channels, i = 0 and 1 both use frame 0.
			pcm.putShort((short) (amplitude * Math.sin(2 * Math.PI * hz * (i / channels) / rate)));
		}
		return pcm.array();
	}

	private static short[] samples(byte[] pcm) {
		short[] s = new short[pcm.length / 2];
		ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
		return s;
	}

	/** Loudness of the second half, past the filters' start. */
	private static double rms(byte[] pcm) {
		short[] s = samples(pcm);
		double sum = 0;
		for (int i = s.length / 2; i < s.length; i++) {
			sum += (double) s[i] * s[i];
		}
		// Divides by the number of samples summed; for an odd length such as 5 the sum starts at
		// index 2 and covers 3 samples.
		return Math.sqrt(sum / (s.length - s.length / 2));
	}

	@Test
	public void equaliserBandChangesOnlyItsOwnFrequency() {
		// The equaliser is a single shared instance, so band values outlive a call; every band is
		// zeroed first, and each changed band is set back to 0 afterwards.
		Equalizer eq = Equalizer.getSingleInstance();
		for (int band = 0; band < 10; band++) {
			eq.EquSetBandValue(band, 0);
		}
		// 22050 stereo frames at 44.1 kHz: half a second of a 1 kHz tone.
		byte[] in = sine(1000, 44100, 22050, 2000, 2), out = new byte[in.length];
		eq.EquDoSample(in, in.length, 44100, 2, out);
		// With every band at 0 the output is identical to the input, byte for byte.
		assertArrayEquals(in, out);
		eq.EquSetBandValue(5, 12); // 1 kHz
		eq.EquDoSample(in, in.length, 44100, 2, out);
		// +12 dB on amplitude is a factor of 10^(12/20) ≈ 3.98; the -12 dB case below is 1/3.98 ≈
		// 0.251.
		assertEquals(3.98, rms(out) / rms(in), 0.1);
		eq.EquSetBandValue(5, -12);
		eq.EquDoSample(in, in.length, 44100, 2, out);
		assertEquals(0.251, rms(out) / rms(in), 0.01);
		eq.EquSetBandValue(5, 0);
		eq.EquSetBandValue(0, 12); // 31 Hz
		eq.EquDoSample(in, in.length, 44100, 2, out);
		// Boosting the 31 Hz band changes the loudness of a 1 kHz tone by less than 3%.
		assertEquals(1, rms(out) / rms(in), 0.03);
		eq.EquSetBandValue(0, 0);
	}

	@Test
	public void karaokeDropsWhatBothChannelsShare() {
		// Two stereo frames: (1000, 1000) with equal channels, then (1000, -1000) with opposite
		// ones.
		byte[] pcm = new byte[8];
		ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 1000).putShort((short) 1000)
				.putShort((short) 1000).putShort((short) -1000);
		Kalaok.doAction(pcm);
		// The result matches half the left-minus-right difference written to both channels: (1000
		// - 1000) / 2 = 0 for the first frame, (1000 - (-1000)) / 2 = 1000 for the second.
		assertArrayEquals(new short[] { 0, 0, 1000, 1000 }, samples(pcm));
	}

	@Test
	public void mp3FramesDecodeToTheTone() throws Exception {
		// 0.5 s of 440 Hz, 44.1 kHz mono at 48 kbit/s, behind a 102-byte ID3v2 tag
		byte[] file = getClass().getResourceAsStream("/tone.mp3").readAllBytes();
		MP3 mp3 = new MP3();
		// init receives a buffer of the main buffer size; Arrays.copyOf pads it with zeros if the
		// file is shorter.
		Mp3Info info = mp3.init(Arrays.copyOf(file, Mp3Info.getMainBufSize()));
		assertEquals(44100, info.getSmpRate());
		assertEquals(48000, info.getBsRate());
		assertEquals(1, info.getNumChannels());
		assertEquals(102, info.getHeadSize());
		// 2304 bytes is 1152 mono 16-bit samples.
		assertEquals(2304, info.getPcmBufSize());

		// Decoding starts past the ID3 tag, at the offset that init reported.
		byte[] in = Arrays.copyOfRange(file, info.getHeadSize(), file.length), out = new byte[info.getPcmBufSize()];
		ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		// decode returns the PCM bytes written in r[0] and the input bytes used in r[1]; the loop
		// stops when r[1] is not positive, and each pass drops the used bytes from the front of
		// the input.
		for (int[] r; (r = mp3.decode(in, out))[1] > 0; in = Arrays.copyOfRange(in, r[1], in.length)) {
			pcm.write(out, 0, r[0]);
		}
		short[] s = samples(pcm.toByteArray());
		// Half a second is 22050 samples; up to three extra frames of 1152 samples are allowed for
		// the decoder's padding.
		assertTrue(s.length >= 22050 && s.length <= 22050 + 3 * 1152);
		int crossings = 0;
		// 11025 samples is a quarter second, starting at sample 5000 so that the decoder's
		// start-up is skipped; 440 Hz gives 110 cycles, at two crossings per cycle.
		for (int i = 5000; i < 5000 + 11025; i++) {
			crossings += (s[i] < 0) != (s[i + 1] < 0) ? 1 : 0;
		}
		assertEquals(220, crossings, 4); // a quarter second of 440 Hz
		// A buffer of zeros holds no frame, and decode reports that with a negative count.
		assertTrue(mp3.decode(new byte[4096], out)[1] < 0);
	}

	@Test
	public void macFramesGiveBackTheSamples() throws Exception {
		// 5000 stereo frames at 8 kHz make 20000 bytes of PCM.
		byte[] pcm = sine(440, 8000, 5000, 3000, 2);
		File file = File.createTempFile("tone", ".mac");
		Files.write(file.toPath(), MacFiles.encode(pcm, 8000, 2));
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		try (FileInputStream in = new FileInputStream(file)) {
			Macdecode mac = new Macdecode();
			MacInfo info = mac.init(in);
			assertEquals(8000, info.getSmpRate());
			assertEquals(2, info.getNumChannels());
			// 8000 samples per second times 16 bits times 2 channels gives 256000.
			assertEquals(8000 * 16 * 2, info.getBsRate());
			// The file must be exactly the header followed by five whole frames, so the loop below
			// reads no partial frame.
			assertEquals(file.length(), info.getHeadSize() + 5 * info.getMacBufSize());
			byte[] frame = new byte[info.getMacBufSize()], out = new byte[info.getPcmBufSize()];
			// A short read ends the loop, so only whole frames are decoded.
			while (in.read(frame) == frame.length) {
				mac.decode(frame, out);
				got.write(out, 0, info.getPcmBufSize());
			}
		}
		file.delete();
		// Only the first pcm.length bytes are compared, since the decoded frames may hold more
		// bytes than the input.
		assertArrayEquals(pcm, Arrays.copyOf(got.toByteArray(), pcm.length));
	}
}
