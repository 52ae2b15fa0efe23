/*
 * Shows the About screen: it fills in a version label and wires four controls. Back closes the
 * screen, and the update row starts an FIR SDK update check whose outcome goes to
 * MyVersionCheckCallBack. The remaining two rows open GuideActivity and AboutMeIntroduceActivity.
 */
package seldetro.byhhandroid.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import seldetro.byhhandroid.R;
import seldetro.byhhandroid.Version.MyVersionCheckCallBack;

import im.fir.sdk.FIR;

public class AboutMeActivity extends Activity {

    private TextView tvVersion;
    private RelativeLayout btnUpdate;
    private RelativeLayout btnGuide;
    private RelativeLayout btnIntroduce;
    private ImageButton btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_me);

        tvVersion = (TextView) findViewById(R.id.tv_version);
        btnUpdate = (RelativeLayout) findViewById(R.id.btn_update);
        btnGuide = (RelativeLayout) findViewById(R.id.btn_goto_guide);
        btnIntroduce = (RelativeLayout) findViewById(R.id.btn_introduce);
        btnBack = (ImageButton) findViewById(R.id.btn_back);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The label always reads "V1.0.0", because getVersion returns a fixed string.
        tvVersion.setText("V" + getVersion());

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap starts a new check. The activity and the flag false are handed to the
                // callback, which handles any outcome; nothing here waits for the result.
                FIR.checkForUpdateInFIR("YOUR_FIR_API_TOKEN", new MyVersionCheckCallBack(AboutMeActivity.this,false));
            }
        });

        btnGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), GuideActivity.class);
                // GuideActivity gets the "place" extra set to "guide"; the intro row below starts
                // its activity with no extras.
                intent.putExtra("place", "guide");
                startActivity(intent);
            }
        });

        btnIntroduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(),AboutMeIntroduceActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Returns a fixed string and reads nothing from the installed package, so the shown version
     * changes only when this literal is edited.
     */
    private String getVersion() {
        return "1.0.0";
    }

}
