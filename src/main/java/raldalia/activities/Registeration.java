/*
 * Phone-number registration in two screens. The first screen takes a 10-digit number without a
 * leading zero and privacy consent, confirms the number in a dialog, and requests a one-time code
 * from the login endpoint. The second screen takes the code, counts down a 240-second cooldown
 * before a resend is allowed, and submits the code. The time of the last successful request is
 * saved in preferences, so reopening within the cooldown goes straight to the code screen with the
 * remaining time. Each screen switch calls setContentView and rebinds the shared view fields.
 */
package raldalia.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;

import app.config.RaldaLiaApp;
import app.config.ApiClientBase;
import app.config.BaseApp;
import app.json.JsonUtils;
import app.paths.BaseApplication;
import app.paths.DeviceUtils;
import app.profile.ProfileHelper;
import app.sida.ui.RequestTask;
import app.sida.ui.ViewUtils;
import app.storage.AlertBuilder;
import app.storage.ContextCallback;
import app.storage.StorageHelper;
import app.storage.StringUtils;
import app.ui.NoOpDialogClickListener;
import app.ui.RegistrationResponseHandler;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

public class Registeration extends BaseApp {
    /**
     * Captured when the check button is clicked; the confirm dialog and the resend button both
     * reuse it.
     */
    public String phoneNumber;
    /**
     * The minutes and seconds split of secondsLeft, kept only to build the resend label.
     */
    public int remainingSeconds;
    public int remainingMinutes;
    /**
     * Preference key holding DeviceUtils.currentTimeSeconds() at the last successful code request.
     */
    public final String otpRequestKey = "last_otp_request";
    public final int otpCooldownSeconds = 240;
    /**
     * Counts down once per second on the code screen and is reset to the full cooldown when it
     * reaches zero.
     */
    public int secondsLeft = otpCooldownSeconds;
    public EditText otpInput;
    public CheckBox privacyCheckBox;
    public EditText phoneInput;
    public Button checkNumberButton;
    public ProgressBar progressBar;
    public Button sendOtpButton;
    public Button resendOtpButton;

    /**
     * Null becomes "". A non-digit character removes every copy of itself at once, and i is not
     * advanced because the next character shifts into position i. For example, "12-3-4" loses both
     * dashes at i=2 and becomes "1234". Only ASCII 0 to 9 are kept.
     */
    public static String digitsOnly(String value) {
        String str;
        if (value == null) {
            str = "";
        } else {
            str = value;
        }
        int i = 0;
        while (i <= str.length() - 1) {
            if (!"0123456789".contains(str.charAt(i) + "")) {
                String replace = str.replace(str.charAt(i) + "", "");
                str = replace;
                continue;
            }
            i++;
        }
        return str;
    }

    /**
     * Rebuilds the number screen on each call and refills the last captured number. The check
     * button starts disabled and is enabled only when 10 digits are entered and privacy is ticked.
     */
    public final void showCheckNumberScreen() {
        setContentView(R.layout.fallon_activity_register_check);
        this.phoneInput = findViewById(R.id.InpPhone_numb);
        if (this.phoneNumber != null) {
            this.phoneInput.setText(this.phoneNumber);
        }
        this.phoneInput.setLongClickable(false);
        this.phoneInput.requestFocus();
        this.privacyCheckBox = findViewById(R.id.ChbxPrivacy);
        this.privacyCheckBox.setOnClickListener(new PrivacyCheckListener());
        View txtPrivacy = findViewById(R.id.TxtPrivacy);
        txtPrivacy.setOnClickListener(new PrivacyTextClickListener());
        this.checkNumberButton = findViewById(R.id.BtnCheckNumber);
        this.progressBar = findViewById(R.id.ProgWaitingCheck);
        this.phoneInput.addTextChangedListener(new PhoneTextWatcher());
        // The dialog can't be cancelled: Yes requests the code through ConfirmNumberListener, and
        // No just closes the dialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setIcon(R.drawable.icon_check);
        dialog.setTitle(BaseApplication.getStringOrEmpty(R.string.str_registeration_check_number));
        dialog.setCancelable(false);
        dialog.setPositiveButton(BaseApplication.getStringOrEmpty(R.string.str_yes), new ConfirmNumberListener()).setNegativeButton(BaseApplication.getStringOrEmpty(R.string.str_no), new NoOpDialogClickListener());
        this.checkNumberButton.setOnClickListener(new CheckNumberClickListener(dialog));
        this.checkNumberButton.setEnabled(false);
    }

    /**
     * Each run subtracts one second and, while time remains, updates the label and reposts itself.
     * For example, secondsLeft 125 becomes 124 and shows 2:04, with %02d padding the seconds to
     * two digits.
     */
    public final Runnable countdownTask = new Runnable() {
        @Override
        @SuppressLint({"SetTextI18n", "DefaultLocale"})
        public final void run() {
            int i = Registeration.this.secondsLeft - 1;
            Registeration.this.secondsLeft = i;
            // At zero the task stops reposting, resets the counter, disables Send and enables
            // Resend, so a code can no longer be sent without a resend.
            if (i <= 0) {
                Registeration.this.secondsLeft = Registeration.this.otpCooldownSeconds;
                Registeration.this.sendOtpButton.setEnabled(false);
                Registeration.this.resendOtpButton.setEnabled(true);
                Registeration.this.resendOtpButton.setText(R.string.str_resend_otp);
                return;
            }
            Registeration.this.remainingMinutes = i / 60;
            Registeration.this.remainingSeconds = i % 60;
            resendOtpButton.setText(
                    BaseApplication.getStringOrEmpty(R.string.str_resend_otp)
                            + " (" + StringUtils.formatDigits("" + remainingMinutes) + ":" +
                            StringUtils.formatDigits(String.format("%02d", remainingSeconds)) + ")");
            DeviceUtils.mainHandler.postDelayed(this, 1000L);
        }
    };

    /**
     * Both buttons start disabled. Send is enabled by the watcher once 5 digits are entered, and
     * Resend is enabled by the countdown, whose first tick comes one second later.
     */
    public final void showOtpScreen() {
        setContentView(R.layout.fallon_activity_register_otp);
        this.otpInput = findViewById(R.id.EdtTxt_OtpAccept);
        this.otpInput.setLongClickable(false);
        this.otpInput.requestFocus();
        this.sendOtpButton = findViewById(R.id.BtnSendOTP);
        this.resendOtpButton = findViewById(R.id.BtnResendOTP);
        this.progressBar = findViewById(R.id.ProgWaitingOtp);
        this.resendOtpButton.setEnabled(false);
        this.sendOtpButton.setEnabled(false);
        this.otpInput.addTextChangedListener(new TextWatcher() {
            @Override
            public final void afterTextChanged(Editable editable) {
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Non-digit input is replaced with its cleaned text; that setText call fires this
                // method again, and the length check then runs on the clean text.
                Editable obj = otpInput.getText();
                String value = Registeration.digitsOnly(obj.toString());
                if (!obj.toString().equals(value)) {
                    otpInput.setText(value);
                    return;
                }
                if (value.length() >= 5) {
                    sendOtpButton.setEnabled(true);
                } else {
                    sendOtpButton.setEnabled(false);
                }
            }
        });
        this.resendOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The number screen is shown first so that progressBar is bound to that screen's
                // bar before requestOtp uses it.
                showCheckNumberScreen();
                if (phoneNumber != null) {
                    requestOtp(phoneNumber);
                }
            }
        });
        this.sendOtpButton.setOnClickListener(new SendOtpClickListener());
        this.otpInput.requestFocus();
        DeviceUtils.mainHandler.postDelayed(this.countdownTask, 1000L);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no saved request the stored value defaults to 0, so elapsed is large and the number
        // screen is shown.
        long lastRequest = BaseApplication.preferences.getLong(this.otpRequestKey, 0L);
        long elapsed = DeviceUtils.currentTimeSeconds() - lastRequest;
        if (elapsed > otpCooldownSeconds) {
            showCheckNumberScreen();
            return;
        }
        showOtpScreen();
        // Set after showOtpScreen, which is safe because the countdown's first tick is posted one
        // second later and will read this value. For example, a request made 100 s ago leaves 140,
        // and the first tick shows 2:19.
        int remain = otpCooldownSeconds - (int) (DeviceUtils.currentTimeSeconds() - lastRequest);
        secondsLeft = remain;
    }

    /**
     * Builds a path from the phone_code:98 segment, the number and a confirm:accept segment,
     * passes it to ProfileHelper.loginUrl, and sends the request with the current progress bar.
     */
    public final void requestOtp(String phoneNumber) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("phone/phone_code:98/");
        urlBuilder.append(ViewUtils.concatStrings(ViewUtils.concatTwo("phone_number:", phoneNumber), "/confirm:accept"));
        String url = ProfileHelper.loginUrl(urlBuilder.toString());
        RequestTask task = ApiClientBase.createTaskWithCallback(new ContextCallback(this) {
            @Override
            public final void onBytes(byte[] bytes) {
            }

            @Override
            public final void onText(String str) {
                JSONObject json = ApiClientBase.parseJsonObject(str);
                String message = JsonUtils.getString("message", json);
                Registeration parentContext = Registeration.this;
                // An unparseable reply re-enables the check button and shows the reply's message
                // if one was found, otherwise noConnectionMessage.
                if (json == null) {
                    checkNumberButton.setEnabled(true);
                    StringBuilder fallbackBuilder = new StringBuilder();
                    if (message != null) {
                        fallbackBuilder.append(message);
                    } else {
                        fallbackBuilder.append(ApiClientBase.noConnectionMessage);
                    }
                    BaseApplication.showToast(1, parentContext, fallbackBuilder.toString());
                    return;
                }
                // When "exist" is true, "1" is written to log2.dat in the files directory.
                if (JsonUtils.getBoolean("exist", json)) {
                    StorageHelper.writeFilesDirText("log2.dat", "1");
                }
                // An "update" key writes the update marker, shows the update dialog and returns
                // before the timestamp is saved, so no cooldown starts.
                if (json.has("update")) {
                    StorageHelper.writeFilesDirText(RaldaLiaApp.storage.updateFileName, "1");

                    RaldaLiaApp.showUpdateDialog(parentContext);
                    return;
                }
                // Only this path saves the timestamp, which starts the cooldown that onCreate
                // checks.
                BaseApplication.savePreferenceLong(otpRequestKey, DeviceUtils.currentTimeSeconds());
                AlertBuilder alertBuilder = new AlertBuilder(parentContext);
                alertBuilder.setIcon(android.R.drawable.ic_dialog_info);

                AlertBuilder.dialog.setTitle(BaseApplication.getStringOrEmpty(R.string.str_server_response));
                AlertBuilder.dialog.setMessage(message);
                // The dialog can't be cancelled, so OK is the only way forward, and it opens the
                // code screen.
                alertBuilder.setCancelable(false);
                AlertBuilder.dialog.setPositiveButton("OK" , new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showOtpScreen();
                    }
                });
                AlertBuilder.dialog.create().show();
            }
        });
        task.setProgressBar(progressBar);
        task.execute(url);
    }

    private class PrivacyCheckListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            // Acts only when the number already has 10 characters; with a shorter number the
            // button keeps whatever state the text watcher left it in.
            if (phoneInput.getText().length() == 10) {
                phoneInput.clearFocus();
                if (privacyCheckBox.isChecked()) {
                    checkNumberButton.setEnabled(true);
                } else {
                    checkNumberButton.setEnabled(false);
                }
            }
        }
    }

    private class PrivacyTextClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            // setChecked doesn't fire the checkbox's click listener, so the check button updates
            // only on the next checkbox click or text change.
            privacyCheckBox.setChecked(true);
            StringUtils.openUrl(v.getContext(), RaldaLiaApp.versionUrl);
        }
    }

    private class PhoneTextWatcher implements TextWatcher {
        @Override
        public final void afterTextChanged(Editable s) {
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // A leading zero is removed one character per call, since each setText call fires this
            // watcher again. For example, "09121234567" becomes "9121234567", which has 10 digits.
            // Non-digits are removed next; the button is enabled only with exactly 10 clean digits
            // and privacy ticked.
            String phoneNumber = phoneInput.getText().toString();
            if (phoneNumber.startsWith("0")) {
                phoneInput.setText(phoneNumber.substring(1));
                return;
            }
            String cleaned = Registeration.digitsOnly(phoneNumber);
            if (!phoneNumber.equals(cleaned)) {
                phoneInput.setText(cleaned);
            } else if (cleaned.length() == 10) {
                phoneInput.clearFocus();
                if (privacyCheckBox.isChecked()) {
                    checkNumberButton.setEnabled(true);
                } else {
                    checkNumberButton.setEnabled(false);
                }
            } else {
                checkNumberButton.setEnabled(false);
            }
        }
    }

    private class ConfirmNumberListener implements DialogInterface.OnClickListener {
        @Override
        public final void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            // Disabled so that no second request is started; requestOtp enables it again only when
            // the reply can't be parsed.
            checkNumberButton.setEnabled(false);
            requestOtp(phoneNumber);
        }
    }

    private class CheckNumberClickListener implements View.OnClickListener {
        private final AlertDialog.Builder builder;

        private CheckNumberClickListener(AlertDialog.Builder builder) {
            this.builder = builder;
        }

        @Override
        public final void onClick(View v) {
            // The dialog shows the number with its leading 0 restored; for example, 9121234567
            // appears as "09121234567"  OK?.
            phoneNumber = phoneInput.getText().toString();
            StringBuilder message = new StringBuilder();
            message.append("\"0");
            message.append(phoneNumber);
            message.append("\"  OK? ");
            builder.setMessage(message.toString());
            builder.create().show();
        }
    }

    private class SendOtpClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            // The code is sent through loginUrl as accept_code:<code>, and
            // RegistrationResponseHandler receives the reply.
            String code = otpInput.getText().toString();
            RequestTask task = ApiClientBase.createTaskWithCallback(new RegistrationResponseHandler(Registeration.this, Registeration.this));
            task.setProgressBar(progressBar);
            String activationUrl = ProfileHelper.loginUrl("accept_code:" + code);
            task.execute(activationUrl);
            // Send stays disabled until the code text changes again and the watcher sees 5 or more
            // digits.
            sendOtpButton.setEnabled(false);
        }
    }
}
