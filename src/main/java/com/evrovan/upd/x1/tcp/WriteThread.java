/*
 * Drains a shared queue of DataWrapper packets and writes each one, framed by
 * DataWrapper.createPacket, through TCPSocket on its own thread. While the socket is down it parks
 * on lock until notifyConnect is called. After a failed write it waits up to five seconds. quit
 * stops it with an interrupt.
 */
package com.evrovan.upd.x1.tcp;

import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.tcp.bean.DataWrapper;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public class WriteThread extends Thread {

	private final LinkedBlockingQueue<DataWrapper> mBytes;
	private TCPSocket mSocket;
	private WriteCallback mWriteCallback;
	/**
	 * Checked only when an interrupt arrives, to tell a quit from a stray interrupt.
	 */
	private boolean mQuit = false;
	
	/**
	 * Waited on while disconnected or after a failed write; notifyConnect wakes it.
	 */
	private Object lock = new Object();
	
	public WriteThread(TCPSocket socket,LinkedBlockingQueue<DataWrapper> bytes,WriteCallback callback) {
		mBytes = bytes;
		mSocket = socket;
		mWriteCallback = callback;
		setName("WriteThread");
	}

	@Override
	public void run() {

		while (true) {
			DataWrapper buf = null;
			try {
				buf = mBytes.take();
			} catch (InterruptedException e1) {
				if (mQuit) {
					return;
				}
				continue;
			}

			// The packet goes back on the tail of the queue, behind any packets added since, and
			// the loop takes again after waking.
			if (!mSocket.isConnected()) {
				try {
					synchronized (lock) {
						mBytes.add(buf);
						buf = null;
						// Rechecked inside the lock: notifyConnect needs the same lock, so a
						// connect signalled before this point is seen here instead of being missed
						// by wait.
						if (!mSocket.isConnected()) {
							lock.wait();
						}
					}
				} catch (InterruptedException e) {
					if (mQuit) {
						return;
					}
				}
			}

			if (buf != null) {
				try {
                    int bufLength = buf.bytes == null ? 0 : buf.bytes.length;
                    mSocket.write(DataWrapper.createPacket(buf));
                    Logu.i("Tcp Write成功，" + "type: " + buf.type + " length: " + bufLength + " msg : " +(buf.bytes != null ? new String(buf.bytes) : ""));

					mWriteCallback.postSuccess(buf);
				} catch (IOException e1) {
					e1.printStackTrace();
					// The failed packet is not requeued; the callback decides what to do with it.
					mWriteCallback.postIOError(buf, e1);
					try {
						synchronized (lock) {
							// Backs off up to 5 s before the next packet, or less if notifyConnect
							// fires.
							lock.wait(5 * 1000);
						}						
					} catch (InterruptedException e2) {
						if (mQuit) {
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					mWriteCallback.postError(buf, e);
					try {
							synchronized (lock) {
								lock.wait(5 * 1000);
							}						
					} catch (InterruptedException e2) {
							if (mQuit) {
								return;
							}
					}
				}
			}

		}
	}
	
	/**
	 * The interrupt wakes take or wait, and run returns because mQuit is already set.
	 */
	public void quit() {
		mQuit = true;
		interrupt();
	}
	
	/**
	 * Call after the socket connects, so a thread parked on lock goes back to the queue.
	 */
	public void notifyConnect() {
		synchronized (lock) {
			lock.notifyAll();
		}
	}
	
}
