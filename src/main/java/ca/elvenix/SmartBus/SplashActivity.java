package ca.elvenix.SmartBus;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {
}
