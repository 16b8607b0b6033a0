/*
 * Checks how the run screen ends when the treadmill reports a fault or loses its link. Each test
 * reaches the run screen through RunBase's connect and start, then triggers the event on
 * DeviceStandIns.treadmill. confirmMessage waits for the end dialog, checks its text, confirms it,
 * and checks that the screen finishes. The history table is read afterwards: a fault after 30 m
 * leaves one row for the user, and a dropped link after a few seconds leaves none.
 */
package com.sunny.test.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.db.History_db;
import com.dravitro.IndoorStartRunActivity;
import com.lib.bluetooth.service.BaseBleService;
import com.sunny.R;
import com.sunny.device.DeviceStandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A machine fault or a lost link ends the run with a message; from 20 m the run is saved first. */
@RunWith(RobolectricTestRunner.class)
public class RunFaultTest extends RunBase {

	/** The end-of-run message; its confirm disconnects and closes the run screen. */
	void confirmMessage(IndoorStartRunActivity run, int text) {
		// The dialog is raised by app code that only runs while the looper is advanced, so waitFor
		// polls it. Requiring an info_text view tells this message apart from earlier dialogs
		// without one, such as the control tab's confirmation.
		waitFor("message", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.info_text) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(text), ((TextView) d.findViewById(R.id.info_text)).getText().toString());
		d.findViewById(R.id.info_confirm_btn).performClick();
		// Confirming must finish the screen at once, without more looper time. It must also leave
		// mConnectState at 1, the value freshStart sets before each test.
		assertTrue(run.isFinishing());
		assertEquals(1, BaseBleService.mConnectState);
	}

	@Test
	public void aMachineErrorAfter20mSavesTheRun() {
		IndoorStartRunActivity run = start(connect(false));
		running(run);
		controls(run);
		// At 12 km/h, about 3.3 m a second, the 30 m needed is roughly 9 seconds of running.
		click(run, R.id.speed_12);
		waitFor("30 m", () -> DeviceStandIns.treadmill.getDistance() >= 30);
		idle(1100);
		// The fault comes after 30 m, past the 20 m limit, so the expected message is the one for
		// a saved run.
		DeviceStandIns.treadmill.fail(3);
		confirmMessage(run, R.string.device_error_save);
		// The save runs off the test thread, so the test polls for the row. As in RunRecordTest,
		// is_upload 0 marks a record the server accepted.
		waitFor("saved", () -> new History_db(app).select(uid).size() == 1);
		assertEquals(0, new History_db(app).select(uid).get(0).getIs_upload());
		assertTrue(new History_db(app).select(uid).get(0).getDistance() >= 30);
	}

	@Test
	public void aLinkLostUnder20mSavesNothing() {
		IndoorStartRunActivity run = start(connect(false));
		running(run);
		// At the belt's starting 3 km/h, about 0.83 m a second, 3 seconds stay well under the 20 m
		// limit.
		idle(3000);
		DeviceStandIns.treadmill.dropLink();
		confirmMessage(run, R.string.device_error_nosave);
		// Two more seconds give any late save or screen start the chance to appear before checking
		// that neither happened.
		idle(2000);
		assertTrue(new History_db(app).select(uid).isEmpty());
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}
}
