/*
 * Lists the saved alarms from the alarm content provider and offers links back and to adding a new
 * alarm. onCreate first copies every provider row into alarm_list as a string map, then resets the
 * shared tone position and selection, and builds LazyAdapter over that same list. When there are
 * no rows the adapter is never attached and a smiley image is shown instead. Each row shows the
 * time, an AM/PM label, the name and seven day labels, where the days the alarm repeats on are
 * greyed.
 */
package com.elnotor.dovealarm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnotor.dovealarm.data.AlarmData;

import java.util.ArrayList;
import java.util.HashMap;

public class AlarmList extends Activity
{
	ListView 					list;
	LazyAdapter					adapter;
	/**
	 * One map per stored alarm, keyed alarm_name, alarm_time, alarm_time_ampm, alarm_days and
	 * alarm_tone; the adapter holds this same list, not a copy.
	 */
	ArrayList<HashMap<String, String>> 	alarm_list = new ArrayList<HashMap<String,String>>();
	TextView					txt_alarm_list;
	TextView					txt_addAlarm;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_list);		
		// Must run before the adapter is built, because the adapter's count decides right below
		// whether the list or the smiley image is shown.
		gettingDatafrmDbandStoretoArray();
		// Position 0 is what AlarmToneFragment shows as checked when it is not opened for a new
		// alarm, so an edit started from here begins at the first tone.
		SmileAlarmPageFragment.alarmTonePosition = 0;
		AppUtils.seletedItems.clear();
		
		ImageView smilie = (ImageView) findViewById(R.id.smilieImg);
		
		list = (ListView)findViewById(R.id.list);		
		adapter = new LazyAdapter(AlarmList.this, alarm_list);
		// With zero rows the list gets no adapter at all and only the smiley image is made
		// visible.
		if(adapter.getCount()>0){
			list.setAdapter(adapter);
		}else{
			smilie.setVisibility(View.VISIBLE);
		}		
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{				
			}
		});			
		txt_alarm_list = (TextView) findViewById(R.id.txt_alarm_list);
		txt_alarm_list.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				AlarmList.this.finish();
			}
		});
		
		txt_addAlarm = (TextView) findViewById(R.id.txt_addAlarm);
		txt_addAlarm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(AlarmList.this,HomeActivity.class);
				// HomeActivity receives "index" as the string "1", not an int; this screen then
				// finishes, so pressing back from HomeActivity does not return here.
				i.putExtra("index", "1");
				startActivity(i);
				
				AlarmList.this.finish();
				
			}
		});
	}

	/**
	 * Renders each alarm map into an alarm_list_row view; getItem and getItemId both return the
	 * position itself, so callers get an index rather than the map.
	 */
	public class LazyAdapter extends BaseAdapter {
	    private Activity activity;
	    private ArrayList<HashMap<String, String>> data;
	    private LayoutInflater inflater=null;
	    
	    public LazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
	        activity = a;
	        data=d;
	        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }

	    @Override
	    public int getCount() {
	    	System.out.println("~~~~ data sie ~~~~~~" +data.size());
	        return data.size();
	    }

	    @Override
	    public Object getItem(int position) {
	        return position;
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }       

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View vi=convertView;          
	        // A recycled row is reused as is; only a null convertView costs an inflate.
	        if(convertView==null)
	            vi = inflater.inflate(R.layout.alarm_list_row, null);
	        
	        TextView txtAlarmTime = (TextView)vi.findViewById(R.id.txtAlarmTime);
	        TextView txtAlarmTimeAMPM = (TextView)vi.findViewById(R.id.txtAlarmTimeAMPM);
	        TextView txtAlarmName = (TextView)vi.findViewById(R.id.txtAlarmName);	
	        
	        TextView txtSunday = (TextView)vi.findViewById(R.id.txtSunday);
	        TextView txtMonday = (TextView)vi.findViewById(R.id.txtMonday);
	        TextView txtTuesday = (TextView)vi.findViewById(R.id.txtTuesday);
	        TextView txtWendnesday = (TextView)vi.findViewById(R.id.txtWendnesday);
	        TextView txtThursday = (TextView)vi.findViewById(R.id.txtThursday);
	        TextView txtFriday = (TextView)vi.findViewById(R.id.txtFriday);
	        TextView txtSaturday = (TextView)vi.findViewById(R.id.txtSaturday);
	        
	        HashMap<String, String> alarm = data.get(position);	        
	        // Setting all values in listview
	        txtAlarmTime.setText(alarm.get("alarm_time"));
	        // Only the exact string "0" shows AM; any other stored value shows PM.
	        if(alarm.get("alarm_time_ampm").equals("0"))
	        {	        	
	        	txtAlarmTimeAMPM.setText(getResources().getString(R.string.am));		
	        }
	        else
	        {
        		txtAlarmTimeAMPM.setText(getResources().getString(R.string.pm));
        		
	        }
	        txtAlarmName.setText(alarm.get("alarm_name"));
	        // Digits 1 to 7 stand for Sunday to Saturday; each day present is greyed, the others
	        // keep the layout's pale colour.
	        String alarmDays = alarm.get("alarm_days");
	        // All seven labels are reset first because a recycled row still carries the day
	        // colours of the alarm it showed before.
	        for (TextView day : new TextView[] { txtSunday, txtMonday, txtTuesday, txtWendnesday, txtThursday, txtFriday, txtSaturday })
	        	day.setTextColor(getResources().getColor(R.color.light_blue_am_pm));
	        
	        // contains looks for a digit anywhere in the string, so for example "135" greys
	        // Sunday, Tuesday and Thursday and leaves the other four pale.
	        if(alarmDays.contains("1"))
       		{
				txtSunday.setTextColor(Color.GRAY);
					
       		}
	       	if(alarmDays.contains("2"))
       		{
   				txtMonday.setTextColor(Color.GRAY);
       		}
	       	if(alarmDays.contains("3"))
       		{
   				txtTuesday.setTextColor(Color.GRAY);
       		}
       		if(alarmDays.contains("4"))
       		{
   				txtWendnesday.setTextColor(Color.GRAY);
       		}
       		if(alarmDays.contains("5"))
       		{
   				txtThursday.setTextColor(Color.GRAY);
       		}
       		if(alarmDays.contains("6"))
       		{
   				txtFriday.setTextColor(Color.GRAY);
       		}
       		if(alarmDays.contains("7"))
       		{
   				txtSaturday.setTextColor(Color.GRAY);
       		}
	        
	        return vi;
	    }
	      
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Repeated on every return, since AlarmToneFragment writes alarmTonePosition while the
		// user picks a tone on another screen.
		SmileAlarmPageFragment.alarmTonePosition = 0;
		AppUtils.seletedItems.clear();
		
	}
	/*
	 * getting all  data from local database into array 
	 */
	public void gettingDatafrmDbandStoretoArray()
	{			
		// No projection, filter or sort order: every column of every row is read, in the order the
		// provider returns them.
		Cursor mCursor = getContentResolver().query(AlarmData.CONTENT_URI, null, null, null, null);
		// A null cursor leaves alarm_list empty, which makes onCreate show the smiley image.
		if (mCursor != null) 
		{
			if (mCursor.moveToFirst()) 
			{
				do {

					HashMap<String, String> alarm_hash = new HashMap<String, String>();
					AlarmData alarmData = new AlarmData();
					alarmData.populateData(mCursor);
					// The name key is filled from alarm_id, so the row's name label shows that
					// value.
					alarm_hash.put("alarm_name", alarmData.alarm_id);
					alarm_hash.put("alarm_time", alarmData.alarm_time);
					alarm_hash.put("alarm_time_ampm", alarmData.alarm_time_ampm);
					alarm_hash.put("alarm_days", alarmData.alarm_days);
					alarm_hash.put("alarm_tone", alarmData.alarm_tone);
					// Rows are appended without clearing the list first; onCreate calls this once
					// per creation, so each alarm appears once.
					alarm_list.add(alarm_hash);

				} while (mCursor.moveToNext());
			}
			// Closed only after the loop has copied every row into plain strings, so no map
			// depends on the cursor.
			mCursor.close();
		}

	}



}
