/*
 * Profile tab that shows the stored user name and photo from the "config" preferences and sends
 * its buttons to other screens, a Google sign-in flow or a share action. Sign-in starts from
 * onClick with request code 100. onActivityResult commits email, name and photo URL to prefs,
 * starts a UserUploadTask on a new thread with those fields, and redraws through loadUserProfile.
 * When "share_img" is set, sharing sends a cached copy under the external cache's share folder
 * through shareImage, or otherwise starts a FileDownloadThread with the URL and message.
 */
package com.pelnozo.tools.sharegroup.ui.mine;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelnozo.tools.sharegroup.R;
import com.pelnozo.tools.sharegroup.ui.AboutActivity;
import com.pelnozo.tools.sharegroup.ui.WebViewActivity;
import com.pelnozo.tools.sharegroup.ui.discover.MyDiscoverActivity;
import com.pelnozo.tools.sharegroup.ui.group.JoinedGroupActivity;

import app.share.net.FileDownloadThread;
import app.share.net.UserUploadTask;

import java.io.File;
import java.util.HashMap;

public class MineFragment extends Fragment implements View.OnClickListener{
    public TextView nameText;
    public SimpleDraweeView photoView;
    public GoogleSignInClient signInClient;
    /**
     * The "config" store used by the sign-in result, the share settings and loadUserProfile. It is
     * assigned in onCreate, which runs before onCreateView calls loadUserProfile, so it is never
     * read unset there.
     */
    public  SharedPreferences prefs;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView= inflater.inflate(R.layout.fragment_mine,container,false);
        rootView.findViewById(R.id.login_btn).setOnClickListener(this);
        rootView.findViewById(R.id.joined_btn).setOnClickListener(this);
        rootView.findViewById(R.id.share_btn).setOnClickListener(this);
        rootView.findViewById(R.id.term_btn).setOnClickListener(this);
        rootView.findViewById(R.id.policy_btn).setOnClickListener(this);
        rootView.findViewById(R.id.about_btn).setOnClickListener(this);
        rootView.findViewById(R.id.service_btn).setOnClickListener(this);
         nameText =  rootView.findViewById(R.id.name_tv) ;
        photoView = rootView.findViewById(R.id.photo_iv);
        // Runs on every view creation, so a user who signed in before sees the stored name and
        // photo without signing in again.
        loadUserProfile();
        return rootView;
    }
    @Override
    public void onClick(View v) {
        // Cases that open a plain screen only assign intent and break, and the single
        // startActivity after the switch launches it.
        Intent intent = null;
        switch (v.getId()){
            case R.id.about_btn:
                intent = new Intent(getContext(), AboutActivity.class);
                break;
            case R.id.service_btn:
                intent = new Intent(getContext(), MyDiscoverActivity.class);
                break;
            case R.id.login_btn:
                // Builds on DEFAULT_SIGN_IN and adds an ID token for the server client id plus the
                // email scope. The result comes back in onActivityResult under request code 100.
                GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
                builder.requestIdToken(getString(R.string.server_client_id));
                builder.requestEmail();
                GoogleSignInOptions gso = builder.build();
                signInClient = GoogleSignIn.getClient(getContext(), gso);
                Intent signInIntent = signInClient.getSignInIntent();
                startActivityForResult(signInIntent, 100);
                // Uses return rather than break because this path has already launched its own
                // activity and has no intent for the code after the switch.
                return;
            case R.id.joined_btn:
                intent = new Intent(getContext(),JoinedGroupActivity.class);
                break;
            case R.id.share_btn:
                FirebaseAnalytics.getInstance(getContext()).logEvent("SHARE_APP",null);
                try {
                    // An empty image URL selects the text-only branch. shareMessage, which falls
                    // back to the share_msg resource when unset, is used only by the image branch;
                    // the text branch always uses the resource string.
                    String shareImgUrl = prefs.getString("share_img","");
                    String shareMessage = prefs.getString("share_text",getString(R.string.share_msg));
                    if(!TextUtils.isEmpty(shareImgUrl)){
                        // Below API 23 the permission is granted at install time.
                        boolean granted = Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            granted = getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                        }
                        // Without storage permission, the prompt is shown and this tap ends there
                        // without sharing anything. A failure while requesting is rethrown into
                        // the outer catch, which falls back to a text share.
                        if(!granted){
                            try {
                                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                            }catch (Exception e){
                                e.printStackTrace();
                                throw  e;
                            }
                            return;
                        }
                        // The cache file name is the last path segment of the URL. For example, a
                        // URL ending in "/img/banner.png" maps to the external cache's
                        // share/banner.png, so any two URLs with the same last segment use one
                        // cache file.
                        String[] parts = shareImgUrl.split("/");
                            String filename = parts[parts.length - 1];
                            String cachePath = getContext().getExternalCacheDir() + "/share";
                            File file = new File(cachePath, filename);
                            // An existing file is reused as it is, whatever the remote image now
                            // holds.
                            if (file.exists()) {
                                shareImage(shareMessage, file.getAbsolutePath());
                            } else {
                                (new FileDownloadThread(this, shareImgUrl, shareMessage)).start();
                            }


                    }else {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        // The send intent is restricted to one app package, with the invite link
                        // appended to the share_msg string.
                        sendIntent.setPackage("com.whatsapp");
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_msg)+"https://invites.example/invite");
                        // Without that app this throws, and the catch below opens the unrestricted chooser.
                        startActivity(sendIntent);
                    }
                }catch (Exception ex) {
                    // Fallback for any exception in the share paths above. It sends a text share
                    // with share_msg_link through the system chooser, and if even that finds no
                    // activity, the tap does nothing.
                    try{
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_msg_link)+"https://invites.example/invite");
                        startActivity(Intent.createChooser(sendIntent, "Share"));
                    }catch ( android.content.ActivityNotFoundException ex2) {
                    }
                }
                break;
            case R.id.term_btn:
                WebViewActivity.start(getContext(),"Term of use","https://www.site.example/tos.html");
                break;
            case R.id.policy_btn:
                WebViewActivity.start(getContext(),"Privacy Policy","https://www.site.example/policy.html");
                break;
        }
        // The share, terms and policy cases leave intent null.
        if(intent!=null)
            startActivity(intent);
    }

   /**
    * Gives code that holds a fragment reference a static way to run shareImage on that instance.
    */
   public static void shareImageVia(MineFragment fragment, String text, String path){
        fragment.shareImage(text,path);

    }
    /**
     * Wraps the file at path in a content URI from the FileProvider under this authority, so the
     * receiving app can read it through the granted URI. The authority must match the declared
     * provider and the file must lie under one of its configured paths, or getUriForFile throws
     * IllegalArgumentException. The text travels as EXTRA_TEXT with the image, and a missing
     * handler is silently ignored.
     */
    public final void shareImage(String text,String path){

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_TEXT,text);
        Uri uri = FileProvider.getUriForFile(getContext(),"com.pelnozo.tools.sharegroup.provider" ,new File(path));
        share.putExtra(Intent.EXTRA_STREAM,uri);
        try{
            startActivity(Intent.createChooser(share,getString(R.string.app_name)));
        }catch (ActivityNotFoundException e){

        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the sign-in request is handled here. getSignedInAccountFromIntent turns the
        // returned data into a task whose getResult throws ApiException when sign-in failed or was
        // cancelled.
        if(requestCode==100){
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                String email = account.getEmail();
                String name = account.getDisplayName();
                String familyName = account.getFamilyName();
                Uri photo = account.getPhotoUrl();
                // Each field gets its own editor and a synchronous commit, so the writes are on
                // disk before loadUserProfile below reads them.
                prefs.edit().putString("email",email).commit();
                prefs.edit().putString("userName",name).commit();
                String userImage ="";
                // userIcon is written only when the account has a non-empty photo URL. Otherwise
                // any icon stored earlier stays in prefs.
                if(photo!=null && !TextUtils.isEmpty(photo.toString())) {
                     userImage = photo.toString();
                    prefs.edit().putString("userIcon",photo.toString()).commit();
                }
                // Defaults to empty when never stored, and is sent as the contributor field.
                String advertId = prefs.getString("advert_id","");
                HashMap<String,String> params = new HashMap<>();
                params.put("contributor",advertId);
                params.put("firstName",name);
                params.put("familyName",familyName);
                params.put("email",email);
                if(!TextUtils.isEmpty(userImage))
                    params.put("photoUrl",userImage);

                (new Thread(new UserUploadTask(this,params))).start();
                // Redraws from the values just committed, so the name appears without recreating
                // the view.
                loadUserProfile();
                FirebaseAnalytics.getInstance(getContext()).logEvent("LOGIN_SUCCESS",null);
            } catch (ApiException e) {
                e.printStackTrace();
                Log.w("test", "signInResult:failed code=" + e.getStatusCode());
                FirebaseAnalytics.getInstance(getContext()).logEvent("LOGIN_FAIL",null);
                Toast.makeText(getContext(),"Login failed,try again later!",Toast.LENGTH_SHORT).show();
            }

        }
    }
    public final void loadUserProfile(){
        String name = prefs.getString("userName","");
        String url = prefs.getString("userIcon","");
        // While no name is stored, nothing is changed and the layout's own text and image stay
        // visible.
        if(!TextUtils.isEmpty(name)){
            nameText.setText(name);
            photoView.setImageURI(url);
        }
    }
}
