/*
 * Builds query packets for the remote device and queues them on the service's DataHandler, which
 * writes them on its sender thread. Each query method first requires STATE_CONNECTED and then
 * installs its listener as the service's single reply listener. A true return only means the
 * packet was queued. The reply arrives later through the service's parsing and mHandler, and a
 * disconnect in the meantime drops the packet in write().
 */
package com.example.bletohud.bleDevice;

import android.os.Message;

import com.example.bletohud.bleDevice.byteBuilder.CommandBuilder;
import com.example.bletohud.bleDevice.log.L;

import java.io.UnsupportedEncodingException;

/**
 * 功能: 负责获取相关数据的操作工具类.
 */
public class Geter {

	private final static String TAG = BluetoothChatService.class.getSimpleName();

	
	BluetoothChatService mChatService;
	BluetoothChatService.DataHandler dataHandler;
	CommandBuilder dataBuilder;

	public Geter(BluetoothChatService chatService, BluetoothChatService.DataHandler dataHandler, CommandBuilder dataBuilder) {
		this.mChatService = chatService;
		this.dataHandler = dataHandler;
		this.dataBuilder = dataBuilder;
	}

	/**
	 * 获取Hud 型号，版本，序号
	 */
	public boolean getHUDInfo(OnAbsGetDataListener onGetDataListener) {
		boolean canSend = true;
		// Checked again in the service's write(), so a disconnect after this check still drops the
		// packet without an error.
		if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
			return false;
		}
		try {
			byte[] buffer = getDeviceInfoByte();
			if (buffer == null) {
				canSend = false;
				return canSend;
			}
			// This replaces any listener installed by an earlier query, so an earlier caller's
			// pending reply goes to this listener instead.
			mChatService.recevieDataListener = onGetDataListener;
			// Posting to DataHandler means the caller's thread does no socket I/O, and packets are
			// sent in the order they were queued.
			final Message msg = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
			msg.obj = buffer;
			msg.sendToTarget();
		} catch (Exception e) {
			// Any exception while building or queuing turns into false, whereas the other query
			// methods catch only UnsupportedEncodingException.
			canSend = false;
			e.printStackTrace();
		}
		return canSend;
	}

	/**
	 * 查询HUD亮度
	 * 
	 * @param onGetDataListener
	 */
	public boolean getLightLevel(OnAbsGetDataListener onGetDataListener) {
		if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
			return false;
		}
		try {
			byte[] buffer = dataBuilder.buildQuery81();
			if (buffer == null) {
				return false;
			}
			mChatService.recevieDataListener = onGetDataListener;
			final Message msg = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
			msg.obj = buffer;
			msg.sendToTarget();
		} catch (UnsupportedEncodingException e) {
			L.e(e);
			return false;
		}
		return true;
	}

	/**
	 * 获取速度调整比例
	 * 
	 * @param onGetDataListener
	 */
	public boolean getSpeedRate(OnAbsGetDataListener onGetDataListener) {
		if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
			return false;
		}
		try {
			byte[] buffer = dataBuilder.buildQuery16();
			if (buffer == null) {
				return false;
			}
			mChatService.recevieDataListener = onGetDataListener;
			final Message msg = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
			msg.obj = buffer;
			msg.sendToTarget();
		} catch (UnsupportedEncodingException e) {
			L.e(e);
			return false;
		}
		return true;
	}

	/**
	 * 胎压查询
	 * 
	 * @param onGetDataListener
	 */
	public boolean getTPMSInfo(int wheel, OnAbsGetDataListener onGetDataListener) {
		if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
			return false;
		}
		try {
			byte[] buffer = dataBuilder.buildModePacket(wheel);
			if (buffer == null) {
				return false;
			}
			mChatService.recevieDataListener = onGetDataListener;
			final Message msg = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
			msg.obj = buffer;
			msg.sendToTarget();
		} catch (UnsupportedEncodingException e) {
			L.e(e);
			return false;
		}
		return true;
	}

	/**
	 * 查询OBD的Fin
	 * 
	 * @param value
	 */
	public boolean getOBDInfo(String value, OnAbsGetDataListener onGetDataListener) {
		boolean canSend = true;
		if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
			return false;
		}
		try {
			byte[] buffer = dataBuilder.buildTextPacket(value);
			if (buffer == null) {
				return false;
			}
			mChatService.recevieDataListener = onGetDataListener;
			final Message msg = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
			msg.obj = buffer;
			msg.sendToTarget();
		} catch (Exception e) {
			canSend = false;
			e.printStackTrace();
		}
		return canSend;
	}

	/**
	 * Builds the two bytes 0x0E, 0x00; 0x0E is the same value processReceiveData uses to pick the
	 * firmware-info reply. The service's post-connect thread also writes this packet directly.
	 */
	public byte[] getDeviceInfoByte() {
		byte[] buffer = new byte[2];
		for (int i = 0; i < buffer.length; i++) {
			if (i == 0) {
				buffer[i] = (byte) 0x0E;
			} else if (i == 1) {
				buffer[i] = 0;
			}
		}
		// ToolUtil.getWriteData turns the two command bytes into the packet that is actually
		// written.
		return ToolUtil.getWriteData(buffer);
	}
}
