/*
 * Carries one call's audio over a single UDP socket bound to a port the system picks. start
 * launches two threads: one records, encodes and paces packets, and the other decodes and plays
 * what arrives. Both loops read the volatile mute flags and gain levels on every frame. stop
 * clears running and closes the socket, which ends a blocked receive or a later send with an
 * IOException, and each thread then releases its audio object.
 */
package com.elvalio.itelmobiledialer.signalling;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.elvalio.itelmobiledialer.media.CallQualityMeter;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Random;

/**
 * A call's audio: RTP with PCMU (G.711 mu-law) in 20 ms frames of 160 samples, from AudioRecord to the
 * remote address, and what arrives back to AudioTrack. One socket sends and receives.
 */
public final class RtpStream {

	private static final int SAMPLES = 160;
	private static final int RATE = 8000;

	private final DatagramSocket socket;
	private volatile boolean running;
	/** The microphone is muted: no audio is sent. */
	volatile boolean muted;
	/** The incoming audio is muted. */
	volatile boolean soundOff;
	/** The call screen's gain levels (1 to 5, 1 as recorded or received): the factors of the sent and the played samples. */
	private volatile int inLevel = 1;
	private volatile int outLevel = 1;

	RtpStream(final InetAddress localAddress) throws IOException {
		socket = new DatagramSocket(0, localAddress);
	}

	int port() {
		return socket.getLocalPort();
	}

	void start(final InetSocketAddress remote) {
		running = true;
		CallQualityMeter.reset();
		new Thread(() -> send(remote), "rtp-send").start();
		new Thread(this::receive, "rtp-receive").start();
	}

	void setLevel(final boolean in, final int level) {
		if (in) {
			inLevel = level;
		} else {
			outLevel = level;
		}
	}

	void stop() {
		running = false;
		socket.close();
	}

	private void send(final InetSocketAddress remote) {
		final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
				Math.max(SAMPLES * 2 * 4, AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT)));
		record.startRecording();
		final short[] samples = new short[SAMPLES];
		// The packet holds twelve header bytes plus one mu-law byte per sample. The 0x80 marks RTP
		// version 2 with no padding, extension or CSRC, and byte 1 stays 0, which is payload type
		// 0 with no marker.
		final byte[] packet = new byte[12 + SAMPLES];
		final int ssrc = new Random().nextInt();
		int sequence = new Random().nextInt(0x10000);
		long timestamp = 0;
		long next = System.nanoTime();
		packet[0] = (byte) 0x80;
		putInt(packet, 8, ssrc);
		try {
			while (running) {
				record.read(samples, 0, SAMPLES);
				// Muted frames are still read and counted, so the sequence and timestamp jump
				// across the silence as if packets were lost.
				if (!muted) {
					packet[2] = (byte) (sequence >> 8);
					packet[3] = (byte) sequence;
					putInt(packet, 4, (int) timestamp);
					for (int i = 0; i < SAMPLES; i++) {
						packet[12 + i] = linearToUlaw(samples[i] * inLevel);
					}
					socket.send(new DatagramPacket(packet, packet.length, remote));
				}
				sequence = (sequence + 1) & 0xffff;
				timestamp += SAMPLES;
				// Each deadline is exactly 20 ms after the previous one, so a late frame shortens
				// the next sleep instead of adding drift.
				next += 20000000L;
				final long wait = (next - System.nanoTime()) / 1000000L;
				if (wait > 0) {
					Thread.sleep(wait);
				}
			}
		} catch (IOException | InterruptedException e) {
			// the socket closed: the call ended
		} finally {
			record.stop();
			record.release();
		}
	}

	private void receive() {
		final AudioTrack track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(SAMPLES * 2 * 4, AudioTrack.getMinBufferSize(RATE,
						AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)), AudioTrack.MODE_STREAM);
		track.play();
		final byte[] buffer = new byte[1500];
		final byte[] pcm = new byte[2 * 1500];
		try {
			while (running) {
				final DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				final int length = packet.getLength() - 12;
				// Drops datagrams shorter than a header, those not of version 2, and those with a
				// payload type other than 0.
				if (length < 0 || (buffer[0] & 0xc0) != 0x80 || (buffer[1] & 0x7f) != 0) {
					continue;
				}
				CallQualityMeter.onPacketReceived(((buffer[2] & 0xff) << 8) | (buffer[3] & 0xff),
						System.currentTimeMillis());
				if (!soundOff) {
					for (int i = 0; i < length; i++) {
						// Gain can push a sample past 16 bits, so it is clamped before being
						// written low byte first.
						final int sample = Math.max(-32768, Math.min(32767, ulawToLinear(buffer[12 + i]) * outLevel));
						pcm[2 * i] = (byte) sample;
						pcm[2 * i + 1] = (byte) (sample >> 8);
					}
					track.write(pcm, 0, 2 * length);
				}
			}
		} catch (IOException e) {
			// the socket closed: the call ended
		} finally {
			track.stop();
			track.release();
		}
	}

	private static void putInt(final byte[] b, final int at, final int v) {
		b[at] = (byte) (v >> 24);
		b[at + 1] = (byte) (v >> 16);
		b[at + 2] = (byte) (v >> 8);
		b[at + 3] = (byte) v;
	}

	private static byte linearToUlaw(final int pcm) {
		int sample = pcm;
		final int sign = sample < 0 ? 0x80 : 0;
		if (sample < 0) {
			sample = -sample;
		}
		// Clamping keeps the biased value below 0x8000, so the exponent loop looks no higher than
		// bit 14. For example, 1000 becomes 1132, whose highest bit is 0x400; that gives exponent
		// 3, mantissa (1132>>6)&15 = 1, and the byte ~0x31 = 0xCE.
		sample = Math.min(sample, 32635) + 0x84;
		int exponent = 7;
		for (int mask = 0x4000; (sample & mask) == 0 && exponent > 0; mask >>= 1) {
			exponent--;
		}
		final int mantissa = (sample >> (exponent + 3)) & 0x0f;
		return (byte) ~(sign | (exponent << 4) | mantissa);
	}

	private static short ulawToLinear(final byte ulaw) {
		final int u = ~ulaw & 0xff;
		// Rebuilds the biased magnitude from the mantissa and exponent. For 0xCE, u is 0x31 and t
		// = (8+132)<<3 = 1120, so the result is 1120-132 = 988.
		final int t = (((u & 0x0f) << 3) + 0x84) << ((u & 0x70) >> 4);
		return (short) ((u & 0x80) != 0 ? 0x84 - t : t - 0x84);
	}
}
