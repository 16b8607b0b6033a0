/*
 * Speaks the treadmill side of the framed machine protocol: it builds unframed commands and queues
 * them through the service binder, and parses each notified reply frame. processReadData checks
 * the 02...03 framing and the XOR checksum and retires the head of the shared command queue. It
 * then dispatches on the SYS byte: info replies update the shared limits in BLEUtility, and status
 * replies become broadcasts and, in the run view, calls on the service's data listener. Sport data
 * replies are only stored in fields and reported with the next status reply.
 */
package com.lib.bluetooth.dataparse;

import android.content.Context;
import android.content.Intent;

import com.example.lib_hdb.R;
import com.lib.bluetooth.bean.BuleToothDataModel;
import com.lib.bluetooth.service.BaseBleService;
import com.lib.bluetooth.state.TreadmillState;
import com.lib.bluetooth.utils.BLEUtility;
import com.lib.bluetooth.utils.BlueToothSendData;

import java.util.Calendar;
import java.util.List;

/**
 * Treadmill (types 0 and 5) counterpart of BLEBicycle: same frames, but speed comes in tenths,
 * the limits reply carries the speed range and pause support, and there is a pause status.
 */
public class BLETreadmill extends BlueToothPresenter {
	/**
	 * Indexed by the code of a STATUS_ERROR reply: code 0 gives lock_off and codes 1 to 13 give
	 * error1 to error13. Any other code takes the generic error text.
	 */
	private static final int[] ERRORS = { R.string.lock_off, R.string.error1, R.string.error2,
			R.string.error3, R.string.error4, R.string.error5, R.string.error6, R.string.error7,
			R.string.error8, R.string.error9, R.string.error10, R.string.error11, R.string.error12,
			R.string.error13 };
	private BaseBleService.MyBinder binder;
	private TreadmillState mState = new TreadmillState();
	/**
	 * The constructor's context must be a BaseBleService, else the cast throws.
	 */
	private BaseBleService mService;

	/**
	 * Last parsed values, shared between the sport data reply that fills them and the status reply
	 * that reports them.
	 */
	int speed, incline, time, distance, calories, steps, heart;

	public BLETreadmill(BaseBleService.MyBinder binder, Context context) {
		this.binder = binder;
		mService = (BaseBleService) context;
	}

	@Override
	public void writeUserInfo(String uid, String age, String h, String w, String sex) {
		// uid must parse as an int, else NumberFormatException. It is sent lowest byte first, e.g.
		// 258 gives 02 01 00 00. Age, sex, height and weight are parsed as floats, truncated, and
		// only their low 8 bits are sent.
		int id = Integer.valueOf(uid);
		binder.sendData(new byte[] { mState.SYS_CONTROL, mState.CONTROL_USER, (byte) id,
				(byte) (id >> 8), (byte) (id >> 16), (byte) (id >> 24),
				(byte) Float.valueOf(age).intValue(), (byte) Float.valueOf(sex).intValue(),
				(byte) Float.valueOf(h).intValue(), (byte) Float.valueOf(w).intValue() });
	}

	@Override
	public byte[] getStatus() {
		return new byte[] { mState.SYS_STATUS };
	}

	@Override
	public void getDeviceInfo() {
		// The model request carries the phone's clock, with year minus 2000 and month 1 to 12; the
		// limits request follows. Both are queued, so they go out in that order.
		Calendar c = Calendar.getInstance();
		binder.sendData(new byte[] { mState.SYS_INFO, mState.INFO_MODEL,
				(byte) (c.get(Calendar.YEAR) - 2000), (byte) (c.get(Calendar.MONTH) + 1),
				(byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY),
				(byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND) });
		binder.sendData(new byte[] { mState.SYS_INFO, mState.INFO_INCLINE });
	}

	@Override
	public void processReadData(byte[] data, int length, List<BuleToothDataModel> recSends) {
		// A frame needs at least 02, SYS, checksum and 03; anything shorter, or not bounded by 02
		// and 03, is dropped silently.
		if (data == null || length < 4 || length > data.length || data[0] != 0x02
				|| data[length - 1] != 0x03) {
			return;
		}
		int rx = 0;
		// The checksum is the XOR of every byte between 02 and the checksum, as frame in the
		// service builds it; e.g. 02 51 03 52 03 gives 51 XOR 03 = 52.
		for (int i = 1; i < length - 2; i++) {
			rx ^= data[i];
		}
		if (rx != data[length - 2]) {
			return;
		}
		// Status replies answer the poll, not a queued command, so they never retire the head. Any
		// other reply removes the head if it carries the head's SYS byte, or if the head has
		// already been written three times.
		if (recSends.size() > 0 && data[1] != mState.SYS_STATUS) {
			BuleToothDataModel head = recSends.get(0);
			if (data[1] == head.getData()[0] || head.getSendCount() == 3) {
				recSends.remove(0);
			}
		}
		// b: the frame without 02, checksum and 03
		byte[] b = new byte[length - 3];
		System.arraycopy(data, 1, b, 0, b.length);
		if (b.length < 2) {
			return;
		}
		if (b[0] == mState.SYS_INFO) {
			// Limits are read only from an INFO_INCLINE reply of at least six bytes; other info
			// replies are only broadcast.
			if (b[1] == mState.INFO_INCLINE && b.length >= 6) {
				// 02 SI II maxSpeed minSpeed maxIncline flags x 03; flags bit0 mile, bit1 pause
				BLEUtility.MAX_SPEED = b[2] & 0xFF;
				BLEUtility.MIN_SPPED = b[3] & 0xFF;
				BLEUtility.MAX_INCLINE = b[4] & 0xFF;
				BLEUtility.MAX_ZULI = 0;
				BLEUtility.UNIT = b[5] & 0x01;
				BLEUtility.IS_PAUSE = (b[5] & 0x02) != 0;
			}
			// Every info reply, the model reply included, is broadcast as SYS_INFO with its sub
			// byte as the type extra.
			Intent intent = new Intent("SYS_INFO");
			intent.putExtra("type", b[1]);
			mService.sendBroadcast(intent);
		} else if (b[0] == mState.SYS_CONTROL) {
			// A stop acknowledgement discards every command still queued.
			if (b[1] == mState.CONTROL_STOP) {
				recSends.clear();
			}
		} else if (b[0] == mState.SYS_STATUS) {
			// Outside the run view a status reply becomes a single broadcast naming the state, and
			// the listener is not called.
			if (!BLEUtility.RUNVIEW) {
				mService.sendBroadcast(new Intent(statusAction(b)));
				return;
			}
			Intent intent = new Intent("RUN_VIEW");
			intent.putExtra("data", b);
			mService.sendBroadcast(intent);
			handleStatus(b);
		} else if (b[0] == mState.SYS_DATA && b[1] == mState.DATA_SPORT && b.length >= 10) {
			// Kept for the next status report: time s, distance m (bit 15 means x10), kcal/10, steps
			time = (b[2] & 0xFF) + ((b[3] & 0xFF) << 8);
			// The low byte plus 256 times the high byte's lower 7 bits, times 10 when bit 7 is
			// set; e.g. b4=0x10, b5=0x81 gives (16 + 256) x 10 = 2720 m.
			distance = ((b[4] & 0xFF) + (b[5] & 0x7F) * 256) * ((b[5] & 0x80) == 0 ? 1 : 10);
			calories = (b[6] & 0xFF) + ((b[7] & 0xFF) << 8);
			steps = (b[8] & 0xFF) + ((b[9] & 0xFF) << 8);
		}
	}

	/**
	 * Running and pause share ACTION_RUN; end, stop, normal and unknown codes all give
	 * ACTION_STATUS_OK.
	 */
	private String statusAction(byte[] b) {
		if (b[1] == mState.STATUS_SAFETY) {
			return "ACTION_STATUS_SAFETY";
		} else if (b[1] == mState.STATUS_ERROR) {
			return "ACTION_STATUS_ERROR";
		} else if (b[1] == mState.STATUS_START) {
			return "ACTION_START";
		} else if (b[1] == mState.STATUS_RUNNING || b[1] == mState.STATUS_PAUSE) {
			return "ACTION_RUN";
		} else if (b[1] == mState.STATUS_STUDY) {
			return "ACTION_STATUS_STUDY";
		}
		return "ACTION_STATUS_OK";
	}

	private void handleStatus(byte[] b) {
		// The field is read on each status, so a listener set later through setNewDataLister takes
		// effect on the next reply.
		BaseBleService.onNewDataCallbackLister l = mService.lNewData;
		// A start reply carries only the countdown, so it skips sendSportData and the stored
		// values.
		if (b[1] == mState.STATUS_START) {
			if (b.length > 2) {
				l.statusStart(b[2] & 0xFF);
			}
			return;
		}
		BlueToothSendData.sendSportData(binder, mState);
		// A shorter status frame keeps the speed, incline and heart rate from the previous one.
		if (b.length >= 6) {
			// 02 SS st spdL spdH incline hr x 03, speed in tenths
			speed = (b[2] & 0xFF) + ((b[3] & 0xFF) << 8);
			// Incline is a signed byte, so 0xFE gives -2. Speed 0x78 0x00 gives 120 tenths.
			incline = b[4];
			heart = b[5] & 0xFF;
		}
		if (b[1] == mState.STATUS_RUNNING) {
			// Resistance, frequency and watt are passed as 0 for treadmills.
			l.statusRunning(speed, incline, time, distance, calories, steps, heart, 0, 0, 0);
		} else if (b[1] == mState.STATUS_PAUSE) {
			l.statusPause(speed, incline, time, distance, calories, steps, heart, 0);
		} else if (b[1] == mState.STATUS_STOP) {
			l.statusStop(speed, incline, time, distance, calories, steps, heart, 0);
		} else if (b[1] == mState.STATUS_END) {
			l.statusEnd(speed, incline, time, distance, calories, steps, heart, 0);
		} else if (b[1] == mState.STATUS_NORMAL) {
			l.statusNormal();
		} else if (b[1] == mState.STATUS_ERROR) {
			// A missing code becomes -1, and bytes of 0x80 and up are negative, so both take the
			// generic branch. Code 3 gives the title "E03".
			int code = b.length > 2 ? b[2] : -1;
			if (code >= 0 && code < ERRORS.length) {
				l.statusError(String.format("E%02d", code), mService.getString(ERRORS[code]));
			} else {
				l.statusError(mService.getString(R.string.error), "");
			}
		} else if (b[1] == mState.STATUS_SAFETY) {
			l.statusError("error", mService.getString(R.string.safety_switch_off));
		}
	}
}
