/*
 * Runs one RFCOMM Bluetooth link to a single remote device. It also turns the device's framed
 * replies into listener callbacks. connect() starts a ConnectedThread, which opens the socket,
 * reports the state through setState, and then reads in a loop. Incoming chunks go through
 * isRunCmd and putBuffer, which rebuild whole frames. processReceiveData then posts each frame to
 * mHandler as a REC_* message. Outgoing requests from Geter and Sender are queued on the
 * DataHandler sender thread and end in write(). The connection state, the current ConnectedThread
 * and the listeners are shared between threads and guarded by the service's own lock.
 */
package com.example.bletohud.bleDevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.example.bletohud.bleDevice.byteBuilder.CommandBuilder;
import com.example.bletohud.bleDevice.log.L;
import com.example.bletohud.bleDevice.recevie.FirmwareInfo;
import com.example.bletohud.bleDevice.recevie.OTAInfo;
import com.example.bletohud.bleDevice.recevie.TPMS;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Sets up and manages an RFCOMM Bluetooth connection with a device. A single
 * connected thread opens the socket, reads and parses incoming data, and
 * writes outgoing data.
 */
public class BluetoothChatService {
	/**
	 * Service record UUID handed to createRfcommSocketToServiceRecord when ConnectedThread.run
	 * opens the socket.
	 */
	private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private BluetoothAdapter mAdapter;
	private ConnectedThread mConnectedThread;
	/**
	 * Written only inside setState, which holds the service lock; getState and write read it under
	 * the same lock.
	 */
	public int mState;

	public static final int STATE_DISCONNECTED = 0; // we're doing nothing
	public static final int STATE_CONNECTING = 2; // now initiating an outgoing
													// connection
	public static final int STATE_CONNECTED = 3; // now connected to a remote
													// device
	private String connectAddress = "";

	/**
	 * Replaced on every connect() call and invoked only from mHandler, so connection callbacks
	 * arrive on the thread that built this service.
	 */
	OnAbsConnectListener onAbsConnectListener;
	/**
	 * Geter's query methods overwrite this before each request, so replies of every kind go to
	 * whichever listener was set last.
	 */
	public OnAbsGetDataListener recevieDataListener;
	public final String Error="异常=======>>";
	/**
	 * The dataSender HandlerThread started here keeps its looper running until a MSG_STOP message
	 * reaches DataHandler.
	 */
	public BluetoothChatService() {
		mState = STATE_DISCONNECTED;
		mAdapter = BluetoothAdapter.getDefaultAdapter();

		HandlerThread senderThread = new HandlerThread("dataSender");
		senderThread.start();
		mdHandler = new DataHandler(senderThread.getLooper());
		commandBuilder = new CommandBuilder();
	}

	private CommandBuilder commandBuilder;
	Sender sender;
	/**
	 * Created lazily and shares mdHandler and commandBuilder with Geter; the post-connect thread
	 * in setState skips sending the time while this is still null.
	 */
	public Sender getSender() {
		if (sender == null)
			sender = new Sender(this, mdHandler, commandBuilder);
		return sender;
	}
	Geter geter;
	public Geter getGeter() {
		if (this.geter == null)
			this.geter = new Geter(this, this.mdHandler, commandBuilder);
		return geter;
	}

	static final int MSG_REQUEST = 1;
	static final int MSG_STOP = 0;
	/**
	 * Set to true when a firmware, tire-pressure or light reply is parsed; nothing in this class
	 * sets it back to false.
	 */
	public boolean isNewDevice = false;

	/**
	 * These three fields are filled in from the model and version fields of a firmware-info reply.
	 */
	public String localModel = "";
	public String localVision = "";//当前软件版本
	public String localHw="";//当前硬件版本

	/**
	 * Runs on the dataSender thread, so queued requests are written one at a time, in the order
	 * they were posted, without blocking the caller.
	 */
	class DataHandler extends Handler {

		public DataHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg == null)
				return;

			switch (msg.what) {
			case MSG_REQUEST: {
				// write() checks the state again, so a request queued before a disconnect is
				// dropped rather than written to a dead stream.
				write((byte[]) msg.obj);
			}
				break;

			case MSG_STOP:
				// Quitting the looper ends the dataSender thread, and no later MSG_REQUEST is
				// handled.
				Looper.myLooper().quit();
				break;
			}
		}
	}

	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int CONNECT_FAILED = 5;
	public static final String DEVICE_NAME = "device_name";
	public static final String DEVICE_ADDRESS = "device_address";
	public static final String TOAST = "toast";
	public static final int REC_DEVICE_INFO = 10000;
	public static final int REC_OTA = 10001;
	public static final int REC_TPMS = 10002;
	public static final int REC_HUD_LIGHT = 10003;
	public static final int REC_SPEED_RATE = 10004;
	public static final int DATA_ERROR = 10005;
	public static final int UNKNOW_DATA = 10006;// 未知命令
	/**
	 * Created with the no-argument constructor, so it binds to the Looper of the thread that
	 * constructs the service, and every listener callback below runs there rather than on
	 * ConnectedThread.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_STATE_CHANGE:
				switch (msg.arg1) {
				case STATE_CONNECTED:
					if (onAbsConnectListener != null) {
						onAbsConnectListener.onConnectSuccess(connectAddress);
					}
					break;
				case STATE_CONNECTING:
					if (onAbsConnectListener != null) {
						onAbsConnectListener.onConnectting(connectAddress);
					}
					break;
				case STATE_DISCONNECTED:
					if (onAbsConnectListener != null) {
						// covernState(mState) reads the state at the time the message is handled,
						// not the state at the time it was posted.
						onAbsConnectListener.onConnectFailed(covernState(mState));
					}
					break;
				}
				break;
			case CONNECT_FAILED:
				if (onAbsConnectListener != null) {
					onAbsConnectListener.onConnectFailed(msg.getData().getString(TOAST));
				}
				break;
			case MESSAGE_DEVICE_NAME:
				if (onAbsConnectListener != null) {
					String deviceName = msg.getData().getString(DEVICE_NAME);
					String deviceAddress = msg.getData().getString(DEVICE_ADDRESS);
					onAbsConnectListener.onConnectSuccessWithDevice(deviceName, deviceAddress);
				}
				break;
			case REC_DEVICE_INFO:
				if (recevieDataListener != null)
					recevieDataListener.onGetFirmwareInfo((FirmwareInfo) msg.obj);
				break;
			case REC_OTA:
				if (recevieDataListener != null)
					recevieDataListener.onGetOTAInfo((OTAInfo) msg.obj);
				break;
			case REC_TPMS:
				if (recevieDataListener != null)
					recevieDataListener.onGetTPMS((TPMS) msg.obj);
				break;
			case REC_HUD_LIGHT:
				if (recevieDataListener != null)
					recevieDataListener.onGetHudLight((int) msg.obj);
				break;
			case REC_SPEED_RATE:
				if (recevieDataListener != null)
					recevieDataListener.onGetSpeedRate((int) msg.obj);
				break;
			case DATA_ERROR:
				if (recevieDataListener != null)
					recevieDataListener.dataError((String) msg.obj);
				break;
			case UNKNOW_DATA:
				if (recevieDataListener != null)
					recevieDataListener.unKnowData((String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	private DataHandler mdHandler;

	// 状态有变的话，状态值进行统一setState
	private synchronized void setState(int state) {
		L.e(covernState(mState) + " ---> " + covernState(state));
		mState = state;
		if (mHandler != null) {
			if (state == STATE_DISCONNECTED) {
				Message msg = mHandler.obtainMessage(CONNECT_FAILED);
				Bundle bundle = new Bundle();
				bundle.putString(TOAST, "连接断开");
				msg.setData(bundle);
				msg.sendToTarget();
			} else {
				mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
			}
		}
		// The device-info query and the time are sent from a separate thread, so the one-second
		// sleep holds neither this lock nor ConnectedThread. The query goes straight through
		// write() and does not pass through the DataHandler queue.
		if (mState == STATE_CONNECTED) {// 连接成功，先查询设备信息，再发送时间
			new Thread() {
				public void run() {
					try {
						if (geter == null)
							return;
						write(geter.getDeviceInfoByte());
						sleep(1000);
						if (sender == null)
							return;
						sender.sendTime();
					} catch (InterruptedException e) {
						L.e(e);
					}
				};
			}.start();
		}
	}

	/**
	 * Returns a readable label for a state code; any code other than the three STATE_ constants
	 * gets the unknown-state label.
	 */
	private String covernState(int state) {
		String result = "";
		if (state == STATE_DISCONNECTED)
			result = "未连接";
		else if (state == STATE_CONNECTED)
			result = "已连接";
		else if (state == STATE_CONNECTING)
			result = "正在连接...";
		else
			result = "未知状态";
		return result;
	}

	public synchronized int getState() {
		return mState;
	}

	/**
	 * Start the ConnectedThread to initiate a connection to a remote device.
	 * 
	 * @param device
	 *            The BluetoothDevice to connect
	 */
	public synchronized boolean connect(BluetoothDevice device, OnAbsConnectListener onAbsConnectListener) {
		L.e("connect");
		// The listener is stored before the adapter check, so it replaces the earlier one even
		// when this call returns false.
		this.onAbsConnectListener = onAbsConnectListener;
		// 如果蓝牙未开启，立即返回false
		if (!mAdapter.isEnabled())
			return false;
		// The state moves to CONNECTING before the old thread is cancelled, so that thread's
		// failure path sees a new owner and leaves the state alone.
		setState(STATE_CONNECTING);

		// Closing the old socket makes that thread's blocking connect or read fail, and that
		// thread then ends without touching the state, which belongs to the new attempt.
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}

		// The field is assigned before start(), so the identity checks in run() see this thread as
		// the current one.
		mConnectedThread = new ConnectedThread(device);
		mConnectedThread.start();

		return true;
	}

	/**
	 * 发起断开蓝牙连接请求
	 */
	public synchronized void stop() {
		// stop() does not change the state itself. Closing the socket makes the thread's connect
		// or read fail, and because the field is already null, that thread then sets
		// STATE_DISCONNECTED.
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}

	public void write(byte[] out) {
		// Only write while connected; stop() clears the thread before the state changes
		ConnectedThread r;
		// The thread is taken under the lock, but the write happens outside it, so a blocking
		// stream write does not hold up connect, stop or setState.
		synchronized (this) {
			r = mConnectedThread;
			if (mState != STATE_CONNECTED || r == null)
				return;
		}
		// Perform the write unsynchronized
		r.write(out);
	}

	/**
	 * Owns the socket for one connection attempt. run() connects and then reads until an
	 * IOException occurs, cancel() closes the socket from another thread, and write() sends bytes
	 * on the caller's thread.
	 */
	private class ConnectedThread extends Thread {

		BluetoothSocket mmSocket = null;
		BluetoothDevice device;
		private InputStream mmInStream;
		private OutputStream mmOutStream;
		/**
		 * Number of bytes of an unfinished frame held at the front of buf, and the position where
		 * putBuffer appends the next chunk.
		 */
		private int start = 0;
		byte[] buf = new byte[1024];

		public ConnectedThread(BluetoothDevice device) {
			this.device = device;
		}

		@Override
		public void run() {

			// Connect and get the BluetoothSocket input and output streams
			try {
				synchronized (BluetoothChatService.this) {
					mmSocket = device.createRfcommSocketToServiceRecord(MY_UUID);
					// A stop() or connect() that came before the socket existed could not close it.
					if (mConnectedThread != this)
						mmSocket.close();
				}
				// connect() blocks outside the lock, so cancel() from connect or stop can close
				// the socket and end the attempt.
				mmSocket.connect();

				mmInStream = mmSocket.getInputStream();
				mmOutStream = mmSocket.getOutputStream();
				// connectAddress is set before setState, so the onConnectSuccess callback receives
				// this device's address.
				connectAddress = device.getAddress();
				setState(STATE_CONNECTED);

				if (mHandler != null) {
					Message msg = mHandler.obtainMessage(MESSAGE_DEVICE_NAME);
					Bundle bundle = new Bundle();
					bundle.putString(DEVICE_NAME, device.getName());
					bundle.putString(DEVICE_ADDRESS, device.getAddress());
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}

			} catch (Exception ex) {
				try {
					if (mmSocket != null) {
						mmSocket.close();
						L.e(Error+"socket成功断开");
					}
				} catch (IOException e) {
					L.e(Error+"socket无法关闭");
				}
				// A thread that a newer connect() replaced leaves the state to that one.
				synchronized (BluetoothChatService.this) {
					if (mConnectedThread == this || mConnectedThread == null)
						setState(STATE_DISCONNECTED);
				}
				return;
			}

			/*
			 * 以数据接收值为起始位，按照起始位和包长度进行解析，
			 * 然后解析事先知道的数据进行具体业务处理.
			 */

			byte[] buffer = new byte[1024];
			int bytes = 0;
			while (true) {
				try {
					bytes = mmInStream.read(buffer);
					if (bytes > 0) {
						// The bytes are copied to an array of the exact length because the next
						// read reuses buffer; only positive counts are parsed.
						byte[] newByte = new byte[bytes];
						for (int i = 0; i < bytes; i++) {
							newByte[i] = buffer[i];
						}
						isRunCmd(newByte, bytes, false);
					}
				} catch (IOException e) {
					L.e(Error+"输入流断开");
					synchronized (BluetoothChatService.this) {
						if (mConnectedThread == this || mConnectedThread == null)
							setState(STATE_DISCONNECTED);
					}
					break;
				}
			}
		}

		/**
		 * 判断是否解析数据
		 * 
		 * @param valueData
		 *            数组
		 * @param valueDataLen
		 *            数组长度
		 * @param isReset
		 *            是否是重新设置
		 */
		private boolean isRunCmd(byte[] valueData, int valueDataLen, boolean isReset) {
			// A frame is a 4-byte header, a 4-byte length, then that many bytes. Example: 30 bytes
			// with length 22 make one frame; 40 bytes with length 22 give one 30-byte frame, and
			// the remaining 10 bytes are parsed again. Input under 13 bytes, without the header,
			// or shorter than its length goes to putBuffer. isReset is true when called from
			// putBuffer, and then those bytes are not buffered again, so the two methods cannot
			// call each other endlessly; what follows a whole frame is new and may be buffered.
			boolean flag = false;
			if (valueDataLen > 12) {
				if (((valueData[0] & 0XFF) == 0xA5) && ((valueData[1] & 0XFF) == 0x5A)
						&& ((valueData[2] & 0XFF) == 0x37)
						&& ((valueData[3] & 0XFF) == 0xC3)) {
					byte[] bytes = new byte[4];
					bytes[0] = valueData[4];
					bytes[1] = valueData[5];
					bytes[2] = valueData[6];
					bytes[3] = valueData[7];
					int dataLength = ToolUtil.byteArrayToInt(bytes);
					// A negative length drops this input and clears whatever putBuffer was
					// holding.
					if (dataLength < 0) {
						start = 0;
						return flag;
					}
					if ((valueDataLen - 8) == dataLength) {
						// When called from putBuffer, the buffered bytes have now formed a whole
						// frame, so the buffer is emptied.
						if (isReset)
							start = 0;
						processReceiveData(valueData);
					} else {
						if ((valueDataLen - 8) > dataLength) {
							byte[] sBytes = new byte[dataLength + 8];
							for (int i = 0; i < sBytes.length; i++) {
								sBytes[i] = valueData[i];
							}
							processReceiveData(sBytes);
							start = 0;
							byte[] newBytes = new byte[valueDataLen - sBytes.length];
							for (int i = sBytes.length; i < valueDataLen; i++) {
								newBytes[i - sBytes.length] = valueData[i];
							}
							isRunCmd(newBytes, newBytes.length, false);
						} else {
							// Example: a 20-byte chunk with length 22 is stored at buf[0..19] and
							// start becomes 20. A following 10-byte chunk without the header is
							// appended at 20..29, and the 30 bytes are parsed again and match the
							// length exactly.
							if (!isReset) {
								start = 0;
								putBuffer(valueData);
								// start was reset to 0 before the call, so a new partial frame
								// throws away any earlier buffered bytes, and start equals the
								// value putBuffer already set.
								start = valueData.length;
							}
						}
					}
				} else {
					// Input without the header is treated as the continuation of a buffered frame
					// and is appended to it.
					if (!isReset)
						putBuffer(valueData);
				}
			} else {
				if (!isReset)
					putBuffer(valueData);
			}

			// flag is never changed, so every path returns false.
			return flag;
		}

		/**
		 * 因为接收到的数据有误差，有可能数据包被分成两段传输，所以这里把上次的数据相加进行解析
		 */
		private void putBuffer(byte[] bytes) {
			// Example: with start at 1000, a 30-byte chunk would need 1030 bytes, so start goes
			// back to 0 and the chunk overwrites the earlier partial frame.
			if (start < 0 || bytes.length + start > buf.length) {
				start = 0;
			}
			// A single chunk larger than buf is dropped, and start is left at 0.
			if (bytes.length > buf.length) {
				return;
			}
			for (int i = start; i < (bytes.length + start); i++) {
				buf[i] = bytes[i - start];
			}
			start = bytes.length + start;
			byte[] newBytes = new byte[start];
			for (int i = 0; i < newBytes.length; i++) {
				newBytes[i] = buf[i];
			}
			// The whole buffer is parsed again from index 0 with isReset set to true, so isRunCmd
			// does not buffer these bytes a second time.
			isRunCmd(newBytes, newBytes.length, true);
		}

		/**
		 * 处理蓝牙返回的数据信息,接收数据同一放在这里处理。 《《规定》》 蓝牙返回的数据格式如下：
		 * <Table style="sMa">： <Tr><Td>帧头</Td><Td>数据长度</Td><Td>数据区</Td></Tr>
		 * <Tr><Td>4字节</Td><Td>4字节</Td><Td>N字节</Td></Tr> </Table>
		 */
		private void processReceiveData(byte[] valueData) {
			// The handler is chosen by the byte at index 12, so any shorter frame is only logged.
			if (valueData.length < 13) {
				L.e("数据异常" + AesUtil.parseByte2HexStr(valueData));
				return;
			}
			if ((valueData[12] & 0xff) == 0x0E) {
				// Hud固件信息
				try {
					isNewDevice = true;
					// The payload runs from index 13 up to 8 bytes before the end. A frame under
					// 21 bytes gives a negative array size, which the catch below reports as
					// DATA_ERROR.
					byte[] data = new byte[valueData.length - 13 - 8];
					// 去掉头的数据
					for (int i = 13; i < valueData.length - 8; i++) {
						data[i - 13] = valueData[i];
					}
					String text = new String(data);
					// Items are separated by commas, and each item takes the text after its first
					// colon; for example "M:X1,B:2,H:3" gives model "X1", base hardware "2" and
					// version "3".
					String[] items = text.split(",");
					// Hud 型号
					String modelNo = items[0].split(":")[1];
					// Hud 硬件版本
					String baseHwVersion = items[1].split(":")[1];
					// Hud 版本
					String hwVersion = items[2].split(":")[1];
					// Hud 固件版本
					String firmwareVersion = items[1].split(":")[1];
					// Hud 内部版本, 默认为""
					String versionName = "";
					FirmwareInfo firmwareInfo = new FirmwareInfo(modelNo, baseHwVersion, hwVersion, firmwareVersion, versionName);
					BluetoothChatService.this.localModel = modelNo;
					BluetoothChatService.this.localVision = hwVersion;
					BluetoothChatService.this.localHw=baseHwVersion;
					Message msg = mHandler.obtainMessage(REC_DEVICE_INFO);
					msg.obj = firmwareInfo;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					L.e(e);
					// Any parse failure, such as too few items or an item without a colon, is
					// reported as DATA_ERROR with the frame as hex.
					Message msg = mHandler.obtainMessage(DATA_ERROR);
					msg.obj = AesUtil.parseByte2HexStr(valueData);
					msg.sendToTarget();
				}

			} else if ((valueData[12] & 0xff) == 0xF0) {
				// ota信息
				try {
					boolean isSuccess = true;
					// A zero byte at index 15 means success. A frame of 13 to 15 bytes throws here
					// and becomes DATA_ERROR.
					if (valueData[15] == 0) {
						isSuccess = true;
					} else {
						isSuccess = false;
					}
					Message msg = mHandler.obtainMessage(REC_OTA);
					msg.obj = new OTAInfo(isSuccess);
					msg.sendToTarget();
				} catch (Exception e) {
					L.e(e);
					Message msg = mHandler.obtainMessage(DATA_ERROR);
					msg.obj = AesUtil.parseByte2HexStr(valueData);
					msg.sendToTarget();
				}

			} else if ((valueData[12] & 0xFF) == 13) {
				// 胎压
				try {
					L.e("胎压查询返回=" + AesUtil.parseByte2HexStr(valueData));
					isNewDevice = true;
					// The payload layout is position at 0, ID at 1..4, pressure at 5..6,
					// temperature at 7 and battery at 8. Fewer than 9 payload bytes make arraycopy
					// throw, which leads to DATA_ERROR.
					byte[] data = new byte[valueData.length - 13 - 8];
					// 去掉头的数据
					for (int i = 13; i < valueData.length - 8; i++) {
						data[i - 13] = valueData[i];
					}
					byte[] pos = new byte[1];
					byte[] id = new byte[4]; // ID
					byte[] kpa = new byte[4]; // KPA
					byte[] temp = new byte[1]; // ℃
					byte[] vbat = new byte[1]; // V
					System.arraycopy(data, 0, pos, 0, 1);
					System.arraycopy(data, 1, id, 0, 4);
					// The two pressure bytes go into the last two slots of a zeroed 4-byte array
					// before byteArrayToInt, so the two upper bytes stay 0.
					System.arraycopy(data, 5, kpa, 2, 2);
					System.arraycopy(data, 7, temp, 0, 1);
					System.arraycopy(data, 8, vbat, 0, 1);
					TPMS tpms = new TPMS();
					tpms.setPOS(pos[0]);
					tpms.setID(ToolUtil.byteArrayToInt(id));
					tpms.setKPA(ToolUtil.byteArrayToInt(kpa));
					tpms.setTEMP(temp[0]);
					tpms.setVBAT(vbat[0]);

					Message msg = mHandler.obtainMessage(REC_TPMS);
					msg.obj = tpms;
					msg.sendToTarget();
				} catch (Exception e) {
					L.e(e);
					Message msg = mHandler.obtainMessage(DATA_ERROR);
					msg.obj = AesUtil.parseByte2HexStr(valueData);
					msg.sendToTarget();
				}
			} else if ((valueData[12] & 0xFF) == 0x51) {
				// HUD 灯光等级
				try {
					L.e("查询HUD亮度返回=" + AesUtil.parseByte2HexStr(valueData));
					isNewDevice = true;
					// Java bytes are signed, so a value above 0x7F arrives negative; for example
					// 0xC8 is delivered as -56.
					byte hudLight = valueData[13];// 1字节HUD亮度

					Message msg = mHandler.obtainMessage(REC_HUD_LIGHT);
					msg.obj = (int) hudLight;
					msg.sendToTarget();
				} catch (Exception e) {
					L.e(e);
					Message msg = mHandler.obtainMessage(DATA_ERROR);
					msg.obj = AesUtil.parseByte2HexStr(valueData);
					msg.sendToTarget();
				}
			} else if ((valueData[12] & 0xFF) == 0x50) {
				// 速度调整比例
				try {
					L.e("查询速度调整比例返回=" + AesUtil.parseByte2HexStr(valueData));
					byte speedRate = valueData[13];

					Message msg = mHandler.obtainMessage(REC_SPEED_RATE);
					msg.obj = (int) speedRate;
					msg.sendToTarget();
				} catch (Exception e) {
					L.e(e);
					Message msg = mHandler.obtainMessage(DATA_ERROR);
					msg.obj = AesUtil.parseByte2HexStr(valueData);
					msg.sendToTarget();
				}
			} else if ((valueData[12] & 0xFF) == 0x0B) {
				// 0x0B 不作处理
			} else {
				// 未知命令
				Message msg = mHandler.obtainMessage(UNKNOW_DATA);
				if (valueData == null) {
					msg.obj = "";
				} else {
					msg.obj = AesUtil.parseByte2HexStr(valueData);
				}
				msg.sendToTarget();
			}
		}

		/**
		 * An IOException is only logged; the caller is not told and the connection state does not
		 * change.
		 */
		public void write(byte[] buffer) {
			try {
				mmOutStream.write(buffer);
			} catch (IOException e) {
				L.e(Error+"输出流断开");
			}
		}

		/**
		 * Called from connect or stop on another thread; closing the socket makes this thread's
		 * blocking connect or read throw, which ends run().
		 */
		public void cancel() {
			L.e("开始断开socket...");
			try {
				if (mmSocket != null)
					mmSocket.close();
			} catch (IOException e) {
				L.e(Error+"ConnectedThread cancel() 关闭socket异常");
			}
		}
	}

}
