/*
 * Shows the logged-in user's profile (nickname, gender, birthday, height, weight and head photo)
 * and sends edits to the server. onCreate calls findById, which wires the views and, when
 * Utility.isLogin is set, fills them from GetPerson's person. Gender changes, and leaving by the
 * back button or back key with a non-empty nickname, send the value through
 * SaveDeailinfoAsyncTask. For a new head photo, the permission callbacks start the gallery
 * (request 1) or the camera (request 2, writing to temp_photo), and both lead into the system crop
 * action (request 3). setPicToView then writes the cropped bitmap under mySunnyPhoto, SaveImage
 * uploads it, and a successful upload stores the image value in two SharedPreferences files.
 */
package com.me.activity;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.base.BaseApplication;
import com.custom.CircularImageView;
import com.custom.DrawableCenterRadioButton;
import com.custom.wheel.views.OnBirthListener;
import com.dialog.CustomProgressDialog;
import com.me.asynctask.SaveDeailinfoAsyncTask;
import com.popup.BirthdayPopup;
import com.popup.HeadImagePopup;
import com.sunny.R;
import com.utils.ActivityStackControlUtil;
import com.utils.DateTimeUtils;
import com.utils.DialogUtil;
import com.utils.DisplayUtil;
import com.utils.GetPerson;
import com.utils.NetConnect;
import com.utils.NewUtitity;
import com.utils.SetupUtil;
import com.utils.Utility;

import java.io.File;
import java.io.FileOutputStream;

public class UserDetailInfoActivity extends Activity implements View.OnClickListener
{
    private LinearLayout back_but, birtoday_linear, height_linear, weight_linear;
    private BirthdayPopup mBirthdayPopup;
    private TextView emali_tv, birtoday_tv, height_tv, weight_tv, logout_tv;
    private SetupUtil mSetupUtils;

    private CircularImageView headImage;
    private NetConnect mConnect = null;
    private CustomProgressDialog mProgressDialog = null;

    /**
     * Where the camera writes its picture, and the file the crop result handler deletes once a
     * cropped bitmap has arrived.
     */
    private String temp_photo = Utility.photo_SDcare + "temp_photo.jpg";
    public static final int SUCCESS = 1;
    public static final int alreadyRegister = 2;
    /**
     * Bitmap taken from the "data" extra of the crop result; it is written to disk and then
     * uploaded.
     */
    private Bitmap photoExtras = null;
    /**
     * File name only, not a full path, under the mySunnyPhoto directory; saveBitmap sets it and
     * SaveImage reads it, so the save has to run before the upload.
     */
    private String mPhotoPath = null;
    /**
     * Written by SaveImage on its worker thread and read in onPostExecute to choose the success or
     * failure toast.
     */
    private boolean isSetHeadImage = false;
    private EditText register_Name_et;
    /**
     * Request code used by crop(String); the other two codes are the permission request codes
     * handled in onRequestPermissionsResult.
     */
    private static final int REQUEST_CROP = 0x66;
    private static final int REQUEST_PERMISSION_SD_CODE = 1001;
    private static final int REQUEST_PERMISSION_CAMERA_CODE = 1002;
    /**
     * Output file chosen by crop(String) via getmCropImageFile; it is null when external storage
     * is not mounted.
     */
    private File mCropImageFile;
    private DrawableCenterRadioButton male_rb, female_rb;
    private RadioGroup radio_group;

    private String birthday;
    /**
     * Stays null until the radio group changes; "0" means male and "1" means female, the same
     * coding findById uses when it reads the stored gender.
     */
    private String gender = null;
    private String nickname_name = null;
    /**
     * Image value of the person after a successful upload; setSavePhoto writes it to preferences.
     */
    String image;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userdetailinfo);
        DisplayUtil.initSystemBar(this);
        ActivityStackControlUtil.add(this);
        findById();
    }

    /**
     * Builds the helpers and binds the views. Profile fields are filled only when logged in; the
     * handler and the back listener are set either way.
     */
    private void findById()
    {
        mConnect = new NetConnect(BaseApplication.getInstance());
        mSetupUtils = new SetupUtil(BaseApplication.getInstance());
        back_but = (LinearLayout) findViewById(R.id.back_btn);
        logout_tv = (TextView) findViewById(R.id.logout_tv);
        logout_tv.setOnClickListener(this);
        birtoday_linear = (LinearLayout) findViewById(R.id.birtoday_linear);
        birtoday_linear.setOnClickListener(this);
        height_linear = (LinearLayout) findViewById(R.id.height_linear);
        height_linear.setOnClickListener(this);
        weight_linear = (LinearLayout) findViewById(R.id.weight_linear);
        weight_linear.setOnClickListener(this);

        mProgressDialog = CustomProgressDialog.createDialog(this);
        mProgressDialog.setCancelable(false);
        emali_tv = (TextView) findViewById(R.id.emali_tv);
        birtoday_tv = (TextView) findViewById(R.id.birtoday_tv);
        height_tv = (TextView) findViewById(R.id.height_tv);
        weight_tv = (TextView) findViewById(R.id.weight_tv);
        register_Name_et = (EditText) findViewById(R.id.register_Name_et);
        headImage = (CircularImageView) findViewById(R.id.circularImageView1);
        headImage.setOnClickListener(this);

        radio_group = (RadioGroup) findViewById(R.id.radio_group);
        male_rb = (DrawableCenterRadioButton) findViewById(R.id.ridio_male);
        female_rb = (DrawableCenterRadioButton) findViewById(R.id.ridio_female);

        // The stored birthday is read by fixed character positions (year 0–4, month 5–7, day
        // 8–10), so a value such as "1990-05-21" is shown as "21/05/1990". A string shorter than
        // ten characters would make substring throw.
        if (Utility.isLogin == true)
        {
            birthday = GetPerson.getInstance().getPerson(this).getBirthday()
                    .substring(8, 10)
                    + "/"
                    + GetPerson.getInstance().getPerson(this).getBirthday()
                    .substring(5, 7)
                    + "/"
                    + GetPerson.getInstance().getPerson(this).getBirthday()
                    .substring(0, 4);
            headImage.setImageBitmap(GetPerson.getInstance().getPerson(this)
                    .getPhoto_bitmap());
            register_Name_et.setText(GetPerson.getInstance().getPerson(this)
                    .getNickname());
            nickname_name = GetPerson.getInstance().getPerson(this).getNickname();
            if (GetPerson.getInstance().getPerson(this).getGender().equals("0"))
            {
                male_rb.setChecked(true);
            }
            else
            {
                female_rb.setChecked(true);
            }
            // The listener is registered after setChecked above, so the initial selection does not
            // send a save; only a later user change does. It sends the gender alone, with every
            // other argument null.
            radio_group
                    .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedID)
                        {
                            if (checkedID == male_rb.getId())
                            {
                                gender = "0";
                            }
                            else if (checkedID == female_rb.getId())
                            {
                                gender = "1";
                            }
                            if (gender != null)
                            {
                                new SaveDeailinfoAsyncTask(UserDetailInfoActivity.this,
                                        mConnect, mProgressDialog, null, null, null, null,
                                        gender, null, null, null).execute(bitmap_photo_null);
                            }
                        }
                    });

            emali_tv.setText(GetPerson.getInstance().getPerson(this).getEmail());
            birtoday_tv.setText(birthday);
        }

        // Handles message codes posted by BirthdayPopup, which gets this handler in onClick: it
        // shows a toast for a repeated nickname, a failed nickname check, or a successful save.
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == Nickname_Check_Repeat) {
                    Toast.makeText(UserDetailInfoActivity.this,
                            R.string.nickname_already_exists, Toast.LENGTH_LONG).show();
                } else if (msg.what == Nickname_Check_Fail) {
                    Toast.makeText(UserDetailInfoActivity.this,
                            R.string.nickname_check_Fail, Toast.LENGTH_LONG).show();
                } else if(msg.what == Save_Success){
                    Toast.makeText(UserDetailInfoActivity.this,
                            R.string.save_success, Toast.LENGTH_LONG).show();
                }
            }
        };
        back_but.setOnClickListener(this);
    }

    /**
     * Message codes for the handler. They are instance fields read when a message arrives, and
     * handler itself is assigned in findById.
     */
    int Nickname_Check_Fail = 1;
    int Nickname_Check_Repeat = 2;
    int Save_Success = 3;
    Handler handler;


    /**
     * Sends each clickable view to its action. The birthday, height and weight rows and the logout
     * text do nothing unless logged in, and the head image needs a working network.
     */
    @Override
    public void onClick(View v)
    {
        if (v == back_but)
        {
            // The trimmed nickname must be non-empty before leaving. Otherwise a toast is shown
            // and the screen stays open, so nothing is saved.
            nickname_name = register_Name_et.getText().toString().trim();
            if (nickname_name != null && !nickname_name.equals(""))
            {
                // Here the nickname goes to Utility.PERSON, while onKeyDown sets it on GetPerson's
                // person. The save task runs with only the nickname set, and finish() follows at
                // once without waiting for it.
                Utility.PERSON.setNickname(nickname_name);
                new SaveDeailinfoAsyncTask(this,
                        mConnect, mProgressDialog, null, null, null, null,
                        null, nickname_name, null, null).execute(bitmap_photo_null);
                finish();
            } else
                {
                Toast.makeText(this, R.string.all_info, Toast.LENGTH_LONG).show();
            }
        } else if (v == logout_tv)
        {
            if (Utility.isLogin == true)
            {
                DialogUtil.outLogin(UserDetailInfoActivity.this);
            }
        } else if (v == birtoday_linear)
        {
            // The popup gets the connection, dialog and handler so it can report through the
            // handler's message codes.
            mBirthdayPopup = new BirthdayPopup(this,mConnect,mProgressDialog,handler);
            // The popup starts from the stored birthday rather than the displayed text, and it
            // opens only when a stored birthday exists.
            birthday = GetPerson.getInstance().getPerson(this).getBirthday();
            if (birthday != null)
            {
                mBirthdayPopup.setDate(DateTimeUtils.getYear(birthday),
                        DateTimeUtils.getMonth2(birthday),
                        DateTimeUtils.getDate2(birthday));

                mBirthdayPopup.show();
                mBirthdayPopup.setBirthdayListener(new OnBirthListener()
                {

                    @Override
                    public void onClick(String year, String month, String day)
                    {
                        // Pads one-digit parts so the text keeps the dd/MM/yyyy shape: month "5"
                        // and day "3" in year "1990" give "03/05/1990". This callback only updates
                        // the field and label; it sends nothing itself.
                        if (Integer.valueOf(month) < 10)
                        {
                            month = "0" + month;
                        }
                        if (Integer.valueOf(day) < 10)
                        {
                            day = "0" + day;
                        }
                        birthday = day + "/" + month + "/" + year;
                        birtoday_tv.setText(birthday);
                    }
                });
            }

        } else if (v == height_linear)
        {
            if (Utility.isLogin == true)
            {
                startActivity(new Intent(UserDetailInfoActivity.this,
                        SetHeightActivity.class));
            }

        } else if (v == weight_linear)
        {
            if (Utility.isLogin == true)
            {
                startActivity(new Intent(UserDetailInfoActivity.this,
                        SetWeightActivity.class));
            }

        } else if (v == headImage)
        {
            if (mConnect.isNetOpen() && mConnect.isNetAvailable())
            {
                setImageDialog();
            } else
                {
                DialogUtil.NoNetDaiog(UserDetailInfoActivity.this);
            }

        }

    } // end onclick

    /**
     * Creates the photo directory when it is missing, so the camera and the later save have a
     * place to write, then opens the popup that offers gallery or camera.
     */
    private void setImageDialog()
    {
        File appDir = new File(Utility.photo_SDcare);
        if (!appDir.exists())
        {
            appDir.mkdirs();
        }

        new HeadImagePopup(this, headImage, temp_photo);
    }

    /**
     * 获取权限回调
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked. A granted storage permission opens the image
        // picker as request 1, and a granted camera permission opens the camera as request 2.
        switch (requestCode) {
            case REQUEST_PERMISSION_SD_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 允许
                    Intent intent_photo = new Intent(Intent.ACTION_PICK, null);
                    intent_photo.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent_photo, 1);
                } else {
                    Toast.makeText(this, "请允许访问相册", Toast.LENGTH_SHORT).show();
                }
                break;

            case REQUEST_PERMISSION_CAMERA_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //启动相机程序
                    Intent intent_camera = new Intent("android.media.action.IMAGE_CAPTURE");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent_camera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getBaseContext(), getPackageName() + ".provider", new File(temp_photo)));
                    } else {
                        intent_camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(temp_photo)));
                    }
                    startActivityForResult(intent_camera, 2);
                } else {
                    Toast.makeText(this, "请允许使用摄像头", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 返回数据监听
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 carries the picked image URI in data, and request 2 relies on the file the
        // camera wrote. Both go to startPhotoZoom, whose result comes back as request 3.
        switch (requestCode) {
            case 1:
                if (data != null) {
                    startPhotoZoom(data.getData());
                }
                break;

            case 2:
                File temp = new File(temp_photo);
                // The camera writes straight to temp_photo, so cropping starts only when the
                // camera returned RESULT_OK and that file exists.
                if (resultCode == RESULT_OK && temp.exists()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        startPhotoZoom(FileProvider.getUriForFile(getBaseContext(), getPackageName() + ".provider", temp));
                    } else {
                        startPhotoZoom(Uri.fromFile(temp));
                    }
                }
                break;

            // Applies the cropped bitmap and then deletes the camera's temporary file, whichever
            // source the picture came from.
            case 3:// 取得裁剪后的图片
                if (data != null)
                {
                    setPicToView(data);
                    temp = new File(temp_photo);
                    if (temp.exists()) {
                        temp.delete();// 删除临时照片
                    }
                }
                break;
        }
        // The superclass is still called for every request code, handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 裁剪图片
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {

        // Asks for a square 1:1 crop scaled to 240×240. With return-data true the bitmap comes
        // back in the "data" extra that setPicToView reads. The read grant lets the crop app open
        // a FileProvider URI.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true"); // 可裁剪
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 240);
        intent.putExtra("outputY", 240);
        intent.putExtra("return-data", true);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, 3);
    }

    /**
     * 裁剪图片并输出到指定文件
     *
     * @param path
     * @param outputFile
     */
    private void crop(String path, File outputFile)
    {
        // Turns the path into a MediaStore content URI through getImageContentUri and also asks
        // for JPEG output in outputFile. The result arrives under request code 3, the same as
        // startPhotoZoom.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(getImageContentUri(new File(path)), "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 240);
        intent.putExtra("outputY", 240);
        intent.putExtra("return-data", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);

        startActivityForResult(intent, 3);
    }

    /**
     * 裁剪图片，结果保存到缓存文件
     *
     * @param path
     */
    private void crop(String path) {
        // The output file is named by the current time, so each call gets a new file. Its result
        // arrives under REQUEST_CROP.
        mCropImageFile = getmCropImageFile();

        Intent intent;
        intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(getImageContentUri(new File(path)), "image/*");
        intent.putExtra("crop", true);

        //根据x,y的比例截图
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        intent.putExtra("outputX", 240);
        intent.putExtra("outputY", 240);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);

        //将剪切的图片保存到目标 Uri中
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCropImageFile));
        startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * 获取裁剪图片的缓存文件，SD卡不可用时返回null
     *
     * @return
     */
    private File getmCropImageFile() {

        //判断sd卡是否存在
        String sdState = Environment.getExternalStorageState();
        // A cache file is returned only when external storage is mounted; in every other state the
        // method returns null.
        if (sdState.equals(Environment.MEDIA_MOUNTED)) {
            return new File(getExternalCacheDir(), System.currentTimeMillis() + ".jpg");

        }
        return null;
    }

    /**
     * Turns a picked image URI into a file path. The local image shadows the field of the same
     * name, so the field is left unchanged.
     */
    private String handleImage(Intent mData) {
        Uri uri = mData.getData();
        String image = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //如果是document类型的uri,则用id来处理
            if (DocumentsContract.isDocumentUri(this, uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                // A media document id has the form "type:number", such as "image:42". Its number
                // becomes the selection "_id=42" on the external images table. Splitting an id
                // with no colon would throw.
                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    String id = docId.split(":")[1];
                    String selection = MediaStore.Images.Media._ID + "=" + id;
                    image = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    // A downloads document id is parsed as a long and appended to the public
                    // downloads URI. Documents from any other authority, and non-content URIs on
                    // KitKat and later, leave the result null.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    image = getImagePath(contentUri, null);
                }

            } else if ("content".equals(uri.getScheme())) {
                //直接进行文件路径的读取
                image = getImagePath(uri, null);
            }

        } else {
            image = getImagePath(uri, null);
        }
        return image;
    }

    /**
     * Returns the DATA column of the first row, or null when the query gives no cursor or no rows.
     * The cursor is closed in both of those cursor cases.
     */
    private String getImagePath(Uri uri, String selection) {
        String path = null;
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    public Uri getImageContentUri(File imageFile)
    {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst())
        {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        }
        else
        {
            if (imageFile.exists())
            {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            else
            {
                return null;
            }
        }
    }

    /**
     * 保存BitMap
     *
     * @param data
     */
    private void setPicToView(Intent data)
    {
        // The bitmap is expected in the "data" extra because of return-data in the crop request.
        // Without a network nothing is saved, and any progress dialog that is showing is
        // dismissed.
        Bundle extras = data.getExtras();
        if (extras != null)
        {
            photoExtras = extras.getParcelable("data");

            if (mConnect.isNetOpen() && mConnect.isNetAvailable())
            {
                // saveBitmap sets mPhotoPath, which SaveImage then uses to find the file, so these
                // two calls must stay in this order.
                saveBitmap(photoExtras);
                new SaveImage().execute(photoExtras);
            }
            else
                {
                DialogUtil.NoNetDaiog(UserDetailInfoActivity.this);
                if (mProgressDialog.isShowing())
                {
                    mProgressDialog.cancel();
                    mProgressDialog.dismiss();
                }
            }
        }

    }

    /**
     * 保存图片到本地
     *
     * @param mbitmap
     * @return
     */
    public String saveBitmap(Bitmap mbitmap)
    {
        // Returns the absolute path when the write succeeds, null when writing throws, and an
        // empty string with a toast when storage is not mounted. The name is the current time
        // followed by "user.jpg", and JPEG quality 80 is used.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED))
        {
            mPhotoPath = System.currentTimeMillis() + "user" + ".jpg";
            File myCaptureFile = new File(Environment
                    .getExternalStorageDirectory() + "/mySunnyPhoto/", mPhotoPath);
            createFile();
            FileOutputStream bos = null;
            try
            {
                bos = new FileOutputStream(myCaptureFile);
                mbitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                Log.i("iiiii", "不抛异常");
                bos.flush();

            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.i("iiiii", e.toString());
                return null;
            }
            finally
            {
                if (bos != null)
                {
                    try
                    {
                        bos.close();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            return myCaptureFile.getAbsolutePath();
        }
        else
            {
            Toast.makeText(this, "内存卡异常，请检查内存卡插入是否正确", Toast.LENGTH_SHORT).show();
            return "";
        }

    }

    /**
     * 创建目录
     */
    public void createFile()
    {
        // mkdir creates only this last directory level, which sits directly under the external
        // storage root.
        String path = Environment.getExternalStorageDirectory() + "/mySunnyPhoto/";
        File destDir = new File(path);
        if (!destDir.exists())
        {
            destDir.mkdir();
        }
    }

    /**
     * 网络请求成功保存本地
     */
    private void setSavePhoto()
    {
        // commit writes synchronously on the calling thread; here that is onPostExecute, on the UI
        // thread.
        SharedPreferences register_Preferences = getSharedPreferences("local_photo_save",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = register_Preferences.edit();
        editor.putString("photo_local_save", image);
        editor.commit();
    }

    /**
     * 把图片保存到网络
     */
    class SaveImage extends AsyncTask<Object, Void, String>
    {
        Bitmap bitmap_photo;

        @Override
        protected String doInBackground(Object... params)
        {
            bitmap_photo = (Bitmap) params[0];
            // Reset before any work, so a skipped upload (no network or no file) or an exception
            // is reported as a failure.
            isSetHeadImage = false;
            try
            {
                if (mConnect.isNetOpen() && mConnect.isNetAvailable())
                {
                    File file = new File(Environment.getExternalStorageDirectory()
                            + "/mySunnyPhoto/", mPhotoPath);
                    if (file.exists())
                    {
                        // The upload receives the local file, the person's current image value,
                        // and a URL made from saveimage_url plus uid and username. The username is
                        // URL-encoded with Uri.encode.
                        isSetHeadImage = mConnect.uploadFile(
                                Environment.getExternalStorageDirectory()
                                        + "/mySunnyPhoto/"
                                        + mPhotoPath,
                                GetPerson.getInstance().getPerson(UserDetailInfoActivity.this).getImage(),
                                NewUtitity.saveimage_url
                                        + "&uid="
                                        + GetPerson.getInstance()
                                        .getPerson(UserDetailInfoActivity.this)
                                        .getUid()
                                        + "&username="
                                        + Uri.encode(GetPerson
                                        .getInstance()
                                        .getPerson(UserDetailInfoActivity.this)
                                        .getUsername()), UserDetailInfoActivity.this);
                    }

                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                if (mProgressDialog.isShowing())
                {
                    mProgressDialog.cancel();
                    mProgressDialog.dismiss();
                }

            }
            return null;
        }

        /**
         * Runs on the UI thread, so this is where the progress dialog is dismissed and the views
         * and preferences are changed.
         */
        @Override
        protected void onPostExecute(String result)
        {
            if (mProgressDialog.isShowing())
            {
                mProgressDialog.cancel();
                mProgressDialog.dismiss();
            }
            if (isSetHeadImage)
            {
                // The image value is read again after the upload and stored as image_local in
                // "local_login" and, through setSavePhoto, in "local_photo_save".
                image = GetPerson.getInstance()
                        .getPerson(UserDetailInfoActivity.this).getImage();
                headImage.setImageBitmap(bitmap_photo);
                if (bitmap_photo != null)
                {
                    GetPerson.getInstance().getPerson(UserDetailInfoActivity.this)
                            .setPhoto_bitmap(bitmap_photo);
                }
                SharedPreferences MyPreferences = getSharedPreferences(
                        "local_login", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = MyPreferences.edit();
                editor.putString("image_local", image);
                editor.commit();
                setSavePhoto();
                Toast.makeText(UserDetailInfoActivity.this, R.string.update_success,
                        Toast.LENGTH_SHORT).show();
            }
            else
                {
                Toast.makeText(UserDetailInfoActivity.this, R.string.update_fail,
                        Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * 设置单位
     */
    @Override
    protected void onResume()
    {
        // Runs each time the screen returns to the front, so values changed in SetHeightActivity
        // or SetWeightActivity show up here. Height and weight are parsed with Double.valueOf,
        // which throws on a non-numeric value.
        super.onResume();
        if (Utility.isLogin == true)
        {
            if (mSetupUtils.isEnglishUnit())
            {
                // Height is converted to a whole number of inches and then split into feet and
                // inches. If str is "70", feet is 5 and inch is 10, which shows "5'10'' ft".
                // Weight is shown in pounds to one decimal place.
                String str = String.format("%.0f",
                        Double.valueOf(GetPerson.getInstance()
                                .getPerson(UserDetailInfoActivity.this).getHeight())
                                * NewUtitity.cmToIn);
                int feet = Integer.valueOf(str) / 12;
                int inch = Integer.valueOf(str) % 12;
                height_tv.setText(feet + "'" + inch + "'' ft");

                weight_tv.setText(String.format("%.1f", Double
                        .valueOf(GetPerson.getInstance()
                                .getPerson(UserDetailInfoActivity.this).getWeight())
                        * NewUtitity.KgToLb)
                        + " lbs");
            }
            else
                {
                // Metric height is rounded to whole centimetres, while weight is shown as stored.
                height_tv.setText(String.format("%.0f",
                        Double.valueOf(GetPerson.getInstance()
                                .getPerson(UserDetailInfoActivity.this).getHeight()))
                        + " cm");
                weight_tv.setText(
                        GetPerson.getInstance()
                                .getPerson(UserDetailInfoActivity.this).getWeight()
                                + " kg"
                );
            }
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with the add in onCreate, so the shared activity stack no longer holds this
        // screen.
        ActivityStackControlUtil.remove(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Uses the same nickname rule as the back button. A non-empty nickname is set on
        // GetPerson's person and saved, the screen finishes and the key is consumed. An empty one
        // shows a toast and returns false without calling super or finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            nickname_name = register_Name_et.getText().toString().trim();
            if (nickname_name != null && !nickname_name.equals(""))
            {
                GetPerson.getInstance().getPerson(UserDetailInfoActivity.this)
                        .setNickname(nickname_name);

                new SaveDeailinfoAsyncTask(this,
                        mConnect, mProgressDialog, null, null, null, null,
                        null, nickname_name, null, null).execute(bitmap_photo_null);

                finish();
                return true;
            }
            else
                {
                Toast.makeText(this, R.string.all_info, Toast.LENGTH_LONG).show();
                return false;
            }
        }
        else
            {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Never assigned in this class, so every SaveDeailinfoAsyncTask started here gets a null
     * bitmap argument.
     */
    private Bitmap bitmap_photo_null = null;

}
