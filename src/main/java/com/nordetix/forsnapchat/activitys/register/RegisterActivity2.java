/*
 * Collects a Snapchat id, an age and a gender on the second registration screen, checks them when
 * the toolbar confirm item is tapped, and posts them to the server with the stored user token,
 * push id and location. Location comes from the launching intent's extras. When either coordinate
 * is still the 100000.0 marker, a background lookup overwrites the latitude, longitude, country
 * and city fields instead. The reply reaches action. A state of 10000 is passed by message to
 * mHandler, which saves the returned step and opens the upload screen with the location bundle.
 * Rejected ids are also reported to the server on a pool thread.
 */
package com.nordetix.forsnapchat.activitys.register;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.nordetix.forsnapchat.R;
import com.nordetix.forsnapchat.activitys.BaseActivity;
import com.nordetix.forsnapchat.bean.request.Register2Param;
import com.nordetix.forsnapchat.bean.response.Register2Back;
import com.nordetix.forsnapchat.net.HttpManage;
import com.nordetix.forsnapchat.net.HttpRequestListener;
import com.nordetix.forsnapchat.utils.CountryRequest;
import com.nordetix.forsnapchat.utils.GsonUtil;
import com.nordetix.forsnapchat.utils.HttpTools;
import com.nordetix.forsnapchat.utils.HttpUtil;
import com.nordetix.forsnapchat.utils.LocationUtil;
import com.nordetix.forsnapchat.utils.LogUtil;
import com.nordetix.forsnapchat.utils.ThreadPoolHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册2
 */
public class RegisterActivity2 extends BaseActivity implements View.OnClickListener, HttpRequestListener {

    private Toolbar toolbar;
    private EditText et_snapchatid, et_age;// snapchatid、年龄
    private RadioGroup reg2_menu;
    private Context mContext = this;
    /**
     * Passed to HttpManage as the request flag and compared with httpFlag in action to recognise
     * the registration reply.
     */
    private int REGISTER2_REQUEST = 2;
    private String usertoken;
    /**
     * Message what that carries a successful Register2Back from action to mHandler.
     */
    private final int START_TREG3 = 10;
    /**
     * 100000.0 marks a coordinate that is not known yet: init and getLocation compare against it
     * and reset to it, and it is what gets sent if no lookup ever succeeds.
     */
    private Double latitude = 100000.0;
    private Double longitude = 100000.0;
    /**
     * Starts as the device locale's country code and is replaced by the intent extra or by the
     * background lookup.
     */
    private String countryId = Locale.getDefault().getCountry();
    private String cityName;// 城市ID
    private String facebook_pushid;
    /**
     * Assigned in init; the handler and the confirm action both write through it, so they rely on
     * init having run.
     */
    private SharedPreferences sp;

    /**
     * Built on the thread that creates the activity, so the preference write and startActivity in
     * handleMessage run there whatever thread action was called on.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case START_TREG3:
                    Register2Back register2Back = (Register2Back) msg.obj;
                    if (null != register2Back) {
                        // 保存步骤到本地
                        SharedPreferences.Editor edit = sp.edit();
                        // The server's step is kept under "step" in the "ForSnapchat" preferences
                        // file.
                        edit.putInt("step", register2Back.getStep());
                        edit.commit();
                        // 跳转上传页面
                        Intent intent = new Intent(mContext, RegisterUploadActivity.class);
                        // getBundle reads the fields at this moment, so if the background lookup
                        // has not finished the marker coordinates are forwarded.
                        Bundle bundle = getBundle();
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before the layout is attached so the keyboard resizes the form rather than covering
        // the age field.
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setParentContentView(R.layout.activity_register2);
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.reg2_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            // Checks run in order: id present, id matches the pattern, age parses within 13 to
            // 100, and a gender is chosen. Each failure shows its own toast and returns early, so
            // the request is sent only when all of them pass.
            case R.id.reg2_ok:
                final Editable editable = et_snapchatid.getText();
                if (editable != null && !TextUtils.isEmpty(editable.toString())) {
                    // 判断snapchatid格式
                    if (checkSnapchatid(editable.toString())) {
                    } else {
                        // Only a non-empty id that fails the pattern is reported, for example
                        // "snap.me". The report runs off the UI thread.
                        ThreadPoolHelper.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                sendErrorId(editable.toString());
                            }
                        });
                        Toast.makeText(this, getString(R.string.reg2_snapchatid_scope), Toast.LENGTH_SHORT).show();
                        return super.onOptionsItemSelected(item);
                    }
                } else {
                    Toast.makeText(this, getString(R.string.input_snapchatid), Toast.LENGTH_SHORT).show();
                    return super.onOptionsItemSelected(item);
                }

                Editable age_editable = et_age.getText();
                if (age_editable != null && !TextUtils.isEmpty(age_editable.toString())) {
                    int age = 0;
                    try {
                        age = Integer.parseInt(age_editable.toString());
                        // Inclusive bounds: "12" and "101" are rejected, "13" and "100" accepted.
                        // Non-numeric text or a value too large for an int, such as "99999999999",
                        // throws and is rejected by the catch below.
                        if (age < 13 || age > 100) {
                            Toast.makeText(mContext, getString(R.string.reg2_age_scope), Toast.LENGTH_SHORT).show();
                            return super.onOptionsItemSelected(item);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, getString(R.string.reg2_age_scope), Toast.LENGTH_SHORT).show();
                        return super.onOptionsItemSelected(item);
                    }

                    // GenderCheck keeps GENDERNO until the radio listener in setListener stores a
                    // button id.
                    if (GenderCheck == GENDERNO) {
                        Toast.makeText(this, getString(R.string.input_gender), Toast.LENGTH_SHORT).show();
                        return super.onOptionsItemSelected(item);
                    }
                    // Dismissed in action once a reply tagged REGISTER2_REQUEST arrives.
                    showWaitingDialog();
                    // 记录Dialog显示的性别
                    SharedPreferences.Editor edit = sp.edit();
                    // Stores the opposite choice. A woman leads to DIALOG_GENDER_BOYS (1), and a
                    // man to DIALOG_GENDER_GIRLS (2).
                    if (GenderCheck == GENDER_WOMAN) {
                        edit.putInt("dialog_current_gender", DIALOG_GENDER_BOYS);
                    } else {
                        edit.putInt("dialog_current_gender", DIALOG_GENDER_GIRLS);
                    }
                    edit.commit();
                    sendPost(editable.toString(), age);

                } else {
                    Toast.makeText(this, getString(R.string.input_age), Toast.LENGTH_SHORT).show();
                    return super.onOptionsItemSelected(item);
                }
                break;
            default:
        }
        // Reached after the home action and after a request has been sent.
        return super.onOptionsItemSelected(item);
    }

    /**
     * 初始化Toolbar
     */
    private void initActionBar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.reg2_title_name));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void findAllView() {
        toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
        et_snapchatid = (EditText) findViewById(R.id.et_snapchatid);
        et_age = (EditText) findViewById(R.id.et_reg2_age);
        reg2_menu = (RadioGroup) findViewById(R.id.rg_reg2_menu);
    }

    @Override
    protected void init() {
        initActionBar();
        // The token and push id default to "" when they have never been saved.
        sp = getSharedPreferences("ForSnapchat", Context.MODE_PRIVATE);
        usertoken = sp.getString("usertoken", "");
        facebook_pushid = sp.getString("facebook_pushid", "");
        // 有usertoken时获取经纬度和城市ID
        if (!TextUtils.isEmpty(usertoken)) {
            Intent intent = getIntent();
            if (null != intent) {
                Bundle bundle = intent.getExtras();
                latitude = bundle.getDouble("latitude", 100000.0);
                longitude = bundle.getDouble("longitude", 100000.0);
                countryId = bundle.getString("countryId", Locale.getDefault().getCountry());
                cityName = bundle.getString("cityName", "");
            }
            // Either coordinate still at the marker, for example latitude 52.1 with longitude
            // 100000.0, triggers a fresh lookup.
            if (latitude == 100000.0 || longitude == 100000.0) {
                getLocation();
            }
            // 限制snapchatid长度
            et_snapchatid.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
        }
    }

    @Override
    protected void setListener() {
        // checkedId is a radio button's view id, so the gender constants are those ids and
        // GenderCheck holds one of them.
        reg2_menu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case GENDER_WOMAN:
                        GenderCheck = GENDER_WOMAN;
                        break;
                    case GENDER_MAN:
                        GenderCheck = GENDER_MAN;
                        break;
                    default:
                        break;
                }
            }
        });

        et_snapchatid.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's send key moves focus to the age field. Returning false leaves the
                // default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    et_age.requestFocus();
                }
                return false;
            }
        });
    }

    /**
     * 将Snapchatid的错误信息发送到服务器
     * 
     * @param errorid
     */
    private void sendErrorId(String errorid) {
        // The report carries the device's country, the rejected id as its description and the
        // fixed model "Snaper".
        CountryRequest bean = new CountryRequest();
        bean.setCountry(Locale.getDefault().getCountry());
        bean.setDesc(errorid);
        bean.setModel("Snaper");
        try {
            GsonBuilder gson = new GsonBuilder();
            gson.disableHtmlEscaping();
            String jsonString = gson.create().toJson(bean);
            if (!TextUtils.isEmpty(jsonString)) {
                HttpUtil.doPost(jsonString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 校验snapchatid的正则
     * 
     * @param snapchatid
     * @return
     */
    private boolean checkSnapchatid(String snapchatid) {
        // Allows 0 to 15 ASCII letters and digits: "snap123" matches, while "snap_123" or a
        // 16-character id does not. The empty case never arrives because the caller rejects empty
        // text first.
        String rex = "^[A-Za-z0-9]{0,15}$"; // 正则表达式
        Pattern p = Pattern.compile(rex);
        Matcher m = p.matcher(snapchatid);
        return m.matches();
    }

    /**
     * 获取经纬度、城市ID等
     */
    private void getLocation() {
        // A plain thread writes the location fields, which getBundle and sendPost later read on
        // the UI side.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Double> locationMap = LocationUtil.getLocationMap(mContext);
                // A null map leaves every field as it was.
                if (null != locationMap) {
                    latitude = locationMap.get("latitude");
                    longitude = locationMap.get("longitude");
                    LogUtil.e("===========", "" + latitude);
                    LogUtil.e("===========", "" + longitude);
                    // A missing key yields null from the map. Both coordinates are needed for the
                    // country and city lookups, and otherwise both are reset to the marker.
                    if (null != latitude && null != longitude) {
                        countryId = LocationUtil.getCountryId(mContext, latitude, longitude);
                        cityName = LocationUtil.getCityName(mContext, latitude, longitude);
                        LogUtil.e("+++++++++++++", countryId + "--" + cityName);
                    } else {
                        latitude = 100000.0;
                        longitude = 100000.0;
                    }
                }
            }
        }).start();
    }

    /**
     * 将经纬度，城市ID,countryid等放入Bundle
     * 
     * @return
     */
    private Bundle getBundle() {
        // The keys match those RegisterUploadActivity.init reads. The facebook push id travels
        // under "pushtoken".
        Bundle bundle = new Bundle();
        bundle.putDouble("latitude", latitude);
        bundle.putDouble("longitude", longitude);
        bundle.putString("countryId", countryId);
        bundle.putString("cityName", cityName);
        bundle.putString("pushtoken", facebook_pushid);
        return bundle;
    }

    /**
     * 第二次注册
     * 
     * @param snapchatid
     * @param age
     */
    private void sendPost(String snapchatid, int age) {
        Register2Param request2param = new Register2Param();
        // Platform is fixed at 2. The city name goes into the cityid field.
        request2param.setPlat(2);
        request2param.setUsertoken(usertoken);
        request2param.setCountryid(countryId);
        request2param.setCityid(cityName);
        request2param.setPushtoken(facebook_pushid);
        request2param.setLat(latitude);
        request2param.setLon(longitude);
        request2param.setAge(age);
        request2param.setGender(getGender());// 1=女，0=男
        request2param.setSnapchatid(snapchatid);
        String json = GsonUtil.objectToJson(request2param);
        String url = "https://api.example/ExcavateSnapchatWeb/userinfo/Regi2.do";
        // The request starts only if serialization produced text.
        if (!TextUtils.isEmpty(json)) {
            // This activity is the listener, and REGISTER2_REQUEST comes back as httpFlag in
            // action.
            HttpManage httpManage = new HttpManage(this, url, json, REGISTER2_REQUEST);
            httpManage.start();
        }
    }

    /**
     * -1 means no button chosen. The other two constants are the radio button ids that the
     * listener and getGender compare with.
     */
    private final int GENDERNO = -1;
    private final int GENDER_WOMAN = R.id.rb_reg2_woman;
    private final int GENDER_MAN = R.id.rb_reg2_man;
    private int GenderCheck = GENDERNO;

    /**
     * 获取性别 1=女，0=男
     * 
     * @return
     */
    private int getGender() {
        // Falls back to 1 for an unset gender, though the confirm action never sends before a
        // gender is chosen.
        int gender = 1;
        switch (GenderCheck) {
            case GENDER_WOMAN:
                gender = 1;
                break;
            case GENDER_MAN:
                gender = 0;
                break;

            default:
                break;
        }
        return gender;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Values for "dialog_current_gender". Only BOYS and GIRLS are written in this class.
     */
    private final int DIALOG_GENDER_ALL = 0;
    private final int DIALOG_GENDER_BOYS = 1;
    private final int DIALOG_GENDER_GIRLS = 2;

    @Override
    public void action(int actionCode, String resultStr, int httpFlag) {
        // A missing network only adds a toast. Processing of the result still continues.
        if (!HttpTools.hasNetWork(mContext)) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(mContext, getString(R.string.network_info), Toast.LENGTH_SHORT).show();
                }
            });

        }
        // A failure whose result string is exactly "105" gets the server error toast.
        if (actionCode == EVENT_GET_DATA_FAIL && !TextUtils.isEmpty(resultStr) && "105".equals(resultStr)) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            });

        }
        LogUtil.e("action-------------");
        if (!TextUtils.isEmpty(resultStr)) {
            LogUtil.e("action", resultStr);
        }
        // Only this request's reply closes the waiting dialog. A success with state 10000 moves
        // on, while any other outcome leaves the user on the form to try again.
        if (httpFlag == REGISTER2_REQUEST) {
            dismissWaitingDialog();
            if (actionCode == EVENT_GET_DATA_SUCCESS && !TextUtils.isEmpty(resultStr)) {
                Register2Back register2Back = GsonUtil.jsonToBean(resultStr, Register2Back.class);
                if (null != register2Back) {
                    if (register2Back.getState() == 10000) {
                        // 通知主线程跳转页面
                        Message message = Message.obtain();
                        message.what = START_TREG3;
                        message.obj = register2Back;
                        mHandler.sendMessage(message);
                        return;
                    }
                }
            }
        }
    }
}
