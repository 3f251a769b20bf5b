package app.datasettings;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import ir.apgol.sidaassistant.R;

public final class GradeTitleAdapter extends FragmentPagerAdapter {
     public final Context context;
     /**
      * Only one title id is listed, so getCount() reports 1 and getPageTitle() throws for any position other than 0.
      */
     public static final int[] gradeTitleIds = {R.string.str_grade1};
     public GradeTitleAdapter(Context context, FragmentManager fm) {
         super(fm);
         this.context = context;
     }
     @Override
     public int getCount() {
         return gradeTitleIds.length;
     }

     @Override
     public CharSequence getPageTitle(int position) {
         return context.getResources().getString(gradeTitleIds[position]);
     }

     /** The page of a tab: the data settings of grade position + 1. */
     @Override
     public Fragment getItem(int position) {
         Bundle args = new Bundle();
         args.putInt("section_number", position + 1);
         Fragment fragment = new DataSettingsFragment();
         fragment.setArguments(args);
         return fragment;
     }
}
