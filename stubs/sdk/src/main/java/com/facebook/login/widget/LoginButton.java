// Stand-in for Facebook Login's LoginButton: a Button that starts the stand-in login (see com.facebook.login.LoginManager) with its read permissions.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A tap logs in through the fragment given to {@link #setFragment(Fragment)} with the
 * permissions given to {@link #setReadPermissions(List)}, unless the app sets its own click
 * listener.
 */
public class LoginButton extends Button {

    private final List<String> readPermissions = new ArrayList<>();
    private Fragment fragment;

    public LoginButton(Context context) {
        super(context);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (getText() == null || getText().length() == 0) {
            setText("Continue with Facebook");
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment != null) {
                    LoginManager.getInstance().logInWithReadPermissions(fragment, readPermissions);
                }
            }
        });
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions.clear();
        if (permissions != null) {
            readPermissions.addAll(permissions);
        }
    }

    public List<String> getPermissions() {
        return new ArrayList<>(readPermissions);
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
