package com.ralvolio.app.qingwen;

import android.support.v7.app.AppCompatActivity;

public class Register extends AppCompatActivity {
}
