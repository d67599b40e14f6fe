// Stand-in for FirebaseUI's sign-in screen: an e-mail field (hint "Email"), a name field (hint
// "Name") and a "Sign in" button, made in code. An empty e-mail keeps the screen open with an error
// on the e-mail field; otherwise the account for that e-mail (made on its first sign-in) is signed
// in to the FirebaseAuth stand-in and the screen finishes with RESULT_OK and the response (f_2).
// Back finishes with RESULT_CANCELED and no Intent (Activity's default).
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.firebase.auth.FirebaseAuth;

public class SignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText email = new EditText(this);
        email.setHint("Email");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        EditText name = new EditText(this);
        name.setHint("Name");
        Button signIn = new Button(this);
        signIn.setText("Sign in");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(email);
        layout.addView(name);
        layout.addView(signIn);
        setContentView(layout);

        signIn.setOnClickListener(v -> {
            String address = email.getText().toString().trim();
            if (address.isEmpty()) {
                email.setError("Enter your email");
                return;
            }
            boolean made = FirebaseAuth.getInstance()
                    .signInWithEmail(address, name.getText().toString().trim());
            setResult(RESULT_OK, f_2.toIntent(made));
            finish();
        });
    }
}
