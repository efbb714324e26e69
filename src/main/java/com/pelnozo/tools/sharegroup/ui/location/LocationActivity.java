/*
 * Onboarding screen that asks for coarse location before moving on to MainActivity. The request
 * button either opens the runtime permission prompt or, if the permission is already held, turns
 * the switch image on and sets permissionGranted. onRequestPermissionsResult applies the prompt's
 * answer to the same flag and image. The next button goes on only once the flag is true, while
 * skip always goes on. Analytics events are logged for the skip, for the prompt and for its
 * outcome.
 */
package com.pelnozo.tools.sharegroup.ui.location;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelnozo.tools.sharegroup.R;
import com.pelnozo.tools.sharegroup.ui.MainActivity;

public class LocationActivity extends AppCompatActivity implements View.OnClickListener{
    public ImageView switchImage;
    /**
     * Set only by the request button or by the permission callback. Each new instance starts
     * false, so next stays blocked until the request button is tapped, even if the permission was
     * granted earlier.
     */
    public boolean permissionGranted = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        findViewById(R.id.skip_btn).setOnClickListener(this);
        switchImage = findViewById(R.id.request_btn);
        switchImage.setOnClickListener(this);
        findViewById(R.id.next_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.skip_btn:
                FirebaseAnalytics.getInstance(this).logEvent("CLICK_SKIP",null);
                intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                // finish ends this screen, so pressing back from MainActivity does not return
                // here.
                finish();
                break;
            case R.id.request_btn:
                if(ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
                    FirebaseAnalytics.getInstance(this).logEvent("REQUEST_PERMISSION",null);
                    // Request code 100 must match the check in onRequestPermissionsResult, or the
                    // answer is ignored.
                    ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},100);
                }else{
                    permissionGranted = true;
                    switchImage.setImageResource(R.mipmap.ic_switch_on);
                }
                break;
            case R.id.next_btn:
                if(permissionGranted) {
                    intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    Toast.makeText(this,R.string.request_location_permission,Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, since exactly one permission was requested. An empty
        // result array leaves both the flag and the image as they were.
        if(requestCode==100&&grantResults!=null){
            if(grantResults.length>0){
                if(grantResults[0]==PackageManager.PERMISSION_GRANTED) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("state", true);
                    FirebaseAnalytics.getInstance(this).logEvent("REQUEST_PERMISSION_RESULT", bundle);
                    switchImage.setImageResource(R.mipmap.ic_switch_on);
                    permissionGranted = true;
                }else{
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("state", false);
                    FirebaseAnalytics.getInstance(this).logEvent("REQUEST_PERMISSION_RESULT", bundle);
                    // A denial clears the flag but leaves the switch image as it was.
                    permissionGranted = false;
                }
            }
        }
    }
}
