/*
 * Copies manufacturer, name and image from a local Treadmil_db record into a TreadmillInfoModel,
 * storing "" for any null or empty field. When findTreadmilDB finds no record, it asks the
 * device.php getdetail endpoint in the background using the model and serial numbers, and saves
 * the reply as a database row without filling the passed model. Both lookups share one database
 * helper, created on first use from the constructor's Context.
 */
package com.lib.bluetooth.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.lib.bluetooth.BleNetConnect;
import com.lib.bluetooth.bean.ThreadmilModel;
import com.lib.bluetooth.bean.TreadmillInfoModel;
import com.lib.bluetooth.db.Treadmil_db;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class BlueToothUtility {
	private Treadmil_db trea;
	private Context context;

	public BlueToothUtility(Context context) {
		this.context = context;
	}

	/**
	 * If no record matches name, infoModel is left untouched; otherwise all three fields are
	 * overwritten, with "" for any null or empty value.
	 */
	public void setTreadmilDB(String name, TreadmillInfoModel infoModel) {
		if (trea == null) {
			trea = new Treadmil_db(context);
		}
		ThreadmilModel model = trea.queryObj(name);
		if (model != null && !model.equals("")) {
			String image = model.getImage();
			String factory = model.getManufacturer();
			String models = model.getName();
			if (factory != null && !factory.equals("")) {
				infoModel.setFactory(factory);
			} else {
				infoModel.setFactory("");
			}
			if (models != null && !models.equals("")) {
				infoModel.setName(models);
			} else {
				infoModel.setName("");
			}
			if (image != null && !image.equals("")) {
				infoModel.setImage(image);
			} else {
				infoModel.setImage("");
			}
		}
	}
	
	/**
	 * Does the same copy as setTreadmilDB, keyed by modelNumber. On a miss the fetched detail goes
	 * only into the database, so only a later call with the same modelNumber fills infoModel.
	 */
	public void findTreadmilDB(String modelNumber, String serialNumber,
			TreadmillInfoModel infoModel) {
		if (trea == null) {
			trea = new Treadmil_db(context);
		}
		ThreadmilModel model = trea.queryObj(modelNumber);
		if (model != null && !model.equals("")) {
			String image = model.getImage();
			String factory = model.getManufacturer();
			String models = model.getName();
			if (factory != null && !factory.equals("")) {
				infoModel.setFactory(factory);
			} else {
				infoModel.setFactory("");
			}
			if (models != null && !models.equals("")) {
				infoModel.setName(models);
			} else {
				infoModel.setName("");
			}
			if (image != null && !image.equals("")) {
				infoModel.setImage(image);
			} else {
				infoModel.setImage("");
			}
		} else {
			// doInBackground reads index 0 as the model and index 1 as the serial, so this order
			// must hold.
			new UploadData().execute(new String[] { modelNumber, serialNumber });
		}
	}

	private class UploadData extends AsyncTask<String, Void, String> {
		String resul = "";

		@Override
		protected String doInBackground(String... params) {
			BleNetConnect connect = new BleNetConnect(context);
			// If the network is not open and available, nothing is sent or stored and the task
			// just returns.
			if (connect.isNetOpen() && connect.isNetAvailable()) {
				List<NameValuePair> parms = new ArrayList<NameValuePair>();
				parms.add(new BasicNameValuePair("model", params[0]));
				parms.add(new BasicNameValuePair("serial", params[1]));
				resul = connect.sendHttp("device.php?method=getdetail", parms);
				String url = null;
				if (resul != null) {
					try {
						JSONObject json = new JSONObject(resul);
						// A reply holding an err key stores nothing. Otherwise each absent key is
						// stored as "", and the model value goes to add as its first argument.
						if (!json.has("err")) {
							String imgid = "";
							url = "";
							String image = "";
							String name = "";
							String manufacturer = "";
							String remark = "";
							String param = "";
							if (json.has("model")) {
								imgid = json.getString("model");
							}
							if (json.has("url")) {
								url = json.getString("url");
							}
							if (json.has("image")) {
								image = json.getString("image");
							}
							if (json.has("name")) {
								name = json.getString("name");
							}
							if (json.has("manufacturer")) {
								manufacturer = json.getString("manufacturer");
							}
							if (json.has("remark")) {
								remark = json.getString("remark");
							}
							if (json.has("params")) {
								param = json.getString("params");
							}
							new Treadmil_db(context).add(imgid, url, image,
									name, manufacturer, remark, param);
						}
					} catch (Exception e) {
						// JSON parse or insert failures are printed and swallowed, so the caller
						// never learns that the fetch failed.
						e.printStackTrace();
					}
				}
			}
			// Always returns null, so onPostExecute receives null; the raw reply stays only in
			// resul.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}
}
