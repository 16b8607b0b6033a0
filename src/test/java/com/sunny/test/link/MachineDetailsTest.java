/*
 * Checks how the machine scan screen learns a model's details. In the first test, a model not yet
 * in Treadmil_db leads to a server lookup; the test waits until the answer appears in the table
 * and in the pager's name label. In the second, a row already in the table supplies the label. The
 * rows helper then counts that model's rows with raw SQL after five seconds, so a second stored
 * copy would be seen.
 */
package com.sunny.test.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravitro.IndoorMainActivity;
import com.lib.bluetooth.bean.ThreadmilModel;
import com.lib.bluetooth.db.Treadmil_db;
import com.sunny.R;
import com.sunny.device.DeviceStandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: device.php getdetail on the first sight of a model, kept in Treadmil_db; the table next time. */
@RunWith(RobolectricTestRunner.class)
public class MachineDetailsTest extends LinkTestBase {

	@Test
	public void theFirstSightOfAModelAsksTheServerAndKeepsTheAnswer() {
		DeviceStandIns.putInRange(false, true, false);
		DeviceStandIns.machine(2, "C0:FF:EE:00:00:21", "UNKNOWN-7", 7L, 1L, -90);
		Treadmil_db db = new Treadmil_db(app);
		IndoorMainActivity scan = fromMain(IndoorMainActivity.class);
		// Polls the table itself, so the wait ends only once the answer has been stored.
		waitFor("details", () -> db.queryObj("536870913") != null);
		ThreadmilModel m = db.queryObj("536870913");
		assertEquals("Stand-in Bike B1", m.getName());
		assertEquals("Sunny Fitness", m.getManufacturer());
		assertEquals("dev_bike.png", m.getImage());
		// The pager's label changes to the server's name once details arrive.
		waitFor("server name on the pager", () -> text(scan, R.id.device_name).equals("Stand-in Bike B1"));
		// a model the server does not know (err) is not stored
		assertNull(db.queryObj("7"));
	}

	@Test
	public void aKnownModelIsReadFromTheTable() {
		// Seeds the table so the model is already known before scanning.
		new Treadmil_db(app).add("536870913", "", "b.png", "Cached Bike", "Cached Co", "", "");
		DeviceStandIns.putInRange(false, true, false);
		IndoorMainActivity scan = fromMain(IndoorMainActivity.class);
		waitFor("machines", () -> shown(scan, R.id.container_device));
		assertEquals("Cached Bike", text(scan, R.id.device_name));
		// Gives the app five seconds of looper time in which a needless lookup could add a row.
		idle(5000);
		assertEquals(1, rows("536870913"));
	}

	/**
	 * Counts rows directly in sunny_db's treadmil table, bypassing Treadmil_db, so duplicates show
	 * up; the cursor and database are closed before returning.
	 */
	int rows(String model) {
		SQLiteDatabase db = app.openOrCreateDatabase("sunny_db", 0, null);
		Cursor c = db.rawQuery("select count(*) from treadmil where model=?", new String[] { model });
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		db.close();
		return n;
	}
}
