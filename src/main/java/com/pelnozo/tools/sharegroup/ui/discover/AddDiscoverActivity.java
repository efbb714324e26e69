/*
 * Lets a signed-in user compose a discover post and send it, or edit the text of an existing one.
 * A post has text of more than 20 characters, up to six images, a chosen group and a location.
 * Images come from the system content picker, are re-encoded as JPEG into the external cache and
 * are kept as file URI strings in imagePaths, whose slots match the six image views by index.
 * Location fixes from the AMap client are saved to preferences under the keys that submitDiscover
 * reads back when it fills the request map. submitDiscover runs the upload or the update on a new
 * thread; edit results return through the TrendViewModel observer set up in onCreate, and handler
 * shows the outcome of messages that carry an upload result.
 */
package com.pelnozo.tools.sharegroup.ui.discover;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pelnozo.tools.sharegroup.R;
import com.pelnozo.tools.sharegroup.ui.BaseActivity;
import com.pelnozo.tools.sharegroup.ui.group.ManagerGroupActivity;
import com.pelnozo.tools.sharegroup.ui.location.LocationActivity;

import app.group.tasks.TrendViewModel;
import app.group.tasks.UpdateTrendTask;
import app.model.DiscoverPost;
import app.model.ItemInfo;
import app.task.discover.TrendUploadTask;
import app.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AddDiscoverActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener {

    public TextView groupNameTv;
    public EditText contentEdit;

    public TextView cityTv;
    /**
     * Created in onCreate only when editing a received post; the edit branch of submitDiscover
     * hands it to UpdateTrendTask.
     */
    public TrendViewModel viewModel;
    /**
     * Stays -1 until the group picker answers or an edited post supplies its group, and is sent
     * unchanged as refGroupId.
     */
    public int groupId = -1;
    public String groupName;

    /**
     * Holds iv1 to iv6 in that order, so view i always shows imagePaths[i].
     */
    public List<SimpleDraweeView> imageViews;

    /**
     * Six slots; an empty or null slot means no image. A slot holds a file URI string for a picked
     * image, or the post's image url in edit mode.
     */
    public String[] imagePaths = new String[6];

    /**
     * Set from the tapped view's tag before the picker opens; onActivityResult writes the picked
     * image into this slot.
     */
    public int selectedImageIndex = 0;

    /**
     * Read from the "edit" extra. When true, image taps are ignored and submitDiscover sends an
     * update rather than an upload.
     */
    public boolean editMode = false;

    /**
     * The post being edited, read from the "info" extra; it can be null.
     */
    public DiscoverPost post;

    // upload result: arg1 == 1 on success, otherwise obj holds the error text
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int result = msg.arg1;
            // The progress dialog is dismissed before either toast. Success closes the screen, and
            // failure leaves it open with the entered text so the user can send again.
            dismissProgressDialog();
            if (result == 1) {
                Toast.makeText(AddDiscoverActivity.this, R.string.add_discovery_success,
                        Toast.LENGTH_SHORT)
                     .show();
                finish();
            } else {
                String message = (String) msg.obj;
                Toast.makeText(AddDiscoverActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Static and given the activity. The checks run in order: signed-in user name, text length,
     * then the edit or new branch. Each failed check shows a toast or the login dialog and sends
     * nothing.
     */
    public static void submitDiscover(final AddDiscoverActivity activity) {
        SharedPreferences preferences = activity.getSharedPreferences("config", MODE_PRIVATE);
        final String userName = preferences.getString("userName", "");
        final String userIcon = preferences.getString("userIcon", "");
        // A missing "userName" key yields "", which is treated as not signed in.
        if (TextUtils.isEmpty(userName)){
            activity.showLoginDialog();
        } else {
            // Minimum number of images for a new post. The default of 0 lets any count pass when
            // no value is stored, including no images at all.
            int limit = preferences.getInt("image_limit", 0);
            final String content = activity.contentEdit.getText().toString();
            // The text needs at least 21 characters; a 20-character text only shows the hint.
            if (!TextUtils.isEmpty(content) && content.length() > 20) {
                final Map<String, Object> params = new HashMap<>();
                params.put("refGroupId", activity.groupId);
                params.put("contributor", activity.advertId);
                params.put("familyName", userName);
                params.put("photoUrl", userIcon);
                params.put("text", content);
                // Without a stored country, the default locale's country name in English is used,
                // for example "United States" on an en_US device.
                params.put("countryIso", preferences.getString("country",
                                                        Locale.getDefault()
                                                              .getDisplayCountry(Locale.ENGLISH)));
                params.put("city", preferences.getString("city", ""));
                params.put("province", preferences.getString("province", ""));
                // Latitude and longitude are the strings saved by onLocationChanged, or empty
                // strings if no fix has been stored yet.
                params.put("latitude", preferences.getString("lat", ""));
                params.put("longitude", preferences.getString("lon", ""));
                params.put("language", Locale.getDefault().getLanguage());
                params.put("msgToken", preferences.getString("msg_token", ""));
                // Editing sends the text, metadata and post id only; images are not re-sent, and
                // the result arrives through the viewModel observer.
                if (activity.editMode) {
                    activity.showProgressDialog(activity);
                    params.put("id", activity.post.trendId);
                    new Thread(new UpdateTrendTask(activity.viewModel, params)).start();
                } else {
                    // Each non-empty slot is turned back into a File through FileUtils.fromUri,
                    // with the slots read in index order.
                    List<File> files = new ArrayList<File>();
                    for (int i = 0; i < activity.imagePaths.length; i++) {
                        if (!TextUtils.isEmpty(activity.imagePaths[i])) {
                            try {
                                files.add(FileUtils.fromUri(activity, Uri.parse(
                                        activity.imagePaths[i])));
                            } catch (Exception e) {
                                // images that cannot be read are skipped
                            }
                        }
                    }
                    // Only readable images count. For example, with a limit of 2 and one readable
                    // image, the toast names the limit and nothing is uploaded.
                    if (files.size() < limit) {
                        Toast.makeText(activity, activity.getString(R.string.add_discover_image_limit, limit),
                                       Toast.LENGTH_SHORT).show();
                    } else {
                        // The dialog is shown before the thread starts, so the result path is what
                        // dismisses it.
                        activity.showProgressDialog(activity);
                        new Thread(new TrendUploadTask(activity, files, params)).start();
                    }
                }
            } else {
                Toast.makeText(activity, R.string.add_discover_hint, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_add_discover_layout);

        // Both extras must be read before the views are filled, because the edit block below
        // depends on them.
        editMode = getIntent().getBooleanExtra("edit", false);
        post = (DiscoverPost) getIntent().getSerializableExtra("info");

        groupNameTv = findViewById(R.id.group_name_tv);
        contentEdit = findViewById(R.id.content_edittext);

        cityTv = findViewById(R.id.city_tv);

        findViewById(R.id.add_group_rl).setOnClickListener(this);
        findViewById(R.id.add_location_rl).setOnClickListener(this);

        // The order of this list fixes the slot mapping used by imagePaths, selectedImageIndex and
        // the view tags.
        imageViews = new ArrayList<>();
        imageViews.add(findViewById(R.id.iv1));
        imageViews.add(findViewById(R.id.iv2));
        imageViews.add(findViewById(R.id.iv3));
        imageViews.add(findViewById(R.id.iv4));
        imageViews.add(findViewById(R.id.iv5));
        imageViews.add(findViewById(R.id.iv6));
        // Every slot starts with the add-photo placeholder, is drawn square and routes its taps to
        // onClick.
        for (SimpleDraweeView img : imageViews) {
            img.setImageResource(R.mipmap.ic_add_photo);
            img.setAspectRatio(1f);
            img.setOnClickListener(this);
        }


        findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitDiscover(AddDiscoverActivity.this);
            }
        });

        // Shows the last stored city, or "unknown" when none is stored.
        cityTv.setText(preferences.getString("city", "unknown"));

        // The observer and viewModel exist only when editing a received post. The result code 1
        // means success, and any other value shows the generic failure text.
        if (editMode && post != null) {
            viewModel = new ViewModelProvider(this).get(TrendViewModel.class);
            viewModel.actionResult.observe(this, new Observer<ItemInfo>() {
                @Override
                public void onChanged(ItemInfo result) {
                    dismissProgressDialog();
                    if (result.code == 1) {
                        Toast.makeText(AddDiscoverActivity.this, R.string.add_discovery_success,
                                Toast.LENGTH_SHORT)
                             .show();
                        finish();
                    } else {
                        Toast.makeText(AddDiscoverActivity.this, R.string.add_discovery_fail,
                                Toast.LENGTH_SHORT)
                             .show();
                    }
                }
            });
            // The edited post supplies the group, the text and the images, while the city label is
            // reset to "unknown" whatever city is stored.
            groupId = post.groupId;
            contentEdit.setText(post.content);
            cityTv.setText("unknown");
            // Image i of the post fills slot i and makes view i visible, so the post's images
            // occupy the first slots in order.
            for (int i = 0; i < post.images.size(); i++) {
                imagePaths[i] = post.images.get(i).url;
                imageViews.get(i).setVisibility(View.VISIBLE);
                imageViews.get(i).setImageURI(imagePaths[i]);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns another result code and leaves every field unchanged.
        if (resultCode == RESULT_OK) {
            // 103 is the group picker and 101 is the image picker; 102 is used for the storage
            // permission request and BaseActivity's sign-in answers under 100.
            if (requestCode == 103) {
                // If the group picker sends no "id" extra, groupId becomes -1 again.
                groupId = data.getIntExtra("id", -1);
                groupName = data.getStringExtra("groupName");
                groupNameTv.setText(groupName);
            } else if (requestCode == 101) {
                Uri uri = data.getData();
                String path = null;
                try {
                    // The picker returns a content URI rather than a file path, so the image is
                    // read through the content resolver.
                    ParcelFileDescriptor descriptor = getContentResolver().openFileDescriptor(uri, "r");
                    Bitmap bitmap = BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor());
                    descriptor.close();
                    // A file that does not decode as an image leaves the slot as it was too.
                    if (bitmap == null) {
                        return;
                    }
                    // The image is copied into the external cache at JPEG quality 100. The
                    // timestamp in the name keeps each pick in its own file, so a re-pick does not
                    // overwrite an earlier slot's file.
                    String fileDirPath = getExternalCacheDir().getAbsolutePath();
                    File dir = new File(fileDirPath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    File file = new File(fileDirPath, "upload_img_" + System.currentTimeMillis() + ".jpg");
                    FileOutputStream out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();
                    path = file.getAbsolutePath();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // An image that could not be read or copied leaves the slot as it was.
                if (path == null) {
                    return;
                }

                // For example, an image picked for slot 2 is stored in imagePaths[2], shown in
                // iv3, and the next line makes iv4 visible.
                imagePaths[selectedImageIndex] = Uri.fromFile(new File(path)).toString();
                imageViews.get(selectedImageIndex).setImageURI(imagePaths[selectedImageIndex]);
                // Slot 5 is the last one, so picking into it reveals no further view.
                if (selectedImageIndex < 5) {
                    imageViews.get(selectedImageIndex + 1).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv1:
            case R.id.iv2:
            case R.id.iv3:
            case R.id.iv4:
            case R.id.iv5:
            case R.id.iv6:
                if (!editMode) {
                    // The tag must be a string "0" to "5" matching the view's position; any other
                    // tag makes parseInt throw.
                    selectedImageIndex = Integer.parseInt((String) v.getTag());
                    // Below API 23 the permission is granted at install time.
                    boolean havePermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(
                            Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                    if (havePermission) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        // The picked image comes back to this screen
                        startActivityForResult(intent, 101);
                    } else {
                        // This branch only asks for the permission under code 102 and does not
                        // open the picker, so the slot stays unchanged.
                        try {
                            ActivityCompat.requestPermissions(this,
                                    new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 102);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // The exception is logged and then rethrown, so it still leaves
                            // onClick.
                            throw ex;
                        }
                    }
                }
                break;
            case R.id.add_group_rl:
                Intent intent = new Intent(this, ManagerGroupActivity.class);
                // Passes the current groupId and the "choose" flag; the picker's answer returns
                // under code 103 to onActivityResult.
                intent.putExtra("id", groupId);
                intent.putExtra("choose", true);
                startActivityForResult(intent, 103);
                break;
            case R.id.add_location_rl:
                // Without coarse location permission, LocationActivity opens instead and no fix is
                // requested here.
                if (ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(this, LocationActivity.class));
                } else {
                    // The client is built once on the first tap with permission and reused on
                    // later taps.
                    if (locationClient == null) {
                        // Init the location client
                        locationClient = new AMapLocationClient(getApplicationContext());
                        // Set the location listener
                        locationClient.setLocationListener(this);
                        // Init the location options
                        AMapLocationClientOption option = new AMapLocationClientOption();
                        // Set the location purpose
                        option.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
                        // Battery-saving location mode
                        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
                        // Locate only once
                        option.setOnceLocation(true);
                        option.setOnceLocationLatest(true);

                        // Return the address too
                        option.setNeedAddress(true);

                        // English names matter here because country, province and city become both
                        // stored preferences and messaging topic names.
                        option.setGeoLanguage(AMapLocationClientOption.GeoLanguage.EN);
                        // Give the options to the client
                        locationClient.setLocationOption(option);
                    }

                    // Stopping before starting restarts the one-shot request, so each tap asks for
                    // a fresh fix.
                    if (locationClient != null) {
                        locationClient.stopLocation();
                        locationClient.startLocation();
                    }
                }
                break;
        }
    }

    /**
     * Null until the first location tap with permission; it is released in onDestroy.
     */
    public AMapLocationClient locationClient = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The client holds this activity as its listener, so it goes with the screen.
        if (locationClient != null) {
            locationClient.onDestroy();
        }
    }

    /**
     * Called by the AMap client with each result. A null result is ignored, and an error code only
     * logs an event.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                double lat = aMapLocation.getLatitude();
                double lon = aMapLocation.getLongitude();
                String country = aMapLocation.getCountry();
                String province = aMapLocation.getProvince();
                String city = aMapLocation.getCity();
                // The client is stopped after the first successful fix, so later fixes need
                // another tap.
                locationClient.stopLocation();
                cityTv.setText(city);
                // Each value is concatenated with "", so a null name is saved as the text "null".
                // Each put is its own commit and is written synchronously, under the keys that
                // submitDiscover reads.
                preferences.edit().putString("lat", lat + "").commit();
                preferences.edit().putString("lon", lon + "").commit();
                preferences.edit().putString("country", country + "").commit();
                preferences.edit().putString("province", province + "").commit();
                preferences.edit().putString("city", city + "").commit();
                // The analytics event is logged after the preferences are written and before any
                // topic subscription starts.
                analytics.logEvent("LOCATION_SUCCESS", null);

                // The same call is made for country, then province, then city. Each completion
                // listener runs on the main thread and only calls isSuccessful() on its result.
                // A name the messaging service refuses as a topic (empty, or with a space as in
                // "New York") is not subscribed; the fix itself is kept.
                try {
                    Task<Void> countryTask = FirebaseMessaging.getInstance().subscribeToTopic(country);
                    countryTask.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            task.isSuccessful();
                        }
                    });
                } catch (IllegalArgumentException e) {
                    // not a valid topic name
                }

                try {
                    Task<Void> provinceTask = FirebaseMessaging.getInstance().subscribeToTopic(province);
                    provinceTask.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            task.isSuccessful();
                        }
                    });
                } catch (IllegalArgumentException e) {
                    // not a valid topic name
                }

                try {
                    Task<Void> cityTask = FirebaseMessaging.getInstance().subscribeToTopic(city);
                    cityTask.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            task.isSuccessful();
                        }
                    });
                } catch (IllegalArgumentException e) {
                    // not a valid topic name
                }
            } else {
                // On failure, the city label and the stored location keep their earlier values.
                analytics.logEvent("LOCATION_FAILED", null);
            }
        }
    }
}
