/*
 * Signs a student in by student number and hands off to MainActivity. onCreate first reads the
 * stored number; if there is one, it forwards at once without showing a layout. Otherwise the
 * login button checks the typed number, stores it and forwards. Both paths end in openMain, which
 * passes the number as the username extra and finishes this page.
 */
package com.valnevan.mac.sjhtbook.Pages.Login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.valnevan.mac.sjhtbook.Pages.Main.MainActivity;
import com.valnevan.mac.sjhtbook.R;
import com.valnevan.mac.sjhtbook.widget.BaseActivity;

/**
 * 登录：保存学号后进入主页；已登录的学生直接进入
 */
public class LoginActivity extends BaseActivity {
    private SharedPreferences userPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userPrefs = getSharedPreferences("userinfo", MODE_PRIVATE);
        // A null default means no number has been stored yet; any stored string skips the form.
        String name = userPrefs.getString("name", null);
        if (name != null) {
            openMain(name);
            // Returning here skips setContentView, so the finishing activity never shows the form.
            return;
        }
        setContentView(R.layout.activity_login);
        final EditText number = (EditText) findViewById(R.id.number);
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String stuNo = number.getText().toString().trim();
                if (stuNo.isEmpty()) {
                    Toast.makeText(LoginActivity.this, "请输入学号", Toast.LENGTH_SHORT).show();
                    return;
                }
                // apply writes in the background, but SharedPreferences makes the new value
                // readable at once from memory.
                userPrefs.edit().putString("name", stuNo).apply();
                openMain(stuNo);
            }
        });
    }

    private void openMain(String name) {
        Intent intent = new Intent();
        intent.setClass(LoginActivity.this, MainActivity.class);
        intent.putExtra("username", name);
        startActivity(intent);
        // Finishing removes the login page from the back stack, so back from the main page does
        // not return here.
        finish();
    }
}
