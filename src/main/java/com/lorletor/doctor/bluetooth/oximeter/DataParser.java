/*
 * Turns a byte stream into protocol frames on its own thread. feed() queues each byte as an
 * unsigned int in a 256-slot queue and blocks while the queue is full. start() runs one ReaderTask
 * that takes bytes, assembles frames and calls onFrame on that thread. stop() ends that thread.
 */
package com.lorletor.doctor.bluetooth.oximeter;

import java.util.concurrent.LinkedBlockingQueue;

public class DataParser {

	private LinkedBlockingQueue<Integer> queue;
	private volatile boolean running = true;
	private FrameListener listener;
	private Protocol protocol;
	private int frameLength = 18;
	private ReaderTask parserThread;
	private Thread thread;
	public String TAG = getClass().getSimpleName();

	public DataParser(Protocol protocol, FrameListener listener) {
		queue = new LinkedBlockingQueue<Integer>(256);
		this.protocol = protocol;
		this.listener = listener;
	}

	private int toUnsigned(byte b) {
		return (b & 0xFF);
	}

	/**
	 * Blocks until a byte arrives. Once stop has interrupted the thread it returns 0 at once, so
	 * the frame being read ends and the thread stops.
	 */
	private int takeByte() {
		int data = 0;
		try {
			data = queue.take();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return data;
	}

	class ReaderTask implements Runnable {

		int value;
		int[] frame;

		@Override
		public void run() {
			while (running) {
				switch (protocol) {
				case BCI:
					value = takeByte();
					frame = new int[5];
					// A byte with its top bit set starts a 5-int frame. A later byte with the top
					// bit set is consumed and its slot left 0, and bytes before a start byte are
					// dropped.
					if ((value & 0x80) > 0) {
						// 第一个数据必取，且是状态数据
						frame[0] = value;
						for (int i = 1; i < frame.length; i++) {
							value = takeByte();
							// 其余字节数据，首位必不为1
							if ((value & 0x80) == 0) {
								frame[i] = value;
							}
						}
						if (running)
							listener.onFrame(frame);
					}
					break;
				case BERRY:
					value = takeByte();
					// A 0x55 followed by anything but 0xAA drops both bytes; otherwise 16 more
					// bytes complete the 18-int frame.
					if (value == 0x55) {
						value = takeByte();
						if (value == 0xAA) {
							frame = new int[frameLength];
							frame[0] = 0x55;
							frame[1] = 0xAA;
							for (int i = 2; i < frameLength; i++) {
								frame[i] = takeByte();
							}
							if (running)
								listener.onFrame(frame);
						}
					}
					break;
				}
			}
		}

	}

	public void start() {
		// Only the first call starts a thread; stop does not clear parserThread, so later calls
		// return.
		if (parserThread != null) {
			return;
		}
		parserThread = new ReaderTask();
		thread = new Thread(parserThread);
		thread.start();
	}

	/** Ends the reader thread. */
	public void stop() {
		running = false;
		if (thread != null) {
			thread.interrupt();
		}
	}

	public void feed(byte[] data) {
		for (byte b : data) {
			try {
				queue.put(toUnsigned(b));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public enum Protocol {
		BCI, BERRY
	}

	public interface FrameListener {
		void onFrame(int[] frame);
	}

}
