package telbeno;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import app.config.RaldaLiaApp;
import ir.apgol.sidaassistant.R;

import telbeno.ui.home.HomeFragment;
import telbeno.ui.profiles.ProfilesFragment;
import telbeno.ui.suggestions.SuggestionsFragment;

/**
 * The main screen: the home, profiles and messages tabs, switched by the bottom navigation.
 */
public class MainActivity extends AppCompatActivity implements NavigationBarView.OnItemSelectedListener {

    public BottomNavigationView navView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.telbeno_activity_main);
        navView = findViewById(R.id.nav_view);
        navView.setOnItemSelectedListener(this);
        // The first run ends on the main screen: later starts run the periodic settings sync.
        RaldaLiaApp.clearFirstRunFlag();
        // A recreated activity keeps the fragment the manager restored.
        if (savedInstanceState == null) {
            navView.setSelectedItemId(R.id.navigation_home);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Fragment fragment;
        if (item.getItemId() == R.id.navigation_profiles) {
            fragment = new ProfilesFragment();
        } else if (item.getItemId() == R.id.navigation_suggestions) {
            fragment = new SuggestionsFragment();
        } else {
            fragment = new HomeFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, fragment).commit();
        return true;
    }
}
