// Stand-in (test only): a treadmill (type 0) or bike (type 2) speaking the app's framed protocol over GATT FFF0.
package com.sunny.device;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Commands arrive on FFF2 as 02 cmd sub payload... XOR 03 and are answered on FFF1 in the same
 * framing, with the bytes of com.lib.bluetooth.state.State. A workout goes NORMAL, START 3..1,
 * RUNNING (PAUSE on a treadmill), STOP for three polls, NORMAL.
 */
public class MachineStandIn extends RadioStandIn {
	static final byte INFO = 0x50, STATUS = 0x51, DATA = 0x52, CONTROL = 0x53;
	public static final int NORMAL = 0, START = 2, RUNNING = 3, STOP = 4, ERROR = 5, SAFETY = 6, STUDY = 7,
			PAUSE = 10;
	static final int C_START = 1, C_STOP = 2, C_PARAM = 3, C_PAUSE = 4, C_CONTINUE = 5,
			C_DISTANCE = 6, C_PROGRAM = 7;

	private final int type;
	/** Every command received, unframed, in order. */
	public final List<byte[]> received = new ArrayList<>();
	/** False: commands are received but never answered. */
	public boolean answering = true;
	/** A console that counts in miles: tenths of mph, distance in mi/1000 (the limits reply's mile flag). */
	public boolean miles;
	private BluetoothGattCharacteristic notifyChar;
	private int state = NORMAL, countdown, stopPolls, errorCode, targetDistance, programMin;
	private int[] programSpeed, programIncline;
	// speed: treadmill tenths of km/h (mph on a mile console), bike hundredths; distance m (mi/1000); kcal tenths
	private int speed, incline, resistance, heart, time, distance, kcal10, steps;
	private double exact, exactDistance;
	private long lastTick;

	MachineStandIn(int type, String address, String name, long model, long serial, int rssi) {
		super(address, name, advert(model, serial, name), rssi);
		this.type = type;
	}

	/** Flags, manufacturer data (model LE32, serial LE32, 3 bytes, XOR of the 11 before) and name. */
	static byte[] advert(long model, long serial, String name) {
		byte[] b = new byte[3 + 14 + 2 + name.length()];
		b[0] = 2;
		b[1] = 1;
		b[2] = 6;
		b[3] = 13;
		b[4] = (byte) 0xFF;
		for (int i = 0; i < 4; i++) {
			b[5 + i] = (byte) (model >> (8 * i));
			b[9 + i] = (byte) (serial >> (8 * i));
		}
		for (int i = 5; i < 16; i++) {
			b[16] ^= b[i];
		}
		b[17] = (byte) (name.length() + 1);
		b[18] = 9;
		System.arraycopy(name.getBytes(), 0, b, 19, name.length());
		return b;
	}

	@Override
	BluetoothGattService service() {
		BluetoothGattService s = new BluetoothGattService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		notifyChar = characteristic(s, UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY);
		characteristic(s, UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"),
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
		return s;
	}

	@Override
	BluetoothGattCharacteristic notifyCharacteristic() {
		return notifyChar;
	}

	@Override
	void onLink(boolean up) {
	}

	public int getState() {
		return state;
	}

	public int getSpeed() {
		return speed;
	}

	public int getIncline() {
		return incline;
	}

	public int getResistance() {
		return resistance;
	}

	public int getDistance() {
		return distance;
	}

	/** Program minutes of the last program received (0: none). */
	public int getProgramMinutes() {
		return programMin;
	}

	/** The console reports error code (0-13) until clearFault(). */
	public void fail(int code) {
		state = ERROR;
		errorCode = code;
	}

	/** The safety key is pulled. */
	public void safety() {
		state = SAFETY;
	}

	/** The console is in its learning mode. */
	public void study() {
		state = STUDY;
	}

	public void clearFault() {
		state = NORMAL;
	}

	/** Commands whose first two bytes are cmd and sub. */
	public int count(int cmd, int sub) {
		int n = 0;
		for (byte[] c : received) {
			if (c[0] == (byte) cmd && (c.length > 1 ? c[1] : -1) == (byte) sub) {
				n++;
			}
		}
		return n;
	}

	@Override
	void onWrite(byte[] f) {
		if (f == null || f.length < 4 || f[0] != 2 || f[f.length - 1] != 3) {
			return;
		}
		byte x = 0;
		for (int i = 1; i < f.length - 2; i++) {
			x ^= f[i];
		}
		if (x != f[f.length - 2]) {
			return;
		}
		final byte[] c = new byte[f.length - 3];
		System.arraycopy(f, 1, c, 0, c.length);
		received.add(c);
		if (answering) {
			handler.postDelayed(() -> answer(c), 30);
		}
	}

	private void reply(int... b) {
		byte[] f = new byte[b.length + 3];
		f[0] = 2;
		for (int i = 0; i < b.length; i++) {
			f[i + 1] = (byte) b[i];
			f[b.length + 1] ^= (byte) b[i];
		}
		f[b.length + 2] = 3;
		send(f);
	}

	private void answer(byte[] c) {
		int sub = c.length > 1 ? c[1] & 0xFF : -1;
		if (c[0] == STATUS) {
			poll();
		} else if (c[0] == INFO && sub == 0) {
			reply(INFO, 0, 1, 0x34, 0x12, 0, 0, 0, 0);
		} else if (c[0] == INFO && sub == 2) {
			if (type == 0) {
				reply(INFO, 2, 160, 10, 12, miles ? 3 : 2);// 16.0, 1.0 km/h (mph), incline 12, km (mi), can pause
			} else {
				reply(INFO, 2, 16, 0, 0);// resistance 16, no incline, km
			}
		} else if (c[0] == DATA && sub == 1) {
			int d = distance > 0x7FFF ? distance / 10 | 0x8000 : distance;
			reply(DATA, 1, time, time >> 8, d, d >> 8, kcal10, kcal10 >> 8, steps, steps >> 8);
		} else if (c[0] == CONTROL) {
			control(sub, c);
			reply(CONTROL, sub);
		}
	}

	private void control(int sub, byte[] c) {
		if (sub == C_START || sub == C_DISTANCE) {
			if (sub == C_DISTANCE) {
				targetDistance = (c[2] & 0xFF) | (c[3] & 0xFF) << 8 | (c[4] & 0xFF) << 16;
			}
			if (state == NORMAL) {
				time = distance = kcal10 = steps = 0;
				exact = exactDistance = 0;
				speed = type == 0 ? (programSpeed != null ? programSpeed[0] : 30) : 2000;
				resistance = type == 0 ? 0 : 4;
				countdown = 3;
				state = START;
			} else if (state == STOP || state == PAUSE) {
				go();
			}
		} else if (sub == C_STOP) {
			if (state == STOP) {
				end();
			} else if (state == RUNNING || state == PAUSE || state == START) {
				state = STOP;
				stopPolls = 3;
			}
		} else if (sub == C_PAUSE && type == 0 && state == RUNNING) {
			state = PAUSE;
		} else if (sub == C_CONTINUE && state == PAUSE) {
			go();
		} else if (sub == C_PARAM) {
			if (type == 0) {
				incline = Math.min(c[2] & 0xFF, 12);
				speed = Math.max(10, Math.min(c[3] & 0xFF, 160));
			} else {
				resistance = Math.max(1, Math.min(c[2] & 0xFF, 16));
				incline = c[3];
			}
		} else if (sub == C_PROGRAM) {
			int i = c[2], n = c[3];
			if (i == 0) {
				programSpeed = new int[n];
				programIncline = new int[n];
			}
			programMin = c[4] & 0xFF;
			programSpeed[i] = c[5] & 0xFF;
			programIncline[i] = c[6];
		}
	}

	private void go() {
		state = RUNNING;
		lastTick = SystemClock.uptimeMillis();
	}

	private void end() {
		state = NORMAL;
		speed = 0;
		programSpeed = null;
		programMin = targetDistance = 0;
	}

	/** Answers a status poll, moving the workout on by the time since the last one. */
	private void poll() {
		if (state == START) {
			reply(STATUS, START, countdown);
			if (--countdown == 0) {
				go();
			}
			return;
		}
		if (state == RUNNING) {
			long now = SystemClock.uptimeMillis();
			double s = (now - lastTick) / 1000.0;
			lastTick = now;
			exact += s;
			time = (int) exact;
			// m/s (mi/1000 per s): tenths of km/h (mph) / 36, hundredths / 360
			exactDistance += s * speed / (type == 0 ? 36.0 : 360.0);
			distance = (int) exactDistance;
			kcal10 = (int) (exact * (type == 0 ? speed / 30.0 : 1.5));
			steps = (int) (exact * (type == 0 ? 2.5 : 1));
			if (programSpeed != null) {
				int seg = Math.min(programSpeed.length - 1, time / Math.max(1, programMin * 60 / programSpeed.length));
				speed = programSpeed[seg];
				incline = programIncline[seg];
				if (time >= programMin * 60) {
					state = STOP;
					stopPolls = 3;
				}
			}
			if (targetDistance > 0 && distance >= targetDistance) {
				state = STOP;
				stopPolls = 3;
			}
		}
		if (state == ERROR) {
			reply(STATUS, ERROR, errorCode);
		} else if (state == NORMAL || state == SAFETY || state == STUDY) {
			reply(STATUS, state);
		} else {
			int v = state == RUNNING ? speed : 0;
			if (type == 0) {
				reply(STATUS, state, v, v >> 8, incline, heart);
			} else {
				int cadence = state == RUNNING ? 60 : 0, watt = cadence * resistance * 10;
				reply(STATUS, state, v, v >> 8, resistance, cadence, 0, heart, watt, watt >> 8, incline);
			}
			if (state == STOP && --stopPolls == 0) {
				end();
			}
		}
	}
}
