package com.elvalio.itelmobiledialer.media;

/**
 * Measures the link from the RTP packets received. Each second of arrival time scores the share of
 * its packets that arrived, in percent (a gap in the sequence numbers counts as lost packets; late
 * or repeated packets are ignored); the score is the sum over the seconds since the last reset.
 */
public final class CallQualityMeter {
	private static int total;
	private static long second = -1;
	private static int received;
	private static int lost;
	private static int lastSequence = -1;

	private CallQualityMeter() {
	}

	/** A packet with this 16-bit sequence number arrived at this time (ms). */
	public static synchronized void onPacketReceived(final int sequenceNumber, final long arrivalTimeMs) {
		final int sequence = sequenceNumber & 0xFFFF;
		int gap = 0;
		if (lastSequence >= 0) {
			final int step = (sequence - lastSequence) & 0xFFFF;
			if (step == 0 || step >= 0x8000) {
				return;
			}
			gap = step - 1;
		}
		lastSequence = sequence;
		final long packetSecond = arrivalTimeMs / 1000;
		if (packetSecond != second) {
			total += secondScore();
			second = packetSecond;
			received = 0;
			lost = 0;
		}
		received++;
		lost += gap;
	}

	private static int secondScore() {
		return received == 0 ? 0 : received * 100 / (received + lost);
	}

	public static synchronized int getQualityScore() {
		return total + secondScore();
	}

	/** Starts a new period. */
	public static synchronized void reset() {
		lastSequence = -1;
		total = 0;
		received = 0;
		lost = 0;
		second = -1;
	}
}
