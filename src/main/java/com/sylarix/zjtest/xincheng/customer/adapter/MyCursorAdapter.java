/*
 * Shows customer rows from a Cursor in a list, puts a letter header on the first row of each A–Z
 * group, and turns taps on two icons into Handler messages. An AlphabetIndexer over the
 * NAME_PIN_YIN column backs both the SectionIndexer methods and the header logic in bindView.
 * changeCursor keeps that indexer pointed at the adapter's current cursor. Section lookups fall
 * back to 0 when the indexer is missing or throws, so binding still goes ahead without grouping.
 */
package com.sylarix.zjtest.xincheng.customer.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.sylarix.zjtest.R;

@NBSInstrumented
public class MyCursorAdapter extends CursorAdapter implements SectionIndexer {

	/**
	 * Null until a non-null cursor arrives through the constructor or changeCursor. Until then
	 * getSections returns null and both position/section lookups return 0.
	 */
	private AlphabetIndexer malphabetIndexer;
	/**
	 * Receives both click messages, so it must be non-null before any row is tapped.
	 */
	private final Handler handler;

	public MyCursorAdapter(Context context, Cursor cursor, Handler handler) {

		super(context, cursor);
		this.handler=handler;
		if(cursor!=null){
			// Groups rows by the first letter of NAME_PIN_YIN against a 26-letter alphabet, which
			// lets bindView turn a section number back into a letter by index.
			malphabetIndexer = new AlphabetIndexer(cursor,
					cursor.getColumnIndex("NAME_PIN_YIN"),
					"ABCDEFGHIJKLMNOPQRSTUVWXYZ");
			malphabetIndexer.setCursor(cursor);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// bind view with xml file
		return  LayoutInflater.from(context).inflate(R.layout.customer_adapter_item, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		if(cursor==null){
			return;
		}

		// Section index of the current row
		int section = getSectionForPosition(cursor.getPosition());

		// Find the item views
		TextView title = view.findViewById(R.id.adapter_title);
		TextView name = view.findViewById(R.id.adapter_name);
		TextView date = view.findViewById(R.id.adapter_date);
		TextView score = view.findViewById(R.id.adapter_score);
		ImageView mark=view.findViewById(R.id.adapter_mark);
		ImageView customerProfileImage = view.findViewById(R.id.adapter_customer_profile);
		// Setting different data in different location.
		date.setVisibility(View.GONE);
		score.setVisibility(View.GONE);
		title.setVisibility(View.GONE);
		mark.setVisibility(View.VISIBLE);
		customerProfileImage.setVisibility(View.GONE);
		// Show the section letter on the first row of each section
		if (cursor.getPosition() == getPositionForSection(section)) {
			// For rows A, A, B at positions 0 to 2, row 2 has section 1 and
			// getPositionForSection(1) is 2, so it shows "B". Row 1 has section 0, whose first
			// position is 0, so it shows no header.
			String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
			// section must lie in 0 to 25 for charAt to succeed.
			char mychar = alphabet.charAt(section);
			// set indexer title view
			title.setText(String.valueOf(mychar));
			title.setVisibility(View.VISIBLE);
		}

		name.setText(cursor.getString(cursor.getColumnIndex("NAME")));

		// The profile icon appears only when CUSTOME_FLAG is exactly "0". A null value compares
		// false and leaves the icon hidden.
		if("0".equals(cursor.getString(cursor.getColumnIndex("CUSTOME_FLAG")))){
			customerProfileImage.setVisibility(View.VISIBLE);
		}

		// Captured now because the cursor moves on as other rows bind, and the listeners must
		// report this row's position.
		final int currPosition=cursor.getPosition();

		// Each bind replaces the listener on a reused view, so a tap carries the latest bound
		// position. The receiver tells the two icons apart by what: 100001 with arg2 0 here, or
		// 100002 with arg2 10.
		mark.setOnClickListener(v -> {
			NBSActionInstrumentation.onClickEventEnter(v);
			Message message = new Message();
			message.what=100001;
			message.arg1 = currPosition;
			message.arg2 = 0;

			handler.sendMessage(message);
			NBSActionInstrumentation.onClickEventExit();
		});

		customerProfileImage.setOnClickListener(v -> {
			NBSActionInstrumentation.onClickEventEnter(v);
			Message message = new Message();
			message.what=100002;
			message.arg1 = currPosition;
			message.arg2 = 10;

			handler.sendMessage(message);
			NBSActionInstrumentation.onClickEventExit();
		});
	}

	@Override
	public Object[] getSections() {
		return malphabetIndexer == null ? null : malphabetIndexer.getSections();
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		int position=0;
		try {
			position = malphabetIndexer.getPositionForSection(sectionIndex);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return position;
	}

	@Override
	public int getSectionForPosition(int position) {
		int section=0;
		try {
			section=malphabetIndexer.getSectionForPosition(position);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return section;
	}

	@Override
	public void changeCursor(Cursor cursor) {
		// The first non-null cursor creates the indexer, and later calls retarget it. It is
		// updated before super.changeCursor, which swaps the cursor and notifies the list, so
		// rebinds already see an indexer over the new data.
		if (malphabetIndexer == null) {
			// The adapter may have been created without a cursor
			if (cursor != null) {
				malphabetIndexer = new AlphabetIndexer(cursor,
						cursor.getColumnIndex("NAME_PIN_YIN"),
						"ABCDEFGHIJKLMNOPQRSTUVWXYZ");
			}
		} else {
			malphabetIndexer.setCursor(cursor);
		}
		super.changeCursor(cursor);
	}

}
