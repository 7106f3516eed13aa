/*
 * Shows the signed-in user's profile and sends each edit to the server. bindValue takes the user
 * cached in UserHolder, or requests it while a wait dialog shows, then fills the views. Clicks
 * open pickers or other activities, and every chosen value goes through uploadUserInfo. That
 * method posts a signed form, stores the returned User back in UserHolder and redraws the views. A
 * new avatar is cropped, saved to a file and sent by uploadAvatar, and the relative URL that comes
 * back is then saved through uploadUserInfo.
 */
package com.symelin.gym.aty;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.symelin.gym.R;
import com.symelin.gym.base.BaseActivity;
import com.symelin.gym.domain.User;
import com.symelin.gym.domain.UserHolder;
import com.symelin.gym.engine.net.AESUtil;
import com.symelin.gym.engine.net.HttpRequestServer;
import com.symelin.gym.engine.net.ResponseResult;
import com.symelin.gym.presenter.NetworkImageLoadPresenter;
import com.symelin.gym.ui.dialog.BaseCustomDialog;
import com.symelin.gym.ui.dialog.DatePickerDialog;
import com.symelin.gym.ui.dialog.MyCustomDialog;
import com.symelin.gym.ui.dialog.NumBerPickerDialog;
import com.symelin.gym.utils.ImageUtils;
import com.symelin.gym.utils.SharedPreferencesUtils;

import io.reactivex.observers.DisposableObserver;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoAty extends BaseActivity implements View.OnClickListener {

    /**
     * Passed to setResult after a confirmed logout so the calling screen can tell a logout apart
     * from RESULT_OK, which is set after a successful edit.
     */
    public static final int RESULT_LOGOUT = 100;
    /**
     * These request codes are handled in onActivityResult next to the codes 9001 to 9003 used by
     * the avatar flow, so all of them must stay distinct.
     */
    public static final int REQUEST_EDITNAME = 1001;
    public static final int REQUEST_CHANGE_PHONE = 1002;

    private ImageView iv_head; //头像
    private TextView name;
    private TextView birth;
    private TextView height;
    private TextView weight;
    private Button btnExit;  //退出登录
    /**
     * Both username and tvPhone are bound to R.id.tv_phone, so updateInfo's username text and the
     * phone-change result write to the same view.
     */
    private TextView username;
    private TextView tvPhone;

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_user_info_aty);
    }

    /**
     * Holds the Uri returned by cropImageUri until the crop result (9002) decodes it.
     */
    private Uri imageUri;
    /**
     * The profile the pickers read their initial values from. It is replaced by the requested user
     * in bindValue, but not by the user returned in uploadUserInfo.
     */
    private User user;
    @Override
    protected void initView() {
        initActionBar("个人信息", null);
        setStatusBarColor(Color.WHITE);
        iv_head = (ImageView) findViewById(R.id.iv_head);
        name = (TextView) findViewById(R.id.tv_name);
        birth = (TextView)findViewById(R.id.tv_birth);
        height = (TextView)findViewById(R.id.tv_height);
        weight =(TextView)findViewById(R.id.tv_weight);
        username = (TextView)findViewById(R.id.tv_phone);
        tvPhone = (TextView)findViewById(R.id.tv_phone);
        btnExit = (Button)findViewById(R.id.btn_exit);
        // Must run after the findViewById calls, because updateInfo writes straight into these
        // views.
        bindValue();
    }

    /**
     * Uses the cached user when there is one. Otherwise it fetches the user asynchronously, and
     * the views stay unfilled until onSuccess. Both callbacks cancel mDialog, so the wait dialog
     * closes whether the request succeeds or fails.
     */
    private void bindValue() {
        user = UserHolder.create().getUser();
        if (user == null) {
            mDialog.show();
            UserHolder.create().requestUserInfo(this, new UserHolder.RequestUserInfoListener() {
                @Override
                public void onSuccess(User u) {
                    user = u;
                    updateInfo(u);
                    mDialog.cancel();
                }

                @Override
                public void onFailed(String info) {
                    showToast(info);
                    mDialog.cancel();
                }
            });
        }else {
            updateInfo(user);
        }
    }

    /**
     * Takes the user as a parameter, not the field, so uploadUserInfo can redraw from the server's
     * response.
     */
    private void updateInfo(User user) {
        NetworkImageLoadPresenter.create(this).loadCircleImage(iv_head, user.getAvatar());
        name.setText(user.getNickname());
        birth.setText(user.getBirthday());
        height.setText(user.getHeight());
        weight.setText(user.getWeight());
        username.setText(user.getUsername());
    }

    @Override
    protected void initListener() {
        iv_head.setOnClickListener(this);
        btnExit.setOnClickListener(this);

        findViewById(R.id.user_profit).setOnClickListener(this);
        findViewById(R.id.user_name).setOnClickListener(this);
        findViewById(R.id.user_barth).setOnClickListener(this);
        findViewById(R.id.user_height).setOnClickListener(this);
        findViewById(R.id.user_weight).setOnClickListener(this);
        findViewById(R.id.user_phone).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The profile row and the avatar image both open the same picture selector. Its
            // results come back through codes 9001 and 9003.
            case R.id.user_profit:
                ImageUtils.showPictureSelector(this);
                break;
            case R.id.iv_head:
                ImageUtils.showPictureSelector(this);
                break;
            case R.id.user_name:
                changeUserName();
                break;
            case R.id.user_barth:
                changeBirthday();
                break;
            case R.id.user_height:
                changeHeight();
                break;
            case R.id.user_weight:
                changeWeight();
                break;
            case R.id.user_phone:
                changePhone();
                break;
            case R.id.btn_exit:
                // Logout happens only on the positive button: UserHolder logs out, then the result
                // code is set before finish so the caller receives it.
                MyCustomDialog dialog = MyCustomDialog.create(this, "注销", "是否进行注销", new BaseCustomDialog.DialogButtonClickListener() {
                    @Override
                    public void onNegativeClick(BaseCustomDialog dialog) {
                        dialog.cancel();
                    }
                    @Override
                    public void onPositiveClick(BaseCustomDialog dialog) {
                        UserHolder.create().logout(UserInfoAty.this);
                        dialog.cancel();
                        setResult(RESULT_LOGOUT);
                        finish();
                    }
                });
                dialog.show();
                break;
        }
    }

    private void changePhone() {
        Intent intent = new Intent(this, ChangePhoneAty.class);
        startActivityForResult(intent, REQUEST_CHANGE_PHONE);
    }

    private void changeUserName() {
        Bundle bundle = new Bundle();
        // The current displayed name goes to EditAty under "name". The edited text comes back
        // under "editValue" with REQUEST_EDITNAME.
        bundle.putString("name", name.getText().toString());
        showActivityForResult(this, EditAty.class, REQUEST_EDITNAME, bundle);
    }

    // The stored value carries a two-character unit suffix, which is stripped before parsing
    private void changeWeight() {
        // The picker spans 20 to 360 kg. For example, a stored "65kg" becomes substring(0, 2) =
        // "65", so the picker starts at 65. An empty value starts it at 170.
        NumBerPickerDialog dialog = new NumBerPickerDialog(this, 20, 360,
                TextUtils.isEmpty(user.getWeight())? 170 : Integer.valueOf(user.getWeight().substring(0,user.getWeight().length() - 2)),
                "kg", new NumBerPickerDialog.OnChooseValueListener() {
            @Override
            public void onChose(String value) {
                // Only the weight argument is non-null, so only that field is added to the update
                // request.
                uploadUserInfo(null, null, null, value, null);
            }
        });
        dialog.show();
    }

    private void changeHeight() {
        // Same parsing as weight, within 80 to 230. For example, "175cm" gives substring(0, 3) =
        // "175". An empty height starts the picker at 120.
        NumBerPickerDialog dialog = new NumBerPickerDialog(this, 80, 230,
                TextUtils.isEmpty(user.getHeight())? 120 : Integer.valueOf(user.getHeight().substring(0, user.getHeight().length() - 2)),
                "cm", new NumBerPickerDialog.OnChooseValueListener() {
            @Override
            public void onChose(String value) {
                uploadUserInfo(null, null, value, null, null);
            }
        });
        dialog.show();
    }

    private void changeBirthday() {
        // The date string chosen in the dialog is sent unchanged as the birthday field.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnChooseValueListener() {
            @Override
            public void onChose(String value) {
                uploadUserInfo(null, value, null, null, null);
            }
        });
        datePickerDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case 9001:  //拍照返回
                if (resultCode == RESULT_OK){
                    // The camera result is read from ImageUtils.imageUriFromCamera rather than
                    // from data, and then cropped to 600 x 600.
                    imageUri = ImageUtils.cropImageUri(ImageUtils.imageUriFromCamera, 600, 600, this);
                }
                break;
            // This is the crop result, which decodes imageUri. That field is set only by the 9001
            // and 9003 branches, so the crop must follow one of them.
            case 9002:
                if (resultCode == RESULT_OK){
                    Bitmap bitmap = ImageUtils.decodeUriAsBitmap(imageUri, this);
                    String path = null;
                    try {
                        // Saves the cropped bitmap at quality 100 under a name from getName(). If
                        // saving throws IOException, a toast is shown and nothing is uploaded.
                        path = ImageUtils.saveImage(bitmap, this, getName(), 100);
                        File file = new File(path);
                        uploadAvatar(file);
                    } catch (IOException e) {
                        e.printStackTrace();
                        showToast("图片保存失败");
                    }
                }
                break;
            case 9003:
                if (resultCode == RESULT_OK) {
                    // The picked image's Uri comes from data.getData() and is cropped to the same
                    // 600 x 600 as the camera path.
                    imageUri = ImageUtils.cropImageUri(data.getData(), 600, 600, this);
                }
                break;
            case REQUEST_EDITNAME:
                if (resultCode == RESULT_OK) {
                    String value = data.getStringExtra("editValue");
                    // An empty edited name is ignored, so no request is sent for it.
                    if (!TextUtils.isEmpty(value)) {
                        uploadUserInfo(value, null, null, null, null);
                    }
                }
                break;
            case REQUEST_CHANGE_PHONE:
                if (resultCode == RESULT_OK) {
                    // The new phone number updates the view and the cached user's username
                    // locally, with no call to the server here.
                    tvPhone.setText(data.getStringExtra("newPhone"));
                    user.setUsername(data.getStringExtra("newPhone"));
                }
                break;
        }
    }
    private String getName(){
        // Builds the file name as "gym_" plus the string returned by AESUtil.generateKey(), with a
        // ".jpeg" extension.
        return "gym_" + AESUtil.generateKey() + ".jpeg";
    }

    private void uploadAvatar(File file) {
        mDialog.setWaitMessage("图片上传中...");
        mDialog.show();
        Map<String, String> params = HttpRequestServer.getMetaParams();
        RequestBody realRequestBody =
                new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("appid", params.get("appid"))
                        .addFormDataPart("stamp", params.get("stamp"))
                        .addFormDataPart("sign", HttpRequestServer.getSignedValues(params))
                        .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file))
                        .build();
        // mDialog stays open when the upload succeeds. uploadUserInfo reuses it with a new message
        // and cancels it in its own finally, while each failure branch here cancels it directly.
        HttpRequestServer.create(this).uploadFile("resources", realRequestBody, new DisposableObserver<ResponseBody>() {
            @Override
            public void onComplete() {
            }
            @Override
            public void onError(Throwable e) {
                showToast("上传失败");
                mDialog.cancel();
            }
            @Override
            public void onNext(ResponseBody responseBody) {
                ResponseResult result;
                try {
                    result = new ResponseResult(responseBody.string(), UserInfoAty.this);
                    if (result.isSuccess()) {
                        // The server's data is read as an object whose "data" array holds the
                        // uploaded resource first. Its relativeURL is then saved as the avatar.
                        String imgPath = new JSONObject(result.getData()).getJSONArray("data").getJSONObject(0).getString("relativeURL");
                        uploadUserInfo(null, null, null, null, imgPath);
                    }else {
                        showToast(result.getDecodeValue("data", result.getData()));
                        mDialog.cancel();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mDialog.cancel();
                } catch (IOException e) {
                    e.printStackTrace();
                    mDialog.cancel();
                }
            }
        });


    }

    public void uploadUserInfo(String nickName, String birthday, String height, String weight, String avatar) {
        mDialog.setWaitMessage("数据上传中...");
        mDialog.show();
        // The metadata map is extended with the token and only the non-null fields. For example,
        // changing the height adds just "height" next to the token.
        Map<String, String> params = HttpRequestServer.getMetaParams();
        params.put("token", SharedPreferencesUtils.getToken(this, ""));
        if (nickName != null)  params.put("nickname", nickName);
        if (birthday != null)  params.put("birthday", birthday);
        if (height != null)  params.put("height", height);
        if (weight != null)  params.put("weight", weight);
        if (avatar != null)  params.put("avatar", avatar);
        // The sign is computed from the map as filled so far, so it is put in last, after every
        // field it covers.
        params.put("sign", HttpRequestServer.getSignedValues(params));
        // The user id goes into the path. When none is stored, the default -1 gives "user/-1".
        HttpRequestServer.create(this).doPostWithParam("user/" + SharedPreferencesUtils.getUserID(this, -1), params, new DisposableObserver<ResponseBody>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                showToast("上传失败");
                mDialog.cancel();
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    ResponseResult responseResult = new ResponseResult(responseBody.string(), UserInfoAty.this);
                    if (responseResult.isSuccess()) {
                        // The decoded data is converted to a User and written back to UserHolder.
                        // The activity result becomes RESULT_OK, so the caller can refresh.
                        User user = responseResult.convert2Bean(responseResult.getDecodeValue("data", responseResult.getData()), User.class);
                        UserHolder.create().updateUser(user);
                        setResult(RESULT_OK);
                        showToast("修改成功");
                        updateInfo(user);
                    }else {
                        showToast(responseResult.getDecodeValue("data", responseResult.getData()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }finally {
                    // The finally cancels the dialog after success, a server-side failure, or a
                    // parse or read exception alike.
                    mDialog.cancel();
                }
            }
        });
    }
}
