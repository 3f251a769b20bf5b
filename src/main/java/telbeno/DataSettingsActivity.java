package telbeno;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.datasettings.GradeTitleAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ir.apgol.sidaassistant.R;

import viewholders.PagerScreenBinding;

/**
 * The descriptive texts' settings: DataSettingsFragment in a tab per grade title, and a save
 * button that stays hidden until a book is picked.
 */
public class DataSettingsActivity extends AppCompatActivity {

    /**
     * The save button of the shown texts. BookSelectListener shows it and tags it with the chosen
     * "<bookKey>_<grade>".
     */
    public static FloatingActionButton saveButton;
    public PagerScreenBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.telbeno_activity_data_settings);
        binding = new PagerScreenBinding((CoordinatorLayout) findViewById(R.id.CoordDataSettings),
                findViewById(R.id.fab), findViewById(R.id.tabs), findViewById(R.id.view_pager));
        binding.pager.setAdapter(new GradeTitleAdapter(this, getSupportFragmentManager()));
        binding.tabs.setupWithViewPager(binding.pager);
        saveButton = binding.fab;
        saveButton.setVisibility(View.GONE);
    }
}
