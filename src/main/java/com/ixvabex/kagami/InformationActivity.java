/*
 * Shows an untitled screen with a list built from a string array plus a footer that cannot be
 * selected. Tapping row 0 opens the tutorial screen, and row 2 opens the terms screen. Row 1 opens
 * a mail view whose subject comes from a resource and whose body is filled in with the device
 * name, OS release and app version. closeButton ends the activity.
 */
package com.ixvabex.kagami;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class InformationActivity extends Activity implements AdapterView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; requesting one after the
		// content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_information);

		ListView listView = (ListView) findViewById(R.id.listView);
		View footerView = getLayoutInflater().inflate(R.layout.information_footer_view, null);
		// Passing false for isSelectable keeps the footer from reaching onItemClick.
		listView.addFooterView(footerView, null, false);

		String[] lists = getResources().getStringArray(R.array.information_lists);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.information_item, R.id.textView1, lists);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
	  Intent intent;
	  // Positions follow the order of the information_lists entries, so reordering that array
	  // changes which screen each row opens.
	  switch (pos) {
		case 0:
		  intent = new Intent(this, TutorialActivity.class);
	    startActivity(intent);
			break;
		case 1:
			intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("mailto:contact@mirror-app.example"));
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mail_subject));
			// The message format gets three arguments, in order: device name, OS release, app
			// version.
			String message = getString(R.string.mail_message, getDeviceName(),
					Build.VERSION.RELEASE, getAppVersion());
			intent.putExtra(Intent.EXTRA_TEXT, message);
			startActivity(intent);
			break;
		case 2:
			intent = new Intent(this, TermsActivity.class);
	    startActivity(intent);
			break;
		default:
			Log.i("", "unknown item");
			break;
		}

	}

	/**
	 * Returns the package versionName, or an empty string when the lookup fails.
	 */
	private Object getAppVersion() {
		String version = "";
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
		    getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/** 端末の名称を取得 */
	public String getDeviceName() {            
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// When the model already starts with the maker name, only the model is used, so "maker M1"
		// becomes "Maker M1". Otherwise the maker is prefixed, so maker "maker" with model "M1"
		// gives "Maker M1".
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	} 

	private String capitalize(String s) {
		// Null or empty input yields an empty string; otherwise only the first character is
		// upper-cased.
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	} 


	public void closeButton(View v) {
		finish();
	}
}
