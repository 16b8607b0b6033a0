package com.lib.bluetooth.utils;

import android.content.Context;
import android.widget.Toast;

import com.example.lib_hdb.R;
import com.lib.bluetooth.service.BaseBleService;
import com.lib.bluetooth.state.State;

/**
 * Builds the control commands; the service frames, queues and sends them.
 */
public class BlueToothSendData {

	public static void runFree(BaseBleService.MyBinder binder, State s) {
		binder.sendData(new byte[] { s.SYS_CONTROL, s.CONTROL_START });
	}

	/** Starts with a distance target in metres (LE32). */
	public static void runDistance(BaseBleService.MyBinder binder, State s, int distance) {
		binder.sendData(new byte[] { s.SYS_CONTROL, s.CONTROL_DISTANCE, (byte) distance,
				(byte) (distance >> 8), (byte) (distance >> 16), (byte) (distance >> 24) });
	}

	/**
	 * A program of min minutes split into equal segments: one frame per segment (index, count,
	 * minutes, speed in tenths, incline), then the start.
	 */
	public static void runParam(Context context, BaseBleService.MyBinder binder, State s, int min,
			float[] speed, int[] incline) {
		if (min < speed.length) {
			Toast.makeText(context, R.string.time_too_small, Toast.LENGTH_SHORT).show();
			return;
		}
		for (int i = 0; i < speed.length; i++) {
			binder.sendData(new byte[] { s.SYS_CONTROL, s.CONTROL_PROGRAM, (byte) i,
					(byte) speed.length, (byte) min, (byte) (int) (speed[i] * 10), (byte) incline[i] });
		}
		runFree(binder, s);
	}

	/** Treadmills: (incline, speed in tenths); other machines: (resistance, incline). */
	public static void sendIncAndSpeed(BaseBleService.MyBinder binder, State s, int a, int b) {
		binder.sendData(new byte[] { s.SYS_CONTROL, s.CONTROL_PARAM, (byte) a, (byte) b });
	}

	public static void sendStop(BaseBleService.MyBinder binder, State s) {
		binder.sendData(new byte[] { s.SYS_CONTROL, s.CONTROL_STOP });
	}

	public static void sendPause(BaseBleService.MyBinder binder, State s) {
		binder.sendData(new byte[] { s.SYS_CONTROL, s.CONTROL_PAUSE });
	}

	public static void sendContinue(BaseBleService.MyBinder binder, State s) {
		binder.sendData(new byte[] { s.SYS_CONTROL, s.CONTROL_CONTINUE });
	}

	public static void sendSportData(BaseBleService.MyBinder binder, State s) {
		binder.sendData(new byte[] { s.SYS_DATA, s.DATA_SPORT });
	}
}
