/*
 * Base activity for the app's screens, holding shared state and helpers. onCreate reads the
 * "config" preferences, the stored advert id and city, and an analytics instance. showLoginDialog
 * starts Google sign-in with request code 100, and onActivityResult stores the returned profile in
 * preferences and uploads it on a background thread. downloadAndShare hands a URL to
 * ImageDownloadThread, which later calls shareImage through a FileProvider URI. The class also
 * tracks one progress dialog at a time and checks and requests storage permission.
 */
package com.pelnozo.tools.sharegroup.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import app.task.UserUploadTask;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelnozo.tools.sharegroup.R;

import java.io.File;
import java.util.HashMap;

public class BaseActivity extends AppCompatActivity {

    /**
     * Opened in onCreate, so still null if used before super.onCreate runs in a subclass.
     */
    public SharedPreferences preferences;
    public FirebaseAnalytics analytics;

    /**
     * Read once in onCreate and empty when not stored yet. A later write to "advert_id" is not
     * seen until the activity is created again.
     */
    public String advertId;
    public String city;
    public GoogleSignInClient signInClient;

    /**
     * Holds the last dialog shown; showProgressDialog dismisses it before creating another.
     */
    public Dialog progressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = getSharedPreferences("config", Context.MODE_PRIVATE);
        advertId = preferences.getString("advert_id", "");
        city = preferences.getString("city", "");
        analytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When this activity is the only one in its task, MainActivity is started first so that
        // pressing up does not leave the app.
        if (item.getItemId() == android.R.id.home) {
            if (isTaskRoot()) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code that showLoginDialog passes to startActivityForResult.
        if (requestCode == 100) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Throws ApiException when sign-in failed or was cancelled. The catch logs the
                // status code, records LOGIN_FAIL and shows a toast.
                GoogleSignInAccount account = task.getResult(ApiException.class);

                String email = account.getEmail();
                String userName = account.getDisplayName();
                String familyName = account.getFamilyName();
                Uri personPhoto = account.getPhotoUrl();

                SharedPreferences preferences = getSharedPreferences("config", Context.MODE_PRIVATE);
                preferences.edit().putString("email", email).commit();
                preferences.edit().putString("userName", userName).commit();
                String userIconUri = "";
                // The icon is stored only for a non-empty photo URL; otherwise an icon saved by an
                // earlier sign-in stays in preferences.
                if (null != personPhoto && !TextUtils.isEmpty(personPhoto.toString())) {
                    preferences.edit().putString("userIcon", personPhoto.toString()).commit();
                    userIconUri = personPhoto.toString();
                }
                // Upload payload: the advert id as contributor plus the profile fields. photoUrl
                // is included only when present, and familyName may be null.
                HashMap<String, String> params = new HashMap<>();
                params.put("contributor", advertId);
                params.put("firstName", userName);
                params.put("familyName", familyName);
                params.put("email", email);
                if(!TextUtils.isEmpty(userIconUri)){
                    params.put("photoUrl", userIconUri);
                }

                // The upload runs off the main thread. LOGIN_SUCCESS is logged once the thread
                // starts, not when the upload finishes.
                new Thread(new UserUploadTask(this, params)).start();

                analytics.logEvent("LOGIN_SUCCESS", null);
            } catch (ApiException e) {
                e.printStackTrace();
                Log.w("test", "signInResult:failed code=" + e.getStatusCode());

                analytics.logEvent("LOGIN_FAIL", null);

                Toast.makeText(this, "Login failed,try again later!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shares the file at path with the given text through a chooser. The authority must name a
     * FileProvider declared for this app whose paths cover the file's directory; otherwise
     * getUriForFile throws an exception.
     */
    public void shareImage(String text, String path){
        Intent shareImgIntent=new Intent(Intent.ACTION_SEND);
        File file = new File(path);

        shareImgIntent.setType("image/*");
        shareImgIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareImgIntent.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(this, "com.pelnozo.tools.sharegroup.provider", file));
        try {
            startActivity(Intent.createChooser(shareImgIntent, getString(R.string.app_name)));
        }catch (ActivityNotFoundException exception){

        }
    }

    /**
     * Returns at once. The thread downloads imgUrl into the external cache and later calls
     * shareImage on the UI thread.
     */
    public void downloadAndShare(String text, String imgUrl){
        new ImageDownloadThread(this, imgUrl, text).start();

    }

    public boolean hasStoragePermission() {
        // Below API 23 the permission is granted at install time.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Shows a cancelable, untitled dialog with a fully transparent background and the simple
     * progress layout. With a null context the old dialog is dismissed but no new one is shown.
     */
    public void showProgressDialog(Context context) {
        if(progressDialog != null)
            progressDialog.dismiss();
        if (context != null) {
            progressDialog = new Dialog(context);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.dialog_progress_simple);
            ColorDrawable background = new ColorDrawable(Color.WHITE);
            background.setAlpha(0);
            progressDialog.getWindow().setBackgroundDrawable(background);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            // Dismissal is skipped while the activity is finishing; the field keeps its reference
            // either way.
            if(!isFinishing()){
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Uses request code 0; any exception is printed and rethrown to the caller.
     */
    public void requestStoragePermission(){
        try {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }catch (Exception e){
            e.printStackTrace();
            throw e;
        }
    }

    public AlertDialog loginDialog;

    /**
     * Builds a new dialog on each call and stores it in loginDialog, which both buttons dismiss.
     */
    public void showLoginDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_login, null, false);
        contentView.findViewById(R.id.iv_closed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginDialog.dismiss();
            }
        });
        contentView.findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginDialog.dismiss();
                // Configure sign-in to request the user's ID, email address, and basic
                // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
                GoogleSignInOptions.Builder optionsBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
                // Asks for an ID token for the server client id in resources, plus the email. The
                // email is read back from the account in onActivityResult.
                optionsBuilder.requestIdToken(getString(R.string.server_client_id));
                optionsBuilder.requestEmail();
                GoogleSignInOptions gso = optionsBuilder.build();

                // Build a GoogleSignInClient with the options specified by gso.
                signInClient = GoogleSignIn.getClient(BaseActivity.this, gso);

                Intent signInIntent = signInClient.getSignInIntent();
                startActivityForResult(signInIntent, 100);
            }
        });
        builder.setView(contentView);
        loginDialog = builder.create();
        loginDialog.show();
    }
}
