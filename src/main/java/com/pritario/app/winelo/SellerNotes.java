/*
 * Edits a free-text note for a seller. The note is prefilled from, and saved to, the "WineloPref"
 * preferences under "sellernote". Every exit (back key, back button or a successful save) finishes
 * this screen and starts CartDetail anew, forwarding the merchant, shipping, nick name and item id
 * extras received; a save adds the note.
 */
package com.pritario.app.winelo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

public class SellerNotes extends Activity implements View.OnClickListener {

	ImageButton back;

	TextView save;

	EditText sellernote;

	SharedPreferences pref;

	SharedPreferences.Editor editor;

	String merchantId, shippingId, nickName;

	ArrayList<String> itemIds = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sellernotes);

		pref = getApplicationContext().getSharedPreferences("WineloPref",
				Context.MODE_PRIVATE);
		editor = pref.edit();

		back = (ImageButton) findViewById(R.id.backbtn);
		sellernote = (EditText) findViewById(R.id.sellernoteedit);
		save = (TextView) findViewById(R.id.save);

		String prenotes = pref.getString("sellernote", "");
		sellernote.setText(prenotes);

		// The launching intent must carry extras; without a bundle, getExtras() returns null and
		// this line throws.
		merchantId = getIntent().getExtras().getString("merchantId");

		// An unchecked cast: the "itemId" extra must be a list of strings for CartDetail to
		// receive it intact.
		itemIds = (ArrayList<String>) getIntent().getExtras().get("itemId");

		shippingId = getIntent().getExtras().getString("shippingId");

		nickName = getIntent().getExtras().getString("nickName");

		back.setVisibility(View.VISIBLE);

		sellernote.addTextChangedListener(new WineloApplication.MyTextWatcher(sellernote));
		back.setOnClickListener(this);
		save.setOnClickListener(this);
	}

	@Override
	@SuppressLint("NewApi")
	public void onBackPressed() {
		super.onBackPressed();

		finish();

		Intent i = new Intent(SellerNotes.this, CartDetail.class);
		i.putExtra("merchantId", merchantId);
		i.putExtra("shippingId", shippingId);
		i.putExtra("nickName", nickName);
		i.putExtra("itemId", itemIds);
		startActivity(i);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.backbtn:

			finish();

			Intent i = new Intent(SellerNotes.this, CartDetail.class);
			i.putExtra("merchantId", merchantId);
			i.putExtra("shippingId", shippingId);
			i.putExtra("nickName", nickName);
			i.putExtra("itemId", itemIds);
			startActivity(i);

			break;

		case R.id.save:

			String notes = sellernote.getText().toString().trim();
			// The text is trimmed first, so a whitespace-only note is rejected with an error on
			// the field and the screen stays open.
			if (notes.equals("")) {

				sellernote.setError("Please Enter Some Notes");

			} else {

				finish();

				// commit writes synchronously, so the saved note prefills this screen the next
				// time it opens.
				editor.putString("sellernote", notes);
				editor.commit();

				Intent j = new Intent(SellerNotes.this, CartDetail.class);
				j.putExtra("sellernote", notes);
				j.putExtra("merchantId", merchantId);
				j.putExtra("shippingId", shippingId);
				j.putExtra("nickName", nickName);
				j.putExtra("itemId", itemIds);
				startActivity(j);

			}

			break;
		default:
			break;
		}

	}

}
