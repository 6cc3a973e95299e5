/*
 * Takes a username and a password from two fields and passes them to Parse, either to log in an
 * existing user or to register a new one. Both buttons first check that neither field is empty.
 * They then show the loader and start a background call, and both callbacks end in one shared
 * handler. That handler hides the loader and either closes the screen with RESULT_OK or shows the
 * error message.
 */
package com.lanrevio.mathacademy;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

/**
 * Logs in, or signs up, a Parse user with a username and a password. It ends with RESULT_OK once
 * the user is the current one; otherwise it shows why and stays.
 */
public class CustomParseLoginActivity extends BaseActivity {

    private EditText mUsernameEditText;
    private EditText mPasswordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_parse_login);

        ((TextView) findViewById(R.id.title_header_tv)).setText(getString(R.string.settings_lbl_synchronization_login_title));
        mUsernameEditText = (EditText) findViewById(R.id.username_et);
        mPasswordEditText = (EditText) findViewById(R.id.password_et);
    }

    public void backOnClick(View view) {
        finish();
    }

    public void logInOnClick(View view) {
        if (fieldsAreFilled()) {
            // The loader appears only after validation passes, so the empty-field toast never
            // leaves a loader on screen; onParseAnswer is the only place that dismisses it.
            displayLoader();
            ParseUser.logInInBackground(getUsername(), getPassword(), new LogInCallback() {
                @Override
                public void done(ParseUser user, ParseException e) {
                    onParseAnswer(e);
                }
            });
        }
    }

    public void signUpOnClick(View view) {
        if (fieldsAreFilled()) {
            ParseUser user = new ParseUser();
            user.setUsername(getUsername());
            user.setPassword(getPassword());
            displayLoader();
            user.signUpInBackground(new SignUpCallback() {
                @Override
                public void done(ParseException e) {
                    onParseAnswer(e);
                }
            });
        }
    }

    private String getUsername() {
        // The username is trimmed, so "  bob " is sent as "bob" and a username of only spaces
        // counts as empty in fieldsAreFilled; the password is sent exactly as typed, spaces
        // included.
        return mUsernameEditText.getText().toString().trim();
    }

    private String getPassword() {
        return mPasswordEditText.getText().toString();
    }

    private boolean fieldsAreFilled() {
        if (TextUtils.isEmpty(getUsername()) || TextUtils.isEmpty(getPassword())) {
            Toast.makeText(this, getString(R.string.login_ntf_empty_fields), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void onParseAnswer(ParseException e) {
        dismissLoader();
        // A null exception means success for both login and sign-up; on failure the activity stays
        // open so the fields can be corrected and the button tapped again.
        if (e == null) {
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
