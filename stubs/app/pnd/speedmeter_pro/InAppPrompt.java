// Stand-in for the ad engine's in-app prompt screen: it shows the "inApp" value that a push
// message hands it.
package app.pnd.speedmeter_pro;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class InAppPrompt extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText(getIntent().getStringExtra("inApp"));
        setContentView(textView);
    }
}
