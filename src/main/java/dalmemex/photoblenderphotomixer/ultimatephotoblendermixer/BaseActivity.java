package dalmemex.photoblenderphotomixer.ultimatephotoblendermixer;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Every subclass runs KernalApp.applySavedLanguage(this) right after the framework's onCreate,
 * before its own setup.
 */
public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        KernalApp.applySavedLanguage(this);
    }
}
