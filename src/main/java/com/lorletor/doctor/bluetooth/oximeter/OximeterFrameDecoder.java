/*
 * Decodes 5-int oximeter frames into SpO2, pulse rate and sensor status, keeping the last values
 * in state. onValuesChanged fires only when one of them differs from state, which starts at all
 * zeros. onWaveform gets frame[1] on every frame.
 */
package com.lorletor.doctor.bluetooth.oximeter;

public class OximeterFrameDecoder {

	private Listener listener;
	private Measurement state;

	public OximeterFrameDecoder(Listener listener) {
		this.listener = listener;
		state = new Measurement();
	}

	public Measurement getState() {
		return state;
	}

	public void decodeFrame(int[] frame) {
		int spo2 = frame[4];
		// Bit 6 of frame[2] becomes bit 7 of the pulse: frame[3] of 16 with frame[2] of 0x40 gives
		// 144.
		int pulseRate = frame[3] | (frame[2] & 0x40) << 1;
		int sensorStatus = frame[0] & 0x0F;

		if (spo2 != state.spo2 || pulseRate != state.pulseRate
				|| sensorStatus != state.sensorStatus) {
			state.update(spo2, pulseRate, sensorStatus);
			listener.onValuesChanged();
		}

		listener.onWaveform(frame[1]);
	}

	public class Measurement {
		private int spo2;
		private int pulseRate;
		private int sensorStatus;

		private void update(int spo2, int pulseRate, int sensorStatus) {
			this.spo2 = spo2;
			this.pulseRate = pulseRate;
			this.sensorStatus = sensorStatus;
		}

		public int getSpo2() {
			return spo2;
		}

		public int getPulseRate() {
			return pulseRate;
		}

		public int getSensorStatus() {
			return sensorStatus;
		}
	}

	public interface Listener {
		void onWaveform(int value);

		void onValuesChanged();
	}
}
