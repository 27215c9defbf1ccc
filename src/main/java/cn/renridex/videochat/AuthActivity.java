/*
 * Asks the user for an authorization code, prefilled with the last saved input and fillable from
 * the clipboard. A code that passes the format check is saved and the app moves on to
 * MainActivity.
 */
package cn.renridex.videochat;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import cn.renridex.videochat.databinding.ActivityAuthBinding;
import cn.renridex.videochat.viewmodel.CommonViewModel;
import cn.renridex.videochat.viewmodel.ConnectionViewModel;

import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AuthActivity extends AppCompatActivity {

    private static final String TAG = "AuthActivity";
    private ActivityAuthBinding binding;
    private ConnectionViewModel connectionViewModel;
    private CommonViewModel commonViewModel;

    private String authCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityAuthBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        commonViewModel = new ViewModelProvider(this).get(CommonViewModel.class);
        observe();

        // Prefills the field with whatever code last passed the check.
        binding.authCode.setText(SPStaticUtils.getString("last_input_auth_code"));

        binding.btnConnect.setOnClickListener(v -> {
            authCode = binding.authCode.getText().toString();
            System.out.println("value:" + authCode);
            checkAuthCode();
        });

        binding.btnPaste.setOnClickListener(v -> {
            binding.authCode.setText(ClipboardUtils.getText());
        });
    }

    private void observe(){
        commonViewModel.getToastMessage().observe(this, s -> {
            ToastUtils.showLong(s);
        });
    }

    /**
     * The pattern is anchored at both ends, so find() accepts only exactly six ASCII digits:
     * "123456" passes, while "12345", "1234567" and "12a456" show the error toast. On success both
     * keys are saved; LaunchActivity reads auth_code to skip this screen on later starts.
     */
    private void checkAuthCode(){
        String regex = "^([0-9]{6})$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(authCode);
        boolean matchFound = matcher.find();
        if (matchFound) {
            SPStaticUtils.put("auth_code", authCode);
            SPStaticUtils.put("last_input_auth_code", authCode);
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            // Finishing removes this screen, so going back from MainActivity does not return to
            // it.
            finish();
        } else {
            Toast.makeText(this, "授权码不合法", Toast.LENGTH_LONG).show();
        }
    }
}
