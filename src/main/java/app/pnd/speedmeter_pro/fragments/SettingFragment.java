/*
 * Runs the settings screen: an on/off switch and a group of interval buttons that drive a
 * repeating AlarmManager broadcast to AlarmReceiver, a Kbps/Mbps choice saved to preferences, and
 * the device's internal and external IP addresses looked up on a background thread. onCreateView
 * builds the view, wires every view and listener through initializeUI, starts the IP lookup and
 * reapplies the saved unit. The chosen interval sits in intervalTime and is saved by
 * scheduleRepeatingAlarm, while the on/off state is saved on its own flag. A receiver registered
 * in onResume and removed in onPause re-syncs the switch and buttons from preferences when a
 * settings broadcast arrives.
 */
package app.pnd.speedmeter_pro.fragments;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import app.pnd.speedmeter_pro.R;
import app.pnd.speedmeter_pro.activities.PageActivity;
import app.pnd.speedmeter_pro.managers.SharedPreferenceManager;
import app.pnd.speedmeter_pro.models.AlarmReceiver;
import app.pnd.speedmeter_pro.services.SpeedIntentService;
import app.pnd.speedmeter_pro.utils.AppConstants;
import app.pnd.speedmeter_pro.utils.AppUtil;
import app.pnd.speedmeter_pro.utils.ConnectionUtil;
import app.pnd.speedmeter_pro.utils.SpeedTestSingleTon;

public class SettingFragment extends Fragment{
    private RadioGroup mRadioAlarmScheduler;
    private PendingIntent pendingIntent;
    private Switch switchSpeedCheck;
    private ImageView imageViewKbps, imageViewMbps;
    RadioButton mRadioBtn2Min, mRadioBtn5Min, mRadioBtn10Min, mRadioBtn30Min, mRadioBtn1Hour;
    private RelativeLayout rlSettingCurrentServerLayout, rlSettingChangeServerLayout;
    private TextView tvSettingCurrentServer, tvSettingChangeServerTitle, tvSettingDisplaySpeed, tvSettingExternalIPTitle, tvSettingInternalIPTitle, tvSettingExternalIPValue, tvSettingInternalIPValue, tvSettingHostedBy, tvSettingHostedKM;
    /**
     * Created with the fragment and never reassigned, so the same receiver object is registered in
     * onResume and unregistered in onPause on every resume/pause cycle.
     */
    private RefreshSetting setting = new RefreshSetting();
    /**
     * Interval in minutes, defaulting to 30 until a radio button or the saved preference replaces
     * it; scheduleRepeatingAlarm converts it to milliseconds.
     */
    private int intervalTime = 30;
    /**
     * The host activity, set in onCreateView; startSpeedCheck reads it, so it must not run before
     * the view has been created.
     */
    private Context context;
    private String internalIP, externalIP;
    private static int SPLASH_TIME_OUT = 5000;

    public SettingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);

        context = getActivity();
        PageActivity.isBeginTest = false;
        initializeUI(view);
        // The lookup runs only when connected; otherwise a toast is shown and the IP fields keep
        // whatever text the layout gives them.
        if(AppUtil.isInternetConnected(getActivity())){
            new GetIPAddress().execute();
        }else{
            Toast.makeText(getActivity(), "No network Connection!", Toast.LENGTH_SHORT).show();
        }

      // Any stored unit other than "Kbps" (case ignored) selects Mbps; refreshData also writes the
      // unit back, so an unrecognized value is replaced by "Mbps".
      if(SharedPreferenceManager.getSpeedUnit(getActivity()).equalsIgnoreCase("Kbps")){
            refreshData(true);
      }else{
          refreshData(false);
      }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initializeUI(View view){

        mRadioAlarmScheduler = (RadioGroup) view.findViewById(R.id.radioGroupBtn);
        switchSpeedCheck = (Switch) view.findViewById(R.id.switchSpeedCheck);
        // This runs before the switch listener is attached below, so it schedules nothing; it only
        // shows the stored state.
        switchSpeedCheck.setChecked(SharedPreferenceManager.getIsIntervalActive(getActivity()));
        // The interval buttons are shown only while periodic checking is switched on.
        mRadioAlarmScheduler.setVisibility(switchSpeedCheck.isChecked() ? View.VISIBLE : View.GONE);
        rlSettingCurrentServerLayout = (RelativeLayout) view.findViewById(R.id.rlSettingCurrentServerLayout);
        rlSettingChangeServerLayout = (RelativeLayout) view.findViewById(R.id.rlSettingChangeServerLayout);
        tvSettingDisplaySpeed = (TextView) view.findViewById(R.id.tvSettingCurrentServer);
        tvSettingExternalIPTitle = (TextView) view.findViewById(R.id.tvSettingExternalIPTitle);
        tvSettingExternalIPValue =(TextView) view.findViewById(R.id.tvSettingExternalIPValue);
        tvSettingInternalIPTitle = (TextView) view.findViewById(R.id.tvSettingInternalIPTitle);
        tvSettingInternalIPValue =(TextView) view.findViewById(R.id.tvSettingInternalIPValue);
        tvSettingChangeServerTitle = (TextView) view.findViewById(R.id.tvSettingChangeServerTitle);
        tvSettingHostedBy =(TextView) view.findViewById(R.id.tvSettingHostedBy);
        tvSettingHostedKM =(TextView) view.findViewById(R.id.tvSettingHostedKM);
        tvSettingChangeServerTitle.setTypeface(SpeedTestSingleTon.getInstance(getActivity()).getDSDIGITypeFace());
        tvSettingDisplaySpeed.setTypeface(SpeedTestSingleTon.getInstance(getActivity()).getDSDIGITypeFace());
        tvSettingExternalIPTitle.setTypeface(SpeedTestSingleTon.getInstance(context).OpenSansSemiboldTypeFace());
        tvSettingExternalIPValue.setTypeface(SpeedTestSingleTon.getInstance(context).OpenSansSemiboldTypeFace());
        tvSettingInternalIPTitle.setTypeface(SpeedTestSingleTon.getInstance(context).OpenSansSemiboldTypeFace());
        tvSettingInternalIPValue.setTypeface(SpeedTestSingleTon.getInstance(context).OpenSansSemiboldTypeFace());
        tvSettingHostedBy.setTypeface(SpeedTestSingleTon.getInstance(context).OpenSansSemiboldTypeFace());
        tvSettingHostedKM.setTypeface(SpeedTestSingleTon.getInstance(context).OpenSansSemiboldTypeFace());

        imageViewKbps =(ImageView) view.findViewById(R.id.imageViewKmps);
        imageViewMbps =(ImageView) view.findViewById(R.id.imageViewMbps);

        mRadioBtn2Min = (RadioButton) view.findViewById(R.id.radioBtn2min);
        mRadioBtn5Min = (RadioButton) view.findViewById(R.id.radioBtn5min);
        mRadioBtn10Min = (RadioButton) view.findViewById(R.id.radioBtn10min);
        mRadioBtn30Min = (RadioButton) view.findViewById(R.id.radioBtn30min);
        mRadioBtn1Hour = (RadioButton) view.findViewById(R.id.radioBtn1hour);

        // Fires whenever the checked button changes, including when setIntervalRadioButtonChecked
        // checks a different button from code; reselecting the already checked button does not
        // call it.
        mRadioAlarmScheduler.setOnCheckedChangeListener ( new RadioGroup.OnCheckedChangeListener () {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // A speed check is started for every change, even when the id falls to the default
                // case.
                startSpeedCheck();
                switch (checkedId) {

                    case R.id.radioBtn2min:
                        intervalTime = 2;
                        // Each case sets the minutes before scheduling, because
                        // scheduleRepeatingAlarm reads intervalTime and saves it as the new
                        // preference.
                        scheduleRepeatingAlarm();
                       Toast.makeText(getActivity(),"" +getString(R.string.update_speed_in_every_2_minutes), Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.radioBtn5min:
                        intervalTime = 5;
                        scheduleRepeatingAlarm();
                        Toast.makeText(getActivity(),"" +getString(R.string.update_speed_in_every_5_minutes), Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.radioBtn10min:
                        intervalTime = 10;
                        scheduleRepeatingAlarm();
                        Toast.makeText(getActivity(),"" +getString(R.string.update_speed_in_every_10_minutes), Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.radioBtn30min:
                        intervalTime = 30;
                        scheduleRepeatingAlarm();
                        Toast.makeText(getActivity(),"" +getString(R.string.update_speed_in_every_30_minutes), Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.radioBtn1hour:
                        intervalTime = 60;
                        scheduleRepeatingAlarm();
                        Toast.makeText(getActivity(),"" +getString(R.string.update_speed_in_every_1_hours), Toast.LENGTH_SHORT).show();
                        break;
                    // An id outside the five buttons, such as -1 when the group is cleared, leaves
                    // the interval and the alarm as they were.
                    default:
                        break;
                }
                Log.i("SpeedTest", "Call Full Ads");
            }
        });

        // Turning the switch on can check a different radio button, which also runs the radio
        // listener, so a speed check and the alarm scheduling may each run twice.
        switchSpeedCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    startSpeedCheck();
                    // Reads the interval that scheduleRepeatingAlarm() last saved, so turning the
                    // switch back on restores the previous choice.
                    intervalTime = SharedPreferenceManager.getInterval(getActivity());
                    setIntervalRadioButtonChecked(intervalTime);
                    scheduleRepeatingAlarm();
                    mRadioAlarmScheduler.setVisibility(View.VISIBLE);
                    SharedPreferenceManager.setIsIntervalActive(true, getActivity());
                }else{
                    // Turning off clears the saved flag, cancels the alarm through the shared
                    // pendingIntent and removes the notification.
                    SharedPreferenceManager.setIsIntervalActive(false, getActivity());
                    cancel();
                    removeNotification();
                    mRadioAlarmScheduler.setVisibility(View.GONE);
                }
            }
        });

        imageViewKbps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData(true);
            }
        });

        imageViewMbps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData(false);
            }
        });
        Intent alarmIntent = new Intent(getActivity(), AlarmReceiver.class);
        // Built once per view with request code 0. cancel() and scheduleRepeatingAlarm() both need
        // this same instance so that cancelling matches the alarm that was scheduled.
        pendingIntent = PendingIntent.getBroadcast(getActivity(), 0, alarmIntent, 0);
    }

    /**
     * Swaps the selected and unselected images of the two unit buttons and saves the unit; used
     * both at startup and when either image is tapped.
     */
    private void refreshData(boolean isKbps){
        if(isKbps){
            imageViewMbps.setImageResource(R.drawable.mbps_un);
            imageViewKbps.setImageResource(R.drawable.kbps_s);
            SharedPreferenceManager.setSpeedUnit("Kbps", getActivity());
        }else{
            imageViewMbps.setImageResource(R.drawable.mbps_s);
            imageViewKbps.setImageResource(R.drawable.kbps_un);
            SharedPreferenceManager.setSpeedUnit("Mbps", getActivity());
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // setting is assigned at declaration and never set to null, so this check always passes;
        // unregistering here pairs with the registration in onResume.
        if(setting != null){
            getActivity().unregisterReceiver(setting);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("frg", "----onResume:");
        registerBroadCast();
    }
    private void registerBroadCast(){
        // Only broadcasts with the BROAD_SETTING action reach RefreshSetting.
        IntentFilter intentFilter = new IntentFilter(AppConstants.BROAD_SETTING);
        getActivity().registerReceiver(setting, intentFilter);
    }
    /**
     * Brings the UI in line with preferences; setChecked on the switch runs its listener only if
     * the state actually changes, which then schedules or cancels the alarm as well.
     */
    private void setSpeedTestRoutine(){
        if(SharedPreferenceManager.getIsIntervalActive(getActivity())){
            intervalTime = SharedPreferenceManager.getInterval(getActivity());
            setIntervalRadioButtonChecked(intervalTime);
            switchSpeedCheck.setChecked(true);
            mRadioAlarmScheduler.setVisibility(View.VISIBLE);
        }else{
            switchSpeedCheck.setChecked(false);
            mRadioAlarmScheduler.setVisibility(View.GONE);
        }
    }

    /**
     * Maps minutes to the matching button; any value other than 2, 5, 10, 30 or 60 leaves the
     * current selection untouched.
     */
    private void setIntervalRadioButtonChecked(int interval){
        switch(interval){
            case 2:
                mRadioBtn2Min.setChecked(true);
                break;
            case 5:
                mRadioBtn5Min.setChecked(true);
                break;
            case 10:
                mRadioBtn10Min.setChecked(true);
                break;
            case 30:
                mRadioBtn30Min.setChecked(true);
                break;
            case 60:
                mRadioBtn1Hour.setChecked(true);
                break;
            default:
                break;
        }
    }
    /**
     * Needs pendingIntent from initializeUI; cancelling with a different PendingIntent would not
     * match the scheduled alarm.
     */
    public void cancel()
    {
        AlarmManager manager = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
        manager.cancel(pendingIntent);
    }
    /**
     * Cancels the notification posted under id 1.
     */
    private void removeNotification() {
        NotificationManager nMgr = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(1);
    }


    /**
     * Because the same PendingIntent is reused, AlarmManager replaces any earlier alarm for it
     * instead of adding a second one.
     */
    public void scheduleRepeatingAlarm() {

       AlarmManager  manager = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);

        // For example 5 minutes gives 5 * 60 * 1000 = 300000 ms; the largest choice, 60, gives
        // 3600000, well within int range.
        int inTime = intervalTime * 60 * 1000; //1 min = 1*60*1000
        SharedPreferenceManager.setInterval(intervalTime, getActivity());
        // The first trigger time is the current time, so the receiver fires right away and then
        // every interval.
        manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), inTime, pendingIntent);
    }

    /**
     * Asks SpeedIntentService to run a check, passing the localized success message under the
     * "refresh" extra.
     */
    public void startSpeedCheck() {
        Intent service = new Intent(context, SpeedIntentService.class);
        String msg = context.getString(R.string.updatedsuccessfully);
        service.putExtra("refresh", "" + msg);
        context.startService(service);
    }

    /**
     * Non-static inner class, so onReceive can reach the fragment's views through
     * setSpeedTestRoutine.
     */
    public class RefreshSetting extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("Test", "---setting broadcast:");
            setSpeedTestRoutine();
        }
    }

    /**
     * doInBackground stores both addresses in fragment fields and returns null; onPostExecute then
     * reads those fields on the UI thread.
     */
    private class GetIPAddress extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            internalIP = AppUtil.getInternalIPAddress();
            // The external address is the response body of a public IP-echo service fetched over
            // HTTP.
            externalIP = ConnectionUtil.getData("http://checkip.amazonaws.com");
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // String concatenation turns a null address into the text "null" rather than throwing.
            tvSettingExternalIPValue.setText(""+externalIP);
            tvSettingInternalIPValue.setText(""+internalIP);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
