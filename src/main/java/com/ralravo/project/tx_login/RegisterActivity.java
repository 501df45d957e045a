/*
 * Registration screen that collects a phone number, password, organisation name and SMS code, then
 * posts them to the account service. Text watchers revalidate input as the user types. When eleven
 * characters are typed, a worker thread checks the number and may set codeAllowed; both sending a
 * code and submitting require that flag. Each network call runs on a new Thread and reports back
 * only by posting message codes to handler, which runs on the main looper, does all view updates
 * and takes its text from the shared errorMessage field. A Timer drives the resend countdown
 * through the same handler.
 */
package com.ralravo.project.tx_login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.ralravo.project.tx_base.ApiUrls;
import com.ralravo.project.tx_common_util.interaction.ClickUtils;
import com.ralravo.project.tx_common_util.system.BaseActivity;
import com.ralravo.project.tx_common_util.widget.PhoneEditText;
import com.ralravo.project.tx_common_util.widget.ToastUtils;
import com.ralravo.project.tx_common_util.widget.WebViewUtils;
import com.ralravo.project.tx_login.model.ApiResponse;
import com.ralravo.project.tx_login.model.MobileCheckResponse;
import com.ralravo.project.txhttputil.HttpClient;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import request.FormRequest;

@Route(path = "/login/register")
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message codes shared by the worker threads, the countdown timer and handler; each value must
     * stay distinct because handleMessage dispatches on msg.what alone.
     */
    private static final int MSG_DISMISS_DIALOG = 0x01;
    private static final int MSG_SHOW_ERROR = 0x02;
    private static final int MSG_CODE_ALLOWED = 0x03;
    private static final int MSG_CODE_SENT = 0x04;
    private static final int MSG_TICK = 0x05;
    private static final int MSG_CODE_RESET = 0x06;
    private static final int MSG_REGISTER_OK = 0x07;
    private PhoneEditText phoneInput;
    private EditText passwordInput;
    private EditText codeInput;
    private ImageView phoneClearButton;
    private ImageView passwordClearButton;
    private ImageView passwordToggleButton;
    private TextView okButton;
    private TextView messageView;
    private TextView termsView;
    private TextView privacyView;
    private AppCompatButton validCodeButton;
    private AppCompatCheckBox agreeCheckBox;
    private Timer countdownTimer;
    /**
     * Written by worker threads just before they post MSG_SHOW_ERROR; handler shows it only when
     * it is non-empty, so a null or empty message leaves the message view as it was.
     */
    private String errorMessage = "";
    /**
     * Set on the main thread through MSG_CODE_ALLOWED after a successful number check, and cleared
     * whenever the phone text is not eleven characters long; it gates both sending a code and
     * submitting.
     */
    private boolean codeAllowed = false;
    private final int maxCountdown = 60;
    /**
     * Decremented on the Timer thread and read by handler to build the button label;
     * startCountdown resets it to maxCountdown.
     */
    private int countdown = 60;
    private EditText companyInput;
    private AlertDialog loadingDialog;

    /**
     * The phone must pass isValidPhone in both modes. With isLoginPassword false, any non-empty
     * password is enough, so the OK button can enable while the user types; with true, or with an
     * empty password, it must match isValidPassword. Example: valid phone and password "123"
     * return true in the false mode and false in the true mode.
     */
    private boolean validateForm(boolean isLoginPassword) {
        String phoneNumber = phoneInput.getPhoneText().trim();
        if (!isValidPhone(phoneNumber)) {
            return false;
        }
        String password;
        String inputPassword = passwordInput.getText().toString().trim();
        if (!isLoginPassword && inputPassword.length() > 0) {
            return true;
        }
        password = passwordInput.getText().toString().trim();
        return isValidPassword(password);
    }

    private void refreshOkButton() {
        okButton.setEnabled(validateForm(false));
    }

    /**
     * Bound to the main looper, so messages sent from worker threads and the Timer are handled on
     * the UI thread, where views may be changed.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The message view becomes visible here and is hidden again by the next phone
                // edit.
                case MSG_SHOW_ERROR: {
                    if (errorMessage != null && errorMessage.length() > 0) {
                        messageView.setVisibility(View.VISIBLE);
                        messageView.setText(errorMessage);
                    }
                    break;
                }
                case MSG_DISMISS_DIALOG: {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                }
                case MSG_CODE_ALLOWED: {
                    codeAllowed = true;
                    break;
                }
                // The code was sent: grey the button out and start a fresh count from
                // maxCountdown.
                case MSG_CODE_SENT: {
                    validCodeButton.setBackgroundResource(R.drawable.rounded_button_gray);
                    validCodeButton.setTextColor(getResources().getColor(R.color.edittext_color));
                    startCountdown();
                    break;
                }
                case MSG_TICK: {
                    String content = "当前的倒计时数是" + countdown;
                    // The label is formatted from the current countdown, e.g. 59 right after the
                    // first tick.
                    validCodeButton.setText(getResources().getString(R.string.vaild_bt_code, countdown));
                    break;
                }
                // Posted by the timer once countdown has reached 0; restores the blue send button
                // and cancels the timer from the main thread.
                case MSG_CODE_RESET:
                    validCodeButton.setText(getResources().getString(R.string.send_vaild_code));
                    validCodeButton.setTextColor(getResources().getColor(R.color.white));
                    validCodeButton.setBackgroundResource(R.drawable.rounded_button_blue);
                    stopCountdown();
                    break;
                case MSG_REGISTER_OK: {
                    Toast.makeText(RegisterActivity.this, getResources().getString(R.string.register_success), Toast.LENGTH_LONG).show();
                    // 注册的账号交回登录页
                    setResult(1, new Intent().putExtra("userName", phoneInput.getPhoneText() + "&"));
                    finish();
                    break;
                }
            }
        }
    };

    /**
     * Runs on a worker thread, and the loading dialog is dismissed whatever the outcome. An
     * exception before code is read leaves it at 1, which shows the generic access-failure text.
     * If code 0 was read but the data is missing, registered stays false. Only code 0 with
     * isUsable true posts MSG_CODE_ALLOWED. Code 0 with false shows the already-registered
     * message.
     */
    private void checkPhoneRegistered() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = ApiUrls.getUserServiceUrl() + "checkMobileUseable?mobile="
                        + phoneInput.getPhoneText().trim();
                int code = 1;
                boolean registered = false;
                try {
                    String resultStr = HttpClient.getString(url);
                    MobileCheckResponse stringResponse = new Gson().fromJson(resultStr, MobileCheckResponse.class);
                    code = stringResponse.getCode();
                    registered = stringResponse.getData().isUsable();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                handler.sendEmptyMessage(MSG_DISMISS_DIALOG);

                if (code == 0) {
                    if (registered) {
                        handler.sendEmptyMessage(MSG_CODE_ALLOWED);
                    } else {
                        errorMessage = "手机号已经注册,可以通过密码直接登录。";
                        handler.sendEmptyMessage(MSG_SHOW_ERROR);
                    }
                } else {
                    errorMessage = "数据访问失败！";
                    handler.sendEmptyMessage(MSG_SHOW_ERROR);
                }
            }
        }).start();
    }

    /**
     * Follows the same pattern as checkPhoneRegistered: code starts at 1, and an exception
     * replaces message with a fixed request-failed text. Code 0 posts MSG_CODE_SENT, which starts
     * the countdown. Any other code makes the server's msg the errorMessage; if that msg is null
     * or empty, handler shows nothing.
     */
    private void requestValidCode() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = ApiUrls.getValidCodeServiceUrl() + "getPhoneValidCode?mobile="
                        + phoneInput.getPhoneText().trim()
                        + "&productType=3";
                int code = 1;
                String message = "";
                try {
                    String resultStr = HttpClient.getString(url);
                    ApiResponse stringResponse = new Gson().fromJson(resultStr, ApiResponse.class);
                    code = stringResponse.getCode();
                    stringResponse.getData();
                    message = stringResponse.getMsg();
                } catch (Exception e) {
                    e.printStackTrace();
                    message = "请求验证码错误";
                }

                if (code == 0) {
                    handler.sendEmptyMessage(MSG_CODE_SENT);
                } else {
                    errorMessage = message;
                    handler.sendEmptyMessage(MSG_SHOW_ERROR);
                }
            }
        }).start();
    }

    /**
     * Requires a fully valid password (validateForm(true)), a number already accepted by
     * checkPhoneRegistered and a non-blank organisation name. The agreement box and the code field
     * are checked only on submit.
     */
    private void onSendCodeClick() {
        if (!validateForm(true) || !codeAllowed || companyInput.getText().toString().trim().length() <= 0) {
            Toast.makeText(RegisterActivity.this, "请检查手机号和密码是否输入正确，单位名称是否为空", Toast.LENGTH_LONG).show();
            return;
        }
        requestValidCode();
    }

    /**
     * Fills the custom action bar from the layout; the back button delegates to onBackPressed.
     */
    private void initActionBar() {
        ConstraintLayout actionbar = findViewById(R.id.action_bar);

        AppCompatTextView title = actionbar.findViewById(R.id.actionbar_title);
        title.setText(getResources().getString(R.string.register_tx));
        AppCompatImageButton back = actionbar.findViewById(R.id.actionbar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        back.setImageResource(R.drawable.layer_back);
    }

    /**
     * Must run after setContentView. The activity itself handles clicks for both policy links,
     * both clear buttons, the visibility toggle, the send-code button and OK, and onClick routes
     * them by view id.
     */
    private void initViews() {
        phoneInput = findViewById(R.id.tvPhone);
        passwordInput = findViewById(R.id.tvPassWord);
        companyInput = findViewById(R.id.tvCompany);
        codeInput = findViewById(R.id.tvValidCode);
        phoneClearButton = findViewById(R.id.ivPhoneClear);
        passwordClearButton = findViewById(R.id.ivPassWordClear);
        passwordToggleButton = findViewById(R.id.ivPassWordSwitch);
        okButton = findViewById(R.id.tvOK);
        messageView = findViewById(R.id.tvMsg);
        termsView = findViewById(R.id.register_tiaokuan);
        privacyView = findViewById(R.id.register_yinsi);
        termsView.setOnClickListener(this);
        privacyView.setOnClickListener(this);

        // Starts unselected; onClick keeps the selection in step with whether the password is
        // shown.
        passwordToggleButton.setSelected(false);

        validCodeButton = findViewById(R.id.bValidCode);
        validCodeButton.setOnClickListener(this);
        phoneClearButton.setOnClickListener(this);
        passwordClearButton.setOnClickListener(this);
        passwordToggleButton.setOnClickListener(this);

        okButton.setOnClickListener(this);

        agreeCheckBox = findViewById(R.id.register_agree);

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit clears the error text and re-evaluates the OK button. Each edit that
                // leaves eleven characters starts another check thread. Any other length clears
                // codeAllowed, so the number must be checked again before a code can be requested.
                phoneClearButton.setVisibility(s.toString().length() == 0 ? View.INVISIBLE : View.VISIBLE);
                messageView.setVisibility(View.GONE);
                refreshOkButton();
                if (phoneInput.getPhoneText().trim().length() == 11) {
                    checkPhoneRegistered();
                } else {
                    codeAllowed = false;
                }
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                passwordClearButton.setVisibility(s.toString().length() == 0 ? View.INVISIBLE : View.VISIBLE);
                // The password field uses 12sp while empty and 15sp once anything is typed.
                if (s.toString().length() == 0) {
                    passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                } else {
                    passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                }
                refreshOkButton();
            }
        });
    }

    /**
     * Accepts six to 32 ASCII letters or digits, and the lookahead rejects strings made only of
     * digits: "abc123" matches, while "123456" and "abc12" do not. The pattern is compiled on
     * every call.
     */
    public static boolean isValidPassword(String password) {
        Pattern pattern = Pattern.compile("^(?![0-9]+$)[0-9A-Za-z]{6,32}$");
        Matcher matcher = pattern.matcher(password);
        return matcher.matches();
    }

    /**
     * Null and any length other than 11 are rejected before the regex. The pattern then requires a
     * leading 1, a second character from its class and nine more digits; e.g. "13812345678"
     * matches and "12812345678" does not.
     */
    public static boolean isValidPhone(String phoneNumber) {
        if (phoneNumber == null || phoneNumber.length() != 11) {
            return false;
        }
        Pattern pattern = Pattern.compile("^1[3|4|5|6|7|8|9][0-9]\\d{8}$");
        Matcher matcher = pattern.matcher(phoneNumber);
        return matcher.matches();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.register_tiaokuan) {
            // Returns early when ClickUtils.isFastClick reports true, so a quick repeat tap opens
            // no second popup.
            if (ClickUtils.isFastClick()) {
                return;
            }
            showTermsAndConditionsPopupWindow();
        } else if (id == R.id.register_yinsi) {
            if (ClickUtils.isFastClick()) {
                return;
            }
            showPrivacyPolicyPopupWindow();
        } else if (id == R.id.ivPhoneClear) {
            phoneInput.setText("");
            phoneClearButton.setVisibility(View.INVISIBLE);
        } else if (id == R.id.ivPassWordClear) {
            passwordInput.setText("");
            passwordClearButton.setVisibility(View.INVISIBLE);
        } else if (id == R.id.ivPassWordSwitch) {
            // Compares against the exact combined input type; any other value switches the field
            // to visible text.
            if (passwordInput.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
            ) {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordToggleButton.setSelected(false);
            } else {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                passwordToggleButton.setSelected(true);
            }
            ToastUtils.moveCursorToEnd(passwordInput);
        } else if (id == R.id.tvOK) {
            String code = codeInput.getText().toString().trim();
            // Submission needs all five conditions. On failure, a separate toast appears for each
            // failing field check, so several can show at once, and nothing is sent.
            if (!validateForm(true) || !codeAllowed || code.length() != 6
                    || !agreeCheckBox.isChecked() || companyInput.getText().toString().trim().length() <= 0) {
                if (!isValidPassword(passwordInput.getText().toString().trim())) {
                    Toast.makeText(this, "密码格式错误：6~32位数字、字母、不能为纯数字！", Toast.LENGTH_SHORT).show();
                }
                if (!isValidPhone(phoneInput.getPhoneText().trim())) {
                    Toast.makeText(this, "请输入正确格式的手机号！", Toast.LENGTH_SHORT).show();
                }
                if (codeInput.getText().toString().trim().length() != 6) {
                    Toast.makeText(this, "请输入正确格式的验证码！", Toast.LENGTH_SHORT).show();
                }
                if (!agreeCheckBox.isChecked()) {
                    Toast.makeText(this, "请勾选同意用户协议和隐私协议！", Toast.LENGTH_SHORT).show();
                }
                if (companyInput.getText().toString().trim().length() == 0) {
                    Toast.makeText(this, "请填写单位名称！", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            // code has already been trimmed and checked to be six characters long.
            submitRegistration(code);
        } else if (id == R.id.bValidCode) {
            onSendCodeClick();
        }
    }

    /**
     * resultCode starts at 1, so any exception is treated as failure. In that case a fixed
     * message is shown. When msg is empty, errorMsg is used instead.
     */
    private void submitRegistration(String code) {
        // The phone is sent as getPhoneText returns it, while password and organisation name are
        // trimmed. Success posts MSG_REGISTER_OK, which finishes the activity; otherwise message
        // becomes errorMessage.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = ApiUrls.getAccountServiceUrl() + "registerForIndividual";
                FormRequest.FormRequestBuilder builder = new FormRequest.FormRequestBuilder();
                builder.add("mobile", phoneInput.getPhoneText());
                builder.add("password", passwordInput.getText().toString().trim());
                builder.add("orgName", companyInput.getText().toString().trim());
                builder.add("phoneValidCode", code);
                builder.add("registerSource", "3");
                int resultCode = 1;
                String message = "";
                try {
                    String resultStr = HttpClient.postBody(url, builder.build());
                    ApiResponse stringResponse = new Gson().fromJson(resultStr, ApiResponse.class);
                    resultCode = stringResponse.getCode();
                    stringResponse.getData();
                    message = stringResponse.getMsg();
                    if (message == null || message.isEmpty()) {
                        message = stringResponse.getErrorMsg();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message = "数据访问失败！";
                }

                if (resultCode == 0) {
                    handler.sendEmptyMessage(MSG_REGISTER_OK);
                } else {
                    errorMessage = message;
                    handler.sendEmptyMessage(MSG_SHOW_ERROR);
                }
            }
        }).start();
    }

    /**
     * Trace: the first run fires at once and shows 59, then there is one tick per second down to 0
     * after 60 ticks. The 61st run posts MSG_CODE_RESET, whose handler cancels the timer. The old
     * timer is stopped before the new one is created, so a restart does not leave a second timer
     * decrementing the same counter.
     */
    private void startCountdown() {
        // every new code request counts down from the full duration again
        countdown = maxCountdown;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (countdown <= 0) {
                    handler.sendEmptyMessage(MSG_CODE_RESET);
                } else {
                    --countdown;
                    handler.sendEmptyMessage(MSG_TICK);
                }
            }
        };
        stopCountdown();
        countdownTimer = new Timer();
        countdownTimer.schedule(task, 0, 1000);
    }

    /**
     * Nulling the field makes a second call a no-op, so both the reset message and startCountdown
     * can call it.
     */
    private void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * Shows the terms page in a focusable WebView popup sized to match its parent and anchored
     * below the link.
     */
    private void showTermsAndConditionsPopupWindow() {
        WebView web = WebViewUtils.webViewSetting(this);
        web.setFocusable(true);
        web.loadUrl("http://help.vendor.example/yhxy/index.html");
        PopupWindow popupWindow = new PopupWindow(web, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(termsView);
    }

    /**
     * Same popup as the terms page, but with a white WebView background.
     */
    private void showPrivacyPolicyPopupWindow() {
        WebView web = WebViewUtils.webViewSetting(this);
        web.setFocusable(true);
        web.setBackgroundColor(Color.WHITE);
        web.loadUrl("http://www.vendor.example/document/protocol/user-agreement.html");
        PopupWindow popupWindow = new PopupWindow(web, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(privacyView);
    }

    /**
     * Order matters: the layout must be set before initViews looks up views, and refreshOkButton
     * needs okButton. With empty fields the phone check fails, so OK starts disabled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initActionBar();
        initViews();
        refreshOkButton();
    }
}
