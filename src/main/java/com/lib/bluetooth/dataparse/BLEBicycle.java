/*
 * Speaks a bicycle console's frame protocol through the BLE service binder, building command
 * frames and parsing every frame received. processReadData checks framing and checksum, pops
 * answered commands from the caller's pending list, stores device facts in BLEUtility's static
 * fields and broadcasts Intents for the UI. Status and sport-data frames are cut down to their
 * payload and passed to handleData, which with setText1 keeps the latest workout values in fields
 * and reports them through the service's lNewData callbacks, so stop and end reports reuse values
 * from earlier frames.
 */
package com.lib.bluetooth.dataparse;

import android.content.Context;
import android.content.Intent;

import com.example.lib_hdb.R;
import com.lib.bluetooth.bean.BuleToothDataModel;
import com.lib.bluetooth.service.BaseBleService;
import com.lib.bluetooth.state.BicycleState;
import com.lib.bluetooth.utils.BLEUtility;
import com.lib.bluetooth.utils.BlueToothSendData;

import java.util.Calendar;
import java.util.List;

public class BLEBicycle extends BlueToothPresenter {
	private BaseBleService.MyBinder binder;
	private BicycleState mBicycleState = new BicycleState();
	private BaseBleService mBaseBleService;
	private Context context;

	/**
	 * Latest workout values; each frame updates only some of them and the rest keep their last
	 * value.
	 */
	int speed;
	int incline;
	int time;
	int diatiance;
	int calroies;
	int steps;
	int heart;
	int param;
	int frequency;
	int watt;

	public BLEBicycle(BaseBleService.MyBinder binder, Context context) {
		this.binder = binder;
		this.context = context;
		// The context must be the BaseBleService itself; any other Context fails this cast.
		mBaseBleService = (BaseBleService) context;
	}

	@Override
	public void writeUserInfo(String uid, String age, String h, String w,
			String sex) {
		// uid is written as a little-endian int in bytes 2-5, so "1" gives 01 00 00 00. Age is
		// truncated, so "30.7" gives 30, and so are h and w.
		byte[] data = new byte[10];
		data[0] = mBicycleState.SYS_CONTROL;
		data[1] = mBicycleState.CONTROL_USER;
		data[2] = (byte) (Integer.valueOf(uid) & 0x000000ff);
		data[3] = (byte) ((Integer.valueOf(uid) & 0x0000ff00) >> 8);
		data[4] = (byte) ((Integer.valueOf(uid) & 0x00ff0000) >> 16);
		data[5] = (byte) ((Integer.valueOf(uid) & 0xff000000) >> 24);
		// Byte 7 stays 0. Age must come out between -128 and 127 or Byte.valueOf throws, while h
		// and w keep only their low 8 bits, so 180 is sent as 0xB4.
		data[6] = Byte.valueOf(Float.valueOf(age).intValue() + "");
		data[8] = (byte) Float.valueOf(h).intValue();
		data[9] = (byte) Float.valueOf(w).intValue();

		binder.sendData(data);
	}

	@Override
	public byte[] getStatus() {
		byte[] data = { mBicycleState.SYS_STATUS };

		return data;
	}

	@Override
	public void getDeviceInfo() {

		Calendar cal = Calendar.getInstance();
		// The clock goes with the model query as year minus 2000 and a 1-based month, since
		// Calendar.MONTH counts from 0; the incline query follows as a second frame.
		int y = cal.get(Calendar.YEAR) - 2000;
		int m = cal.get(Calendar.MONTH) + 1;
		int d = cal.get(Calendar.DAY_OF_MONTH);
		int h = cal.get(Calendar.HOUR_OF_DAY);
		int mi = cal.get(Calendar.MINUTE);
		int s = cal.get(Calendar.SECOND);

		byte[] info = { mBicycleState.SYS_INFO, mBicycleState.INFO_MODEL,
				(byte) y, (byte) m, (byte) d, (byte) h, (byte) mi, (byte) s };
		binder.sendData(info);
		byte[] info2 = { mBicycleState.SYS_INFO, mBicycleState.INFO_INCLINE };
		binder.sendData(info2);
	}

	@Override
	public void processReadData(byte[] data, int length,
			List<BuleToothDataModel> recSends) {
		/**
		 * 帧格式: 0x02 开头, 0x03 结尾, 倒数第二字节为中间字节的异或校验, 校验通过后再解析内容
		 */
		// 判断起始位和结束位
		if (data == null || length < 4 || length > data.length) {
			return;
		}
		if (data[0] != 0x02 || data[length - 1] != 0x03) {
			return;
		}
		// Checksum is the XOR of the bytes between the start byte and the checksum: frame 02 41 03
		// 42 03 (length 5) XORs 0x41 and 0x03 to 0x42, which matches byte 3.
		int rx = 0;
		for (int i = 1; i < length - 2; i++) {
			rx ^= data[i];
		}
		if (rx != data[length - 2]) {
			return;
		}
		// 获取第一个发送指令 //解析收到的信息 获取相应的信息
		if (recSends.size() > 0) {
			// Status frames never count as replies. Any other frame removes the oldest pending
			// command when its command byte equals that command's first byte, or when that command
			// has already been sent 3 times.
			if (data[1] != mBicycleState.SYS_STATUS) {
				BuleToothDataModel buleToothDataModel = recSends.get(0);
				if (data[1] == buleToothDataModel.getData()[0]
						|| buleToothDataModel.getSendCount() == 3) {
					// 接收指令的返回与发送指令对应
					recSends.remove(0);
				}
			}
		}
		if (data[1] == mBicycleState.SYS_INFO) {// 解析设备信息
			if (data[2] == mBicycleState.INFO_INCLINE) {// 获取电机信息
				// Defaults are set first so a short frame still leaves known limits: speed 8,
				// MAX_ZULI and MAX_INCLINE 0. Nonzero bytes 3 and 4 then set MAX_ZULI and
				// MAX_INCLINE, and bit 0 of byte 5 sets UNIT.
				BLEUtility.MAX_INCLINE = BLEUtility.MAX_ZULI = 0;
				BLEUtility.MAX_SPEED = 8;
				int temp = 3;
				if (data.length > temp + 2) {
					if ((data[temp++] & 0xFF) != 0)
						BLEUtility.MAX_ZULI = data[temp - 1] & 0xFF;
					if ((data[temp++] & 0xFF) != 0)
						BLEUtility.MAX_INCLINE = data[temp - 1] & 0xFF;
					BLEUtility.UNIT = data[temp++] & 0x01;
				}
				Intent intent = new Intent("SYS_INFO");
				intent.putExtra("type", mBicycleState.INFO_INCLINE);
				context.sendBroadcast(intent);

			} else if (data[2] == mBicycleState.INFO_MODEL) {
				if (data.length == 12 || data.length == 8) {
					// Because + binds tighter than |, this is byte3<<16 | (byte4 + byte5<<8):
					// bytes 01 34 12 give hex "11234", padded below to "011234", and the name
					// "1-4660".
					BLEUtility.DEVICE_ID = Integer
							.toHexString((data[3] & 0xFF) << 16
									| (data[4] & 0xFF) + ((data[5] & 0xFF) << 8));
					BLEUtility.DEVICE_ID_NAME = Integer
							.toHexString(data[3] & 0xFF)
							+ "-"
							+ ((data[4] & 0xFF) + ((data[5] & 0xFF) << 8));
					String mBuilder = "";
					for (int i = 0; i < 6 - BLEUtility.DEVICE_ID.length(); i++) {
						mBuilder += "0";
					}
					BLEUtility.DEVICE_ID = mBuilder + BLEUtility.DEVICE_ID;
					if (data.length == 12) {
						byte d6 = data[6], d7 = data[7], d8 = data[8], d9 = data[9];

					}

				}
				Intent intent = new Intent("SYS_INFO");
				intent.putExtra("type", mBicycleState.INFO_MODEL);
				context.sendBroadcast(intent);
			} else if (data[2] == mBicycleState.INFO_TOTAL) {
				int a = -1;
				if (data.length == 9) {
					// Little-endian 32-bit count from bytes 3-6; an all-0xFF value equals -1 and
					// leaves Total unchanged.
					a = (data[6] & 0xFF) << 24 | (data[5] & 0xFF) << 16
							| (data[4] & 0xFF) << 8 | data[3] & 0xFF;
				}
				if (a != -1 && data.length == 9) {
					BLEUtility.Total = a + "";
				}
				Intent intent = new Intent("SYS_INFO");
				intent.putExtra("type", mBicycleState.INFO_TOTAL);
				context.sendBroadcast(intent);
			} else if (data[2] == mBicycleState.INFO_DATE) {
				if (data.length - 4 == 4) {
					// Year is 2000 plus byte 3, and month and day are each written as two digits,
					// so 3 becomes "03". Any other array length stores NO_SUPPORT.
					BLEUtility.FACTORY_DATE = 2000 + data[3] + "-"
							+ data[4] / 10 + "" + (data[4] % 10) + "-"
							+ data[5] / 10 + "" + (data[5] % 10);
				} else {
					BLEUtility.FACTORY_DATE = BLEUtility.NO_SUPPORT;
				}
				Intent intent = new Intent("SYS_INFO");
				intent.putExtra("type", mBicycleState.INFO_DATE);
				context.sendBroadcast(intent);
			}

		} else if (data[1] == mBicycleState.SYS_CONTROL) {// control
			if (data[2] == mBicycleState.CONTROL_START) {
			} else if (data[2] == mBicycleState.CONTROL_STOP) {
				// A stop reply reports the cached values and drops every pending command.
				BlueToothSendData.sendSportData(binder, mBicycleState);
				mBaseBleService.lNewData.statusStop(speed, incline, time,
						diatiance, calroies, steps, heart, param);
				recSends.clear();
			}
		} else if (data[1] == mBicycleState.SYS_STATUS) {// 获取运动状态
			// Outside the run view each status sub-code becomes its own broadcast, with unlisted
			// ones sent as ACTION_STATUS_OK; in the run view the payload is forwarded and parsed
			// like a data frame.
			if (!BLEUtility.RUNVIEW) {
				if (data[2] == mBicycleState.STATUS_SAFETY) {
					Intent intent = new Intent("ACTION_STATUS_SAFETY");
					context.sendBroadcast(intent);
				} else if (data[2] == mBicycleState.STATUS_ERROR) {
					Intent intent = new Intent("ACTION_STATUS_ERROR");
					intent.putExtra("data", data[3] + "");
					context.sendBroadcast(intent);
				} else if (data[2] == mBicycleState.STATUS_START) {
					Intent intent = new Intent("ACTION_START");
					context.sendBroadcast(intent);
				} else if (data[2] == mBicycleState.STATUS_RUNNING) {
					Intent intent = new Intent("ACTION_RUN");
					context.sendBroadcast(intent);
				} else if (data[2] == mBicycleState.STATUS_STUDY) {
					Intent intent = new Intent("ACTION_STATUS_STUDY");
					context.sendBroadcast(intent);
				} else {
					Intent intent = new Intent("ACTION_STATUS_OK");
					context.sendBroadcast(intent);
				}
			} else {
				Intent intent = new Intent("RUN_VIEW");
				// The payload keeps bytes 1 to length-3, dropping start, checksum and end: a
				// 5-byte frame yields 2 bytes, the command and its sub-code.
				byte[] b = new byte[length - 3];
				for (int i = 1; i < length - 2; i++) {
					b[i - 1] = data[i];
				}
				intent.putExtra("data", b);
				context.sendBroadcast(intent);
				handleData(b);
			}
		} else if (data[1] == mBicycleState.SYS_DATA) {
			Intent intent = new Intent("RUN_VIEW");
			byte[] b = new byte[length - 3];
			for (int i = 1; i < length - 2; i++) {
				b[i - 1] = data[i];
			}
			intent.putExtra("data", b);
			context.sendBroadcast(intent);
			handleData(b);
		}
	}

	/**
	 * b[0] is the command and b[1] the sub-code. Every status branch except start first calls
	 * BlueToothSendData.sendSportData; running and stop parse fresh values with setText1, while
	 * end reports the cached ones.
	 */
	private void handleData(byte[] b) {
		if (b.length < 2) {
			return;
		}
		if (b[0] == mBicycleState.SYS_STATUS) {
			if (b[1] == mBicycleState.STATUS_START) {
				if (b.length > 2) {
					mBaseBleService.lNewData.statusStart(b[2] & 0xFF);
				}
			} else if (b[1] == mBicycleState.STATUS_RUNNING) {
				BlueToothSendData.sendSportData(binder, mBicycleState);
				setText1(b);
				mBaseBleService.lNewData.statusRunning(speed, incline, time,
						diatiance, calroies, steps, heart, param, frequency,
						watt);
			} else if (b[1] == mBicycleState.STATUS_STOP) {
				BlueToothSendData.sendSportData(binder, mBicycleState);
				setText1(b);
				mBaseBleService.lNewData.statusStop(speed, incline, time,
						diatiance, calroies, steps, heart, param);
			} else if (b[1] == mBicycleState.STATUS_END) {
				BlueToothSendData.sendSportData(binder, mBicycleState);
				mBaseBleService.lNewData.statusEnd(speed, incline, time,
						diatiance, calroies, steps, heart, param);

			} else if (b[1] == mBicycleState.STATUS_NORMAL) {
				BlueToothSendData.sendSportData(binder, mBicycleState);
				mBaseBleService.lNewData.statusNormal();
			} else if (b[1] == mBicycleState.STATUS_ERROR) {
				BlueToothSendData.sendSportData(binder, mBicycleState);

				String errorcode = context.getResources().getString(R.string.error);
				String data;
				// Sub-codes 0-11 map to E00-E11 with their text; a missing or other code keeps the
				// generic error string as the code and sends an empty message.
				switch (b.length > 2 ? b[2] : -1) {
				case 0:
					data = context.getResources().getString(R.string.lock_off);
					errorcode = "E00";
					break;
				case 1:
					data = context.getResources().getString(R.string.error1);
					errorcode = "E01";
					break;
				case 2:
					data = context.getResources().getString(R.string.error2);
					errorcode = "E02";
					break;
				case 3:
					data = context.getResources().getString(R.string.error3);
					errorcode = "E03";
					break;
				case 4:
					data = context.getResources().getString(R.string.error4);
					errorcode = "E04";
					break;
				case 5:
					data = context.getResources().getString(R.string.error5);
					errorcode = "E05";
					break;
				case 6:
					data = context.getResources().getString(R.string.error6);
					errorcode = "E06";
					break;
				case 7:
					data = context.getResources().getString(R.string.error7);
					errorcode = "E07";
					break;
				case 8:
					data = context.getResources().getString(R.string.error8);
					errorcode = "E08";
					break;
				case 9:
					data = context.getResources().getString(R.string.error9);
					errorcode = "E09";
					break;
				case 10:
					data = context.getResources().getString(R.string.error10);
					errorcode = "E10";
					break;
				case 11:
					data = context.getResources().getString(R.string.error11);
					errorcode = "E11";
					break;
				default:
					data = "";
					break;
				}
				mBaseBleService.lNewData.statusError(errorcode, data);
			} else if (b[1] == mBicycleState.STATUS_SAFETY) {
				BlueToothSendData.sendSportData(binder, mBicycleState);
				mBaseBleService.lNewData.statusError("error", context
						.getResources().getString(R.string.lock_off));
			}
		} else if (b[0] == mBicycleState.SYS_DATA) {
			if (b[1] == mBicycleState.DATA_INFO) {
				if (b.length > 13) {
					BLEUtility.RUN_WAY = (byte) (b[10] & 0xFF);
					byte d0 = b[10], d1 = b[11], d2 = b[12], d3 = b[13];
				}

			} else if (b[1] == mBicycleState.DATA_SPORT) {
				if (b.length > 9) {
					// Time, calories and steps are little-endian 16-bit. Distance uses 15 bits,
					// and a set top bit in b[5] scales it by 10: b[4]=0x2C, b[5]=0x81 gives
					// (44+256)*10 = 3000, while b[5]=0x01 gives 300.
					time = (b[2] & 0xFF) + ((b[3] & 0xFF) << 8);
					if ((b[5] & 0x80) == 0) {
						diatiance = (b[4] & 0xFF) + (b[5] & 0x7F) * 256;
					} else {
						diatiance = ((b[4] & 0xFF) + (b[5] & 0x7F) * 256) * 10;
					}
					calroies = (b[6] & 0xFF) + (b[7] & 0xFF) * 256;
					steps = (b[8] & 0xFF) + (b[9] & 0xFF) * 256;

					// Speed, incline, heart rate and the rest are not in this frame, so the values
					// from the last setText1 are sent.
					mBaseBleService.lNewData.statusRunning(speed, incline, time,
							diatiance, calroies, steps, heart, param, frequency,
							watt);
				}
			}
		}
	}

	private void setText1(byte[] data) {
		// Needs bytes 2 to 10; a shorter payload leaves every value unchanged.
		if (data.length < 11) {
			return;
		}
		int d2_0 = data[2] & 0xFF;
		int d3_1 = (data[3] & 0xFF) << 8;
		// For these three model numbers the 16-bit speed is used as is; for others it is divided
		// by 10 with truncation, so 0x01F4 (500) gives 50.
		if (Long.valueOf(BLEUtility.MODEL) == 271909109
				|| Long.valueOf(BLEUtility.MODEL) == 273023221
				|| Long.valueOf(BLEUtility.MODEL) == 272109375) {
			speed = d3_1 + d2_0;
		} else {
			speed = (d3_1 + d2_0) / 10;
		}
		param = data[4] & 0xFF;
		frequency = (data[5] & 0xFF) + ((data[6] & 0xFF) << 8);
		heart = data[7] & 0xFF;
		// Power is 16-bit little-endian divided by 10. Incline passes through a byte cast, so raw
		// values above 127 turn negative: 0xFE gives -2.
		watt = ((data[8] & 0xFF) + ((data[9] & 0xFF) << 8)) / 10;
		incline = (byte) (data[10] & 0xFF);
	}

}
