/*
 * Shows every stored partner as a grid of pictures with names. A background thread runs
 * fetchPartners to fill three parallel fields, then posts an empty message to the handler. The
 * handler, on the UI thread, installs a FunnyLookingAdapter or clears the grid and shows the
 * empty-state background, then dismisses the progress dialog. Tapping a cell opens the edit screen
 * with that partner's row id, and returning from add or edit reloads the grid. "Delete All" asks
 * for confirmation, then removes every partner and every event.
 */
package com.valrenor.i_did_it_trial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admob.android.ads.AdManager;
import com.admob.android.ads.AdView;

import java.util.ArrayList;

public class ViewPartnersGrid extends Activity{
	private Button btnBack;
	private GridView grid;
	private DataManager sexData;
	/**
	 * Parallel structures indexed by grid position; null means no partners are loaded.
	 */
	private String[] partnerNames;
	private ArrayList<byte[]> partnerPic;
	private long[] partnerId;
	
	/**
	 * Assigned only by the handler; the edit path sets a fresh adapter without storing it here.
	 */
	private FunnyLookingAdapter fla;
	private ProgressDialog dialog;
	private static final int MENU_ADD_PARTNER = Menu.FIRST;
	private static final int MENU_DELETE_PARTNER = Menu.FIRST + 1;
	private static final int ADD_PARTNER = 1;
	private static final int EDIT_PARTNER = 2;
	
	/**
	 * Created on the main thread with the activity, so it may update views. It decides from
	 * partnerNames alone and dismisses whatever dialog the field currently holds.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(partnerNames != null){
				fla = new FunnyLookingAdapter(ViewPartnersGrid.this, R.layout.partner_row, partnerNames);
				grid.setAdapter(fla);
				RelativeLayout rl = (RelativeLayout) findViewById(R.id.back1);
				rl.setBackgroundResource(R.drawable.mainbackground1);
			}else{
				grid.setAdapter(null);
				RelativeLayout rl = (RelativeLayout) findViewById(R.id.back1);
				rl.setBackgroundResource(R.drawable.mainbackgroundpartner);
			}
			dialog.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_partner_grid);
		
		grid = (GridView) findViewById(R.id.grid);
		sexData = new DataManager(this);
		
		dialog = ProgressDialog.show(this, "Please wait", "Loading data...");
		new Thread(){
			@Override
			public void run() {
				fetchPartners();
				handler.sendEmptyMessage(0);
			}
		}.start();
		
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				Intent editPartner = new Intent(ViewPartnersGrid.this, EditPartner.class);
				// The grid position maps to the stored row id, which is passed as a long extra.
				editPartner.putExtra("partnerId", partnerId[position]);
				startActivityForResult(editPartner, EDIT_PARTNER);
			}
			
		});
		
		AdManager.setTestDevices( new String[] {  "emulator"  } );
		AdView mAdView = (AdView) findViewById(R.id.ad);
		mAdView.requestFreshAd();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_ADD_PARTNER, 0, "New Partner").setIcon(R.drawable.add_new_partner);
		menu.add(0, MENU_DELETE_PARTNER, 0, "Delete All").setIcon(R.drawable.deletepartner);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			case MENU_ADD_PARTNER:
				Intent addPartner = new Intent(ViewPartnersGrid.this, AddPartner.class);
				startActivityForResult(addPartner, ADD_PARTNER);
				return true;
			case MENU_DELETE_PARTNER:
				AlertDialog.Builder info = new AlertDialog.Builder(this);
				info.setMessage("All events associated with these partners would be deleted. Do you wish to continue?");
				info.setTitle("Info");
				info.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					
					// Runs on the UI thread after the user confirms. Events are removed as well as
					// partners, matching the warning text. Because the tables are now empty,
					// fetchPartners leaves the fields null, so the handler takes the empty branch.
					public void onClick(DialogInterface dialog, int which) {
						sexData.open();
						sexData.deleteAllPartners();
						sexData.deleteAllEvents();
						sexData.close();
						partnerNames = null;
						partnerPic = null;
						partnerId = null;
						fetchPartners();
						handler.sendEmptyMessage(0);
					}
				});
				
				info.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				
				AlertDialog alert = info.create();
				alert.show();
				
				return true;
			}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data != null){
			// New partners reload on a worker thread behind a progress dialog.
			if(requestCode == ADD_PARTNER){
				partnerNames = null;
				partnerPic = null;
				partnerId = null;
				grid.setAdapter(null);
				dialog = ProgressDialog.show(this, "Please wait", "Loading data...");
				new Thread(){
					@Override
					public void run() {
						fetchPartners();
						handler.sendEmptyMessage(0);
					}
				}.start();
			}else if(requestCode == EDIT_PARTNER){
				partnerNames = null;
				partnerPic = null;
				partnerId = null;
				fetchPartners();
				if(partnerNames != null)
					grid.setAdapter(new FunnyLookingAdapter(this, R.layout.partner_row, partnerNames));
				else
					handler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * For each row, it reads the name, picture blob and _row_id into slot i of the three
	 * structures, sized to the cursor count. An empty cursor leaves the fields untouched, which is
	 * why every caller nulls them first.
	 */
	private void fetchPartners(){
		sexData.open();
		Cursor cursor = sexData.fetchPartnersName();
		if(cursor.moveToFirst()){
			int i = 0;
			partnerNames = new String[cursor.getCount()];
			partnerId = new long[cursor.getCount()];
			partnerPic = new ArrayList<byte[]>();
			while(i < cursor.getCount()){
				partnerNames[i] = cursor.getString(cursor.getColumnIndex("name"));
				partnerPic.add(cursor.getBlob(cursor.getColumnIndex("pic")));
				partnerId[i] = cursor.getLong(cursor.getColumnIndex("_row_id"));
				cursor.moveToNext();
				i++;
			}
		}
		cursor.close();
		sexData.close();
	}
	
	static class ViewHolder{
		TextView partnerName;
		ImageView imgPartner;
	}
	
	/**
	 * The item count comes from the partnerNames field rather than the items argument. getView
	 * reads names and pictures from the fields by the same position.
	 */
	private class FunnyLookingAdapter extends ArrayAdapter<String>{
		Context ctxt;
		
		FunnyLookingAdapter(Context ctxt, int textViewResourceId,
				String[] items) {
			super(ctxt, textViewResourceId, partnerNames);
			this.ctxt = ctxt;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ViewHolder holder = null;
			// Inflates and caches child views only for new cells; recycled cells reuse the
			// ViewHolder stored in their tag.
			if (row == null) {
				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(R.layout.partner_row, parent, false);
				holder = new ViewHolder();
				holder.partnerName = (TextView) row.findViewById(R.id.partnerName);
				holder.imgPartner = (ImageView) row.findViewById(R.id.imgPartner);
				row.setTag(holder);
			}else{
				holder = (ViewHolder) row.getTag();
			}
			holder.partnerName.setText(partnerNames[position]);
			// Each blob is decoded whenever a cell is bound, then passed to scaleImage with 85 and
			// 100.
			Bitmap bmp = BitmapFactory.decodeByteArray(partnerPic.get(position), 0, partnerPic.get(position).length, null);
			Drawable d = new BitmapDrawable(CommonFunctions.scaleImage(bmp,85,100));
			holder.imgPartner.setImageDrawable(d);
			return (row);	
		}
	}
}
