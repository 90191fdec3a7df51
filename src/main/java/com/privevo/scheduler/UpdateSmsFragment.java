/*
 * Edits one stored scheduled SMS and, on save, replaces it: the old row in sms_table and its alarm
 * are removed, and a one-shot alarm and a new row are written under a fresh id. onCreateView fills
 * the views and scheduledTime from the list entry named by the arguments. Taps on timeLayout and
 * recipientLayout open time and date pickers that update scheduledTime and the shown text. A tap
 * on dateLayout starts the contacts picker, whose result returns through onActivityResult, where
 * the picked name and mobile number replace the recipient. Save hands the number and message to
 * MyBroadcastReceiver as extras on the alarm's intent.
 */
package com.privevo.scheduler;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.model.SmsItem;

import java.util.ArrayList;
import java.util.Calendar;

public class UpdateSmsFragment extends Fragment implements View.OnClickListener {
    int year;
    int month;
    int day;
    int hourOfDay;
    int minute;
    RelativeLayout recipientLayout,dateLayout,timeLayout;
    Button saveButton;
    EditText messageInput;
    TextView timeText,dateText;
    ImageView backButton;
    Calendar now, scheduledTime;
    /**
     * timeEnabled gates both picker callbacks and is reset each time a picker opens.
     */
    Boolean timeEnabled =true, dateEnabled = true ;
    String  recordId;
    private Uri contactUri;

    private String contactId;
    TextView recipientText;
    /**
     * contactName and contactNumber are filled from a picked contact. useContactNumber turns true
     * once a contact is picked, and from then on save uses contactNumber instead of the stored
     * number.
     */
    String contactName = "",contactNumber = "";
    Boolean useContactNumber = false;
    private com.facebook.ads.AdView adView;
    SQLiteDatabase database;
    /**
     * Position of the edited entry in records, read from the "data1" argument.
     */
    int recipientIndex;

    ArrayList<SmsItem> records = new ArrayList();

    // Deletes the stored record and cancels its pending alarm.
    private void cancelAlarm(){

        // recordId is copied from the same entry's id in onCreateView, so both name one record; it
        // must parse as an int.
        int selectedid = Integer.parseInt(recordId);
        String smsID[] = new String[] { records.get(recipientIndex).id };

        AlarmManager am = (AlarmManager) (getActivity().getSystemService(getActivity().ALARM_SERVICE));
        Intent myIntent = new Intent(getActivity(),MyBroadcastReceiver.class);
        myIntent.setAction("com.privevo.scheduler.action.SMS_SEND");
        database.delete("sms_table","_ID=?",smsID);

        // Matching ignores extras, so this intent without the phone and message extras still
        // cancels the alarm created with them, as long as the request code and action are the
        // same.
        PendingIntent pi = PendingIntent.getBroadcast(getActivity(), selectedid, myIntent, 0);
        am.cancel(pi);
    }

    /**
     * Looks up the contact's id, then its first mobile-type number. If there is none,
     * contactNumber is left empty and saving is refused. contactUri must be set first.
     */
    private void loadContactPhone() {
        contactNumber = "";
        Cursor cursor = getActivity().getContentResolver().query(contactUri,
                new String[]{ ContactsContract.Contacts._ID }, null, null, null);
        if (cursor.moveToFirst()) {
            contactId = cursor.getString((cursor.getColumnIndex(ContactsContract.Contacts._ID)));
        }
        cursor.close();
        cursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND "+ContactsContract.CommonDataKinds.Phone.TYPE+" = "
                        + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, new String[]{contactId},null);
        if (cursor.moveToFirst())
            contactNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
        cursor.close();
    }
    private void loadContactName() {
        // A null projection reads all columns. Only DISPLAY_NAME of the first row is used, and
        // contactName keeps its earlier value if no row comes back.
        Cursor cursor = getActivity().getContentResolver().query(contactUri, null, null, null, null);
        if (cursor.moveToFirst())
            contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

        cursor.close();
    }



    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Request code 1 is the contacts pick started from onClick.
        switch (reqCode) {
            case (1):
                if (resultCode == Activity.RESULT_OK) {
                    // Both loaders read contactUri, so it must be set here before they run.
                    contactUri = data.getData();
                    // From here on, save sends to contactNumber, and an empty number blocks save.
                    useContactNumber = true;
                    loadContactName();
                    loadContactPhone();
                    // Shown as "Name<number>". Save checks that this text and a picked number are
                    // non-empty.
                    recipientText.setText(contactName +"<"+ contactNumber+">");
                }
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void onClick(final View view) {
        if (view == timeLayout) {
            timeEnabled=true;
            dateEnabled = true;
            hourOfDay = now.get(Calendar.HOUR_OF_DAY);
            minute = now.get(Calendar.MINUTE);
       TimePickerDialog timePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener(){
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    if (timeEnabled) {
                        // set(HOUR, h) with AM_PM forced to AM resolves to hour of day h. An hour
                        // that reads back as 0 is shown as 12: a pick of 12:30 reads back as HOUR
                        // 0, PM, and shows "12:30  PM".
                        scheduledTime.set(Calendar.SECOND, 0);
                        scheduledTime.set(Calendar.MINUTE, minute);
                        scheduledTime.set(Calendar.HOUR, hourOfDay);
                        scheduledTime.set(Calendar.AM_PM, Calendar.AM);
                        String meridian = (scheduledTime.get(Calendar.AM_PM) == (Calendar.AM)) ? "AM" : "PM";
                        String hOfDay = (scheduledTime.get(Calendar.HOUR) > 9) ? String.valueOf(scheduledTime.get(Calendar.HOUR)) : '0' + String.valueOf(scheduledTime.get(Calendar.HOUR));
                        String min = (minute > 9) ? String.valueOf(minute) : '0' + String.valueOf(minute);
                        String am = hOfDay.equalsIgnoreCase("00")?"12":hOfDay;
                        String timeString = am + ":" + min + "  " + meridian;
                        SpannableString ss1=  new SpannableString(timeString);
                        ss1.setSpan(new RelativeSizeSpan(1.5f), 0,5, 0);
                        timeText.setText(ss1);
                    }
                }
            }, hourOfDay, minute, false);
            timePicker.setOnDismissListener(new DialogInterface.OnDismissListener(){
                 @Override
                 public void onDismiss(android.content.DialogInterface dialog) {
                      dialog.dismiss();
                 }

                    });
            timePicker.setCancelable(false);
            timePicker.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                         // The set listener checks this flag, so a cancelled pick leaves
                         // scheduledTime and the text unchanged.
                         timeEnabled = false;
                         dialog.cancel();
                         } });
            timePicker.show();
        }
        // recipientLayout opens the date picker, seeded with today's date.
        if(view==recipientLayout){
            timeEnabled=true;
            dateEnabled = true;
            year = now.get(Calendar.YEAR);
            month = now.get(Calendar.MONTH);
            day = now.get(Calendar.DATE);
            DatePickerDialog datePicker =   new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    // Changes only the year, month and day of scheduledTime and keeps the picked
                    // time of day; the 0-based month indexes the months array directly.
                    if (timeEnabled) {
                        scheduledTime.add(Calendar.DATE,0);
                        String date = String.valueOf(dayOfMonth);
                        String months[]={"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
                        String DateMonth = months[month];
                        String dateString = date + "  " + DateMonth + " " + year;
                        SpannableString ss1=  new SpannableString(dateString);
                        ss1.setSpan(new RelativeSizeSpan(1.5f), 0,2, 0);
                        dateText.setText(ss1);
                        now.setTimeInMillis(System.currentTimeMillis());
                        scheduledTime.set(Calendar.YEAR,year);
                        scheduledTime.set(Calendar.MONTH,month);
                        scheduledTime.set(Calendar.DATE,dayOfMonth);
                    }
                }
            }, year, month, day);
            datePicker.show();


        }
        if(view == saveButton) {
            // All four fields, and a newly picked contact's number, must be non-empty. If any is
            // empty, nothing is cancelled, scheduled or stored.
            if(recipientText.getText().toString().length()==0||(useContactNumber&&contactNumber.length()==0)||dateText.getText().toString().length()==0||timeText.getText().toString().length()==0||messageInput.getText().toString().length()==0){
                Toast.makeText(getActivity(), "Enter all feilds", Toast.LENGTH_SHORT).show();
            }

            else {

            // Runs only after validation passes; the old record and alarm are removed before the
            // new ones are made.
            cancelAlarm();
            String targetNo;
            // Without a newly picked contact, the number stored on the edited entry is reused.
            if (useContactNumber)
                targetNo = contactNumber;
            else
                targetNo = records.get(recipientIndex).contactNumber;

            String smsMessageStr = messageInput.getText().toString();
            Bundle b = new Bundle();
            // MyBroadcastReceiver receives the number and text as the "phoneNo" and "messageBody"
            // extras.
            b.putString("phoneNo", targetNo);
            b.putString("messageBody", smsMessageStr);
            Intent intent = new Intent(getActivity(),MyBroadcastReceiver.class);
            intent.putExtras(b);
            intent.setAction("com.privevo.scheduler.action.SMS_SEND");
            // The cast keeps the low 32 bits of the clock; the value becomes both the row key and
            // the request code that cancelAlarm parses back from recordId on a later edit.
            int unique_id = (int) (System.currentTimeMillis());
            PendingIntent pending_intent = PendingIntent.getBroadcast(getActivity(), unique_id , intent, 0);

            AlarmManager amp = (AlarmManager)getActivity().getSystemService(getActivity().ALARM_SERVICE);
            // One-shot alarm: SMS schedules saved here never repeat.
            amp.set(AlarmManager.RTC_WAKEUP, scheduledTime.getTimeInMillis(), pending_intent);
            Toast.makeText(getActivity(),"Scheduled", Toast.LENGTH_LONG).show();

            ContentValues values=new ContentValues();
            values.put("_ID",(unique_id));
            // The recipient text is stored as shown, so after a contact pick it holds
            // "Name<number>".
            values.put("ContactName",recipientText.getText().toString());
            values.put("ContactNumber",targetNo);
            values.put("msg", messageInput.getText().toString());
            values.put("Time",timeText.getText().toString());
            values.put("Date",dateText.getText().toString());
            values.put("sms_mili",scheduledTime.getTimeInMillis());
            database.insert("sms_table",null, values);
            getActivity().onBackPressed();

            }
        }
        if(view==dateLayout){

            // dateLayout starts the contacts picker; its result arrives in onActivityResult under
            // request code 1.
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, 1);
        }



    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,Bundle savedInstanceState)
    {
        // Builds the view, opens the shared database and loads the entry to edit; backButton gets
        // its own listener instead of onClick.
        View view=inflater.inflate(R.layout.sms_fragment_update,container,false);

        LinearLayout adContainer = (LinearLayout) view.findViewById(R.id.adView);
        adView = new com.facebook.ads.AdView(getActivity(), getActivity().getResources().getString(R.string.banner_ad_unit_id),com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        adContainer.addView(adView);
        adView.loadAd();

        scheduledTime = Calendar.getInstance();
        now = Calendar.getInstance();
        timeText = (TextView) view.findViewById(R.id.tvSMStime);
        dateText = (TextView)view.findViewById(R.id.tvSMSDate);
        recipientLayout = (RelativeLayout)view.findViewById(R.id.relDate);
        dateLayout = (RelativeLayout)view.findViewById(R.id.relTo);
        timeLayout = (RelativeLayout)view.findViewById(R.id.relTime);
        backButton = (ImageView)view.findViewById(R.id.btnback);
        saveButton = (Button) view.findViewById(R.id.btnSave);
        recipientText = (TextView) view.findViewById(R.id.toRecipient);
        messageInput = (EditText) view.findViewById(R.id.etmsgBody);

        dateLayout.setOnClickListener(this);
        recipientLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // The CREATE TABLE IF NOT EXISTS makes sure sms_table exists before save deletes from it
        // or inserts into it.
        database=getActivity().openOrCreateDatabase("SchedulerDB", Context.MODE_PRIVATE, null);
        database.execSQL("CREATE TABLE IF NOT EXISTS sms_table(_ID INTEGER PRIMARY KEY,ContactName VARCHAR,ContactNumber VARCHAR,msg VARCHAR,Time VARCHAR,Date VARCHAR,sms_mili INTEGER);");

        // The arguments must hold the list under "data" and the index under "data1", and the index
        // must lie within the list.
        Bundle bundle = getArguments();
        recipientIndex = bundle.getInt("data1");
        records = (ArrayList<SmsItem>) bundle.getSerializable("data");
        recordId = records.get(recipientIndex).id;
        recipientText.setText(records.get(recipientIndex).contactName);
        String months[]={"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
        String dateS = records.get(recipientIndex).date;
        SpannableString ss1=  new SpannableString(dateS);
        // setSpan needs at least two characters in the stored date and five in the stored time, or
        // it throws.
        ss1.setSpan(new RelativeSizeSpan(1.5f), 0,2, 0);
        dateText.setText(ss1);
        String timeS = records.get(recipientIndex).time;
        SpannableString ss2=  new SpannableString(timeS);
        ss2.setSpan(new RelativeSizeSpan(1.5f), 0,5, 0);
        timeText.setText(ss2);
        messageInput.setText(records.get(recipientIndex).message);
        // scheduledTime starts at the stored moment, so saving without new picks keeps the
        // original time.
        scheduledTime.setTimeInMillis(records.get(recipientIndex).timeMillis);




        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.back_slide_in, R.anim.back_slide_out);
                // The tag must match the one used when this fragment was added, or remove gets
                // null.
                ft.remove(getFragmentManager().findFragmentByTag("UpdateSMSschedule"));
                ft.commit();
                getFragmentManager().popBackStack();
            }
        });
        return view;
    }
}
