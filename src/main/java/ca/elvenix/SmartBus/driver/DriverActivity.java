package ca.elvenix.SmartBus.driver;

import androidx.appcompat.app.AppCompatActivity;

public class DriverActivity extends AppCompatActivity {
}
