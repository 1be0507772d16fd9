/*
 * Sign-in screen that adds nothing to BaseSignInActivity; all its behaviour is inherited.
 */
package com.peltarel;

import android.os.Bundle;

import com.peltarel.leositesejercicioscaseros_lib.activity.base.BaseSignInActivity;

public class SignInActivity extends BaseSignInActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
