/*
 * Shows the latest test's ping, download and upload values, read from SharedPreferenceManager,
 * above a ListView of stored past results loaded through SpeedTestDBAdapter. onCreateView loads
 * the history and the speed unit, then initializeUI binds the views, picks Kbps or Mbps labels and
 * icons, and wires the delete button. While the fragment is resumed, UpdateBroadcast listens for
 * AppConstants.BROAD_CAST and repeats the same reads to refresh the screen; onPause unregisters
 * it. Deleting removes the rows the adapter has marked as selected, reloads the list and replaces
 * the adapter. The host can call isResultItemSelected to find out whether selection mode is active
 * and leave it.
 */
package app.pnd.speedmeter_pro.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.pnd.speedmeter_pro.R;
import app.pnd.speedmeter_pro.activities.PageActivity;
import app.pnd.speedmeter_pro.adapters.TestResultAdapter;
import app.pnd.speedmeter_pro.database.SpeedTestDBAdapter;
import app.pnd.speedmeter_pro.managers.SharedPreferenceManager;
import app.pnd.speedmeter_pro.models.SpeedDataItem;
import app.pnd.speedmeter_pro.utils.AppConstants;
import app.pnd.speedmeter_pro.utils.AppUtil;
import app.pnd.speedmeter_pro.utils.SpeedTestSingleTon;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Fragment for showing results
 *
 */
public class ResultFragment extends Fragment implements View.OnClickListener {

    private TextView tvResultDownLoad, tvResultDownLoadValue, tvResultDownLoadMBPS, tvResultUpload,
            tvResultUpLoadMBPS, tvResultUpLoadValue, tvResultPingValue,
            tvResultPing, tvResultPingMS;
    /**
     * Read when the view is created and again on every broadcast, then handed to each new
     * TestResultAdapter so list rows use the same unit.
     */
    private String unit;
    private DecimalFormat decimalFormat;
    private SpeedTestDBAdapter speedTestDBAdapter;
    /**
     * Replaced by a fresh list from the database after every load, delete or broadcast, not
     * updated in place.
     */
    ArrayList<SpeedDataItem> speedDataItems = new ArrayList<>();
    private ListView listView;
    /**
     * Stays null until a non-empty history has been loaded. After that it is rebuilt on each
     * reload rather than updated, which also drops any selection.
     */
    TestResultAdapter testResultAdapter;
    /**
     * Created once with the fragment and reused across every resume and pause, so registering and
     * unregistering always act on the same receiver.
     */
    UpdateBroadcast updateBroadcast = new UpdateBroadcast();
    ImageView imageViewDownloadMbps;
    private ImageView imageViewUploadMbps;
    ImageView deleteButton;

    public ResultFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_result, container, false);
        decimalFormat = new DecimalFormat(".##");
        speedTestDBAdapter = new SpeedTestDBAdapter(getActivity());
        // getSpeedList opens and closes its own connection, so this read needs no open() call.
        speedDataItems = speedTestDBAdapter.getSpeedList();
        unit = SharedPreferenceManager.getSpeedUnit(getActivity());
        PageActivity.isBeginTest = false;
        initializeUI(view);
        return view;
    }

    private void initializeUI(View view) {
        imageViewDownloadMbps = (ImageView) view.findViewById(R.id.imageViewDownloadMbps);
        imageViewUploadMbps = (ImageView) view.findViewById(R.id.imageViewUploadMbps);
        deleteButton = (ImageView) view.findViewById(R.id.deleteButton);
        tvResultPing = (TextView) view.findViewById(R.id.tvResultPing);
        tvResultPingValue = (TextView) view.findViewById(R.id.tvResultPingValue);
        tvResultUpLoadValue = (TextView) view.findViewById(R.id.tvResultUpLoadValue);
        tvResultUpLoadMBPS = (TextView) view.findViewById(R.id.tvResultUpLoadMBPS);
        tvResultPingMS = (TextView) view.findViewById(R.id.tvResultPingMS);
        tvResultDownLoad = (TextView) view.findViewById(R.id.tvResultDownLoad);
        tvResultDownLoadValue = (TextView) view.findViewById(R.id.tvResultDownLoadValue);
        tvResultDownLoadMBPS = (TextView) view.findViewById(R.id.tvResultDownLoadMBPS);
        tvResultUpload = (TextView) view.findViewById(R.id.tvResultUpload);
        tvResultPing.setTypeface(SpeedTestSingleTon.getInstance(getActivity()).getDSDIGITypeFace());
        tvResultPingValue.setTypeface(SpeedTestSingleTon.getInstance(getActivity()).getDSDIGITypeFace());
        tvResultUpLoadValue.setTypeface(SpeedTestSingleTon.getInstance(getActivity()).getDSDIGITypeFace());
        tvResultPingMS.setTypeface(SpeedTestSingleTon.getInstance(getActivity()).getDSDIGITypeFace());
        tvResultDownLoad.setTypeface(SpeedTestSingleTon.getInstance(getActivity()).getDSDIGITypeFace());
        tvResultDownLoadValue.setTypeface(SpeedTestSingleTon.getInstance(getActivity()).getDSDIGITypeFace());
        tvResultDownLoadMBPS.setTypeface(SpeedTestSingleTon.getInstance(getActivity()).getDSDIGITypeFace());
        tvResultUpload.setTypeface(SpeedTestSingleTon.getInstance(getActivity()).getDSDIGITypeFace());
        tvResultUpLoadMBPS.setTypeface(SpeedTestSingleTon.getInstance(getActivity()).getDSDIGITypeFace());
        listView = (ListView) view.findViewById(R.id.listViewResult);
        // Ping is shown as stored, whatever the unit; only download and upload are converted.
        tvResultPingValue.setText(SharedPreferenceManager.getPingSpeed(getActivity()));
        // The comparison ignores case, and any stored unit other than Kbps falls through to the
        // Mbps branch. Stored speeds are in Mbps, so only the Kbps branch converts them, through
        // AppUtil.convertMbpsToKbps.
        if (SharedPreferenceManager.getSpeedUnit(getActivity()).equalsIgnoreCase("Kbps")) {
            imageViewUploadMbps.setImageResource(R.drawable.upload_kbps_un);
            imageViewDownloadMbps.setImageResource(R.drawable.download_kbps_un);
            tvResultUpLoadMBPS.setText("KBPS");
            tvResultDownLoadMBPS.setText("KBPS");
            tvResultDownLoadValue.setText(AppUtil.convertMbpsToKbps(SharedPreferenceManager.getDownloadSpeed(getActivity())) + "");
            tvResultUpLoadValue.setText(AppUtil.convertMbpsToKbps(SharedPreferenceManager.getUploadSpeed(getActivity())) + "");
        } else {
            imageViewUploadMbps.setImageResource(R.drawable.upload_mbps_un);
            imageViewDownloadMbps.setImageResource(R.drawable.download_mbps_un);
            tvResultUpLoadMBPS.setText("MBPS");
            tvResultDownLoadMBPS.setText("MBPS");
            tvResultDownLoadValue.setText(SharedPreferenceManager.getDownloadSpeed(getActivity()) + "");
            tvResultUpLoadValue.setText(SharedPreferenceManager.getUploadSpeed(getActivity()) + "");
        }

        // The delete button is shown, and an adapter is created, only when there is at least one
        // stored result.
        if (speedDataItems != null && speedDataItems.size() > 0) {
            deleteButton.setVisibility(View.VISIBLE);
            testResultAdapter = new TestResultAdapter(getActivity(), speedDataItems, unit);
            listView.setAdapter(testResultAdapter);
        } else {
            deleteButton.setVisibility(View.GONE);
        }

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("SpeedTest", "Call Full Ads");
                // testResultAdapter must not be null here. That holds because the button is
                // visible only after an adapter has been set, and after a delete the new adapter
                // stays in place even when the list is empty.
                if (testResultAdapter.getSelectedItem().size() > 0) {
                    // Deletes first and then re-queries, so the list shown reflects the rows that
                    // actually remain, and the new adapter starts with nothing selected.
                    speedTestDBAdapter.deleteListData(testResultAdapter.getSelectedItem());
                    speedDataItems = speedTestDBAdapter.getSpeedList();
                    if (speedDataItems != null) {
                        testResultAdapter = new TestResultAdapter(getActivity(), speedDataItems, unit);
                        listView.setAdapter(testResultAdapter);
                        // Hides the button once the last row is gone, which matches the empty case
                        // in the setup above.
                        if (speedDataItems.isEmpty()) {
                            deleteButton.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Shown when nothing is selected; items become selectable only after a long
                    // press, as the message says.
                    Toast.makeText(getActivity(), "First Long press on item and select items.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * method to check whether the is long pressed
     *
     * @return returns true if item is selected
     */
    public boolean isResultItemSelected() {
        // Both reports and resets: when selection mode is active it returns true and clears the
        // checkboxes, so a second call returns false. It also returns false when no adapter exists
        // yet.
        boolean isSelected = false;
        if (testResultAdapter != null) {
            isSelected = testResultAdapter.getCheckboxStatus();
            if (isSelected) {
                testResultAdapter.refreshCheckboxStatus();
            }
        }
        return isSelected;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here is paired with unregistration in onPause, so the receiver is
        // registered only while the fragment is resumed. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        registerBroadCast();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The field is set when the fragment is constructed, so this check always passes in the
        // shown code.
        if (updateBroadcast != null)
            getActivity().unregisterReceiver(updateBroadcast);
    }

    /**
     * Registering the intent filter.
     */
    private void registerBroadCast() {
        IntentFilter intentFilter = new IntentFilter(AppConstants.BROAD_CAST);
        getActivity().registerReceiver(updateBroadcast, intentFilter);
    }


    /**
     * Broadcast receiver that refreshes the shown results when new data is broadcast.
     */
    public class UpdateBroadcast extends BroadcastReceiver {
        /**
         * Ignores the intent's contents and re-reads everything from preferences and the database.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String pingSpeed = SharedPreferenceManager.getPingSpeed(getActivity());
            String downloadSpeed = SharedPreferenceManager.getDownloadSpeed(getActivity());
            String uploadSpeed = SharedPreferenceManager.getUploadSpeed(getActivity());
            // These raw values are overwritten below for download and upload once the unit is
            // known; only ping keeps this text.
            tvResultDownLoadValue.setText(downloadSpeed);
            tvResultPingValue.setText(pingSpeed);
            tvResultUpLoadValue.setText(uploadSpeed);
            unit = SharedPreferenceManager.getSpeedUnit(getActivity());
            speedDataItems = speedTestDBAdapter.getSpeedList();
            // Shows the button and rebuilds the adapter only when the list is non-empty. An empty
            // history leaves the button's visibility and the current adapter as they were.
            if (speedDataItems != null && speedDataItems.size() > 0) {
                deleteButton.setVisibility(View.VISIBLE);
                testResultAdapter = new TestResultAdapter(getActivity(), speedDataItems, unit);
                listView.setAdapter(testResultAdapter);
            }
            // Repeats the unit handling from initializeUI so labels, icons and values follow a
            // unit change made since the view was created.
            if (SharedPreferenceManager.getSpeedUnit(getActivity()).equalsIgnoreCase("Kbps")) {
                imageViewUploadMbps.setImageResource(R.drawable.upload_kbps_un);
                imageViewDownloadMbps.setImageResource(R.drawable.download_kbps_un);
                tvResultUpLoadMBPS.setText("KBPS");
                tvResultDownLoadMBPS.setText("KBPS");
                tvResultDownLoadValue.setText(AppUtil.convertMbpsToKbps(SharedPreferenceManager.getDownloadSpeed(getActivity())) + "");
                tvResultUpLoadValue.setText(AppUtil.convertMbpsToKbps(SharedPreferenceManager.getUploadSpeed(getActivity())) + "");
            } else {
                imageViewUploadMbps.setImageResource(R.drawable.upload_mbps_un);
                imageViewDownloadMbps.setImageResource(R.drawable.download_mbps_un);
                tvResultUpLoadMBPS.setText("MBPS");
                tvResultDownLoadMBPS.setText("MBPS");
                tvResultDownLoadValue.setText(SharedPreferenceManager.getDownloadSpeed(getActivity()) + "");
                tvResultUpLoadValue.setText(SharedPreferenceManager.getUploadSpeed(getActivity()) + "");
            }

        }
    }

}
