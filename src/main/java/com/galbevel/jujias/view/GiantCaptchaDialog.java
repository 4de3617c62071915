/*
 * Shows a modal image-captcha dialog. On creation it requests a captcha for this device, shows the
 * returned image, and keeps the captcha id and check hash from the response. When the user
 * submits, the input is checked locally against that hash; a match hands the id and input to the
 * registered callback and closes the dialog. Refresh repeats the request and replaces the image,
 * id and hash, while back only closes the dialog. Neither the back key nor an outside touch can
 * cancel it.
 */
package com.galbevel.jujias.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galbevel.jujias.common.GiantConsts;
import com.galbevel.jujias.common.GiantRequest;
import com.galbevel.jujias.common.GiantUtil;
import com.galbevel.jujias.net.MyCallback;
import com.galbevel.jujias.net.RetrofitManager;
import com.galbevel.jujias.utils.Base64Utils;
import com.ztgame.mobileappsdk.common.ResourceUtil;
import com.ztgame.mobileappsdk.common.ZTDeviceInfo;
import com.ztgame.mobileappsdk.sdk.Md5Util;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * @ClassName GiantCaptchaDialog
 * @function 图形验证码弹窗
 */
public class GiantCaptchaDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private EditText et_card;
    private ImageView iv_card;
    private ImageView img_captcha;
    private TextView tv_refresh_captcha;
    private Button btn_finish;
    private ImageView iv_back;
    private ProgressBar img_progress;

    public GiantCaptchaDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "giant_main_dialog"));
        this.context = context;
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(context, "dialog_captcha"));

        et_card = (EditText) findViewById(ResourceUtil.getId(context, "et_card"));
        iv_card = (ImageView) findViewById(ResourceUtil.getId(context, "iv_card"));
        img_captcha = (ImageView) findViewById(ResourceUtil.getId(context, "img_captcha"));
        tv_refresh_captcha = (TextView) findViewById(ResourceUtil.getId(context, "tv_refresh_captcha"));
        btn_finish = (Button) findViewById(ResourceUtil.getId(context, "btn_finish"));
        iv_back = (ImageView) findViewById(ResourceUtil.getId(context, "iv_back"));
        img_progress = (ProgressBar) findViewById(ResourceUtil.getId(context, "img_progress"));

        btn_finish.setOnClickListener(this);
        tv_refresh_captcha.setOnClickListener(this);
        iv_back.setOnClickListener(this);

        // The first request starts as soon as the views are bound, so the spinner shows until the
        // server answers.
        imageCaptchas();

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceUtil.getId(context, "iv_back")) {
            this.dismiss();
        } else if (view.getId() == ResourceUtil.getId(context, "tv_refresh_captcha")) {
            imageCaptchas();
        } else if (view.getId() == ResourceUtil.getId(context, "btn_finish")) {
            valid();
        }
    }

    private void valid() {
        try {
            String input = et_card.getText().toString();
            // The input is accepted when the MD5 of captcha_id followed by the lowercased input
            // equals valid_hash, so letter case in the input does not matter. The callback
            // receives the input as typed, not the lowercased form.
            if (validhash.equals(Md5Util.strMD5(captcha_id + input.toLowerCase()))) {
                // With no callback registered, a correct answer neither closes the dialog nor
                // shows a message.
                if (mIGiantCaptchaBack != null) {
                    mIGiantCaptchaBack.onBack(captcha_id, input);
                    this.dismiss();
                }
            } else {
                GiantUtil.showToast(context, context.getString(ResourceUtil.getStringId(context, "captcha_valid_failure")));
            }
        } catch (Exception e) {
            GiantUtil.showToast(context, context.getString(ResourceUtil.getStringId(context, "captcha_valid_failure")));
        }
    }

    /**
     * Both fields start empty. Each is replaced only when the latest captcha response contains it;
     * if a field is missing, the previous value is kept.
     */
    private String validhash = "";
    private String captcha_id = "";

    private IGiantCaptchaBack mIGiantCaptchaBack;

    /**
     * 获取验证码
     */
    private void imageCaptchas() {
        // The spinner takes the image's place while a request is in flight.
        img_progress.setVisibility(View.VISIBLE);
        img_captcha.setVisibility(View.GONE);

        Map<String, Object> map = new HashMap<>();
        map.put("device_udid", ZTDeviceInfo.getInstance().getDeviceId());
        RetrofitManager.post(GiantConsts.Url.REQ_URL_POST_IMAGE_CAPTCHAS, map, GiantRequest.requestHeader(), new MyCallback<ResponseBody>() {

            @Override
            public void onSuccess(int status, JSONObject jsonObject, String auth) {
                try {
                    // If the response lacks image_data, the spinner stays visible and the old
                    // image stays hidden.
                    if (jsonObject.has("image_data")) {
                        String imagedata = jsonObject.optString("image_data");
                        // The spinner is hidden before decoding. A malformed image therefore
                        // leaves neither spinner nor image visible, only the failure toast from
                        // the catch below.
                        img_progress.setVisibility(View.GONE);
                        setCaptchaImage(imagedata);
                        img_captcha.setVisibility(View.VISIBLE);
                    }
                    if (jsonObject.has("valid_hash")) {
                        validhash = jsonObject.optString("valid_hash");
                    }
                    if (jsonObject.has("captcha_id")) {
                        captcha_id = jsonObject.optString("captcha_id");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    GiantUtil.showToast(context, context.getString(ResourceUtil.getStringId(context, "captcha_request_failure")));
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                img_progress.setVisibility(View.GONE);
                GiantUtil.showToast(context, context.getString(ResourceUtil.getStringId(context, "captcha_request_failure")));
            }

            @Override
            public void onNetErrorResponse(Call<ResponseBody> call, Throwable t) {
                // A network error hides the spinner without a toast, and the image area stays
                // empty until the user refreshes.
                img_progress.setVisibility(View.GONE);

            }
        });

    }

    private void setCaptchaImage(String base64Str) {
        if (!TextUtils.isEmpty(base64Str)) {
            // Decodes only the segment after the first comma, so "data:image/png;base64,iVBOR..."
            // yields "iVBOR...". A string with no comma throws an index exception, which the
            // caller's catch turns into the request-failure toast.
            Bitmap bitmap = Base64Utils.base64ToBitmap(base64Str.split(",")[1]);
            if (bitmap != null) {
                img_captcha.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * 点击确定验证成功的监听
     *
     * @param mIGiantCaptchaBack
     */
    public void setmIGiantCaptchaBack(IGiantCaptchaBack mIGiantCaptchaBack) {
        this.mIGiantCaptchaBack = mIGiantCaptchaBack;

    }

    /**
     * Receives the captcha id and the raw input after a successful local check.
     */
    public interface IGiantCaptchaBack {
        void onBack(String captchaId, String input);
    }
}
