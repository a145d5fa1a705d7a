/*
 * Shows the activity_main layout and starts AlarmList when the smile alarm image is tapped. This
 * activity is not finished, so back returns to it.
 */
package com.elnotor.dovealarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

public class MainActivity extends Activity {
	ImageView img_smile_alarm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		img_smile_alarm=(ImageView)findViewById(R.id.img_smile_alarm);
		img_smile_alarm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent smile_alarm_page=new Intent(MainActivity.this,AlarmList.class);
				startActivity(smile_alarm_page);
			}
		});
	}
	
	
}
