/*
 * Shows a screen where a button starts a speed test off the main thread and three fields show the
 * stored outcome. The click handler checks connectivity, disables the button and starts
 * SpeedTestTask. Its doInBackground runs ConnectionUtil.runSpeedTest, which stores ping, download
 * and upload in SharedPreferenceManager. onPostExecute reads those values back onto the screen and
 * re-enables the button. The speeds are shown as the raw stored Mbps strings, with no unit
 * conversion here.
 */
package app.pnd.speedmeter_pro.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.pnd.speedmeter_pro.R;
import app.pnd.speedmeter_pro.managers.SharedPreferenceManager;
import app.pnd.speedmeter_pro.utils.AppUtil;
import app.pnd.speedmeter_pro.utils.ConnectionUtil;
import app.pnd.speedmeter_pro.utils.SpeedTestSingleTon;

/**
 * Fragment for running a speed test and showing its ping, download and upload.
 */
public class SpeedTestFragment extends Fragment {
    private TextView tvSpeedPingValue, tvSpeedDownloadValue, tvSpeedUploadValue;
    private Button btnStartTest;

    public SpeedTestFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_speed_test, container, false);
        tvSpeedPingValue = (TextView) view.findViewById(R.id.tvSpeedPingValue);
        tvSpeedDownloadValue = (TextView) view.findViewById(R.id.tvSpeedDownloadValue);
        tvSpeedUploadValue = (TextView) view.findViewById(R.id.tvSpeedUploadValue);
        // All three value fields share the digital typeface that SpeedTestSingleTon loads once.
        tvSpeedPingValue.setTypeface(SpeedTestSingleTon.getInstance(getActivity()).getDSDIGITypeFace());
        tvSpeedDownloadValue.setTypeface(SpeedTestSingleTon.getInstance(getActivity()).getDSDIGITypeFace());
        tvSpeedUploadValue.setTypeface(SpeedTestSingleTon.getInstance(getActivity()).getDSDIGITypeFace());
        btnStartTest = (Button) view.findViewById(R.id.btnStartTest);
        btnStartTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtil.isInternetConnected(getActivity())) {
                    // The button stays disabled until onPostExecute, so a second tap cannot start
                    // another test while one is running.
                    btnStartTest.setEnabled(false);
                    // The task's own context field gets the application context rather than the
                    // activity; it still reaches this fragment's views through the outer class.
                    new SpeedTestTask(getActivity().getApplicationContext()).execute();
                } else {
                    Toast.makeText(getActivity(), "No network Connection!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }

    /**
     * Inner rather than static, so onPostExecute can reach the fragment's text fields and button.
     */
    private class SpeedTestTask extends AsyncTask<Void, Void, Boolean> {
        private final Context context;

        SpeedTestTask(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return ConnectionUtil.runSpeedTest(context);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            btnStartTest.setEnabled(true);
            // Unboxing is safe here because runSpeedTest returns a primitive boolean, so success
            // is never null.
            if (success) {
                tvSpeedPingValue.setText(SharedPreferenceManager.getPingSpeed(context));
                tvSpeedDownloadValue.setText(SharedPreferenceManager.getDownloadSpeed(context));
                tvSpeedUploadValue.setText(SharedPreferenceManager.getUploadSpeed(context));
            } else {
                Toast.makeText(context, "Speed test failed!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
