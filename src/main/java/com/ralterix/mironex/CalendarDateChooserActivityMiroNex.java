/*
 * Lets the user pick a date range between today and one year ahead and returns its first and last
 * days to the caller. Pressing Done with fewer than two selected dates shows a toast and keeps the
 * screen open. Otherwise the dates go back as the "datestart" and "dateend" extras with RESULT_OK,
 * and the activity finishes.
 */
package com.ralterix.mironex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.garrodex.R;
import com.squareup.timessquare.CalendarPickerView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarDateChooserActivityMiroNex extends FragmentActivity {

	private Button btnDone;

	CalendarPickerView calendar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mironex_calendar_activity);

		btnDone = (Button) findViewById(R.id.btnDone);

		// The selectable window ends one year from the current moment.
		Calendar nextYear = Calendar.getInstance();
		nextYear.add(Calendar.YEAR, 1);

		calendar = (CalendarPickerView) findViewById(R.id.calendar_view);

		Date today = new Date();
		// In RANGE mode the selected list holds every day between the two tapped dates, so its
		// first and last items are the ends of the range.
		calendar.init(today, nextYear.getTime()).inMode(
				CalendarPickerView.SelectionMode.RANGE);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String lat = bundle.getString("lat");
			String lng = bundle.getString("lng");
			String name = bundle.getString("name");
		}

		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent data = new Intent();
				List<Date> dates = calendar.getSelectedDates();

				// A single tapped day gives a list of size one and is rejected like an empty
				// selection.
				if (dates == null || (dates != null && dates.size() <= 1)) {
					Toast.makeText(getApplicationContext(),
							"Select two or more days", Toast.LENGTH_SHORT)
							.show();
					return;
				}

				// Date is Serializable, so it travels in the result Intent as a serializable
				// extra.
				data.putExtra("datestart", dates.get(0));
				data.putExtra("dateend", dates.get(dates.size() - 1));

				CalendarDateChooserActivityMiroNex.this.setResult(
						Activity.RESULT_OK, data);

				// Finishing returns the result set above to the activity that started this one.
				CalendarDateChooserActivityMiroNex.this.finish();

			}

		});

	}
}
