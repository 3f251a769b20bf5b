package app.datasettings;

import android.content.Context;

import ir.apgol.sidaassistant.R;

import n1.f0_2;
import n1.j0_2;

public final class GradeTitleAdapter extends j0_2 {
     public final Context context;
     /**
      * Only one title id is listed, so c() reports 1 and d() throws for any position other than 0.
      */
     public static final int[] gradeTitleIds = {R.string.str_grade1};
     public GradeTitleAdapter(Context context, f0_2 fm) {
         super(fm);
         this.context = context;
     }
     @Override
     public int c() {
         return gradeTitleIds.length;
     }

     @Override
     public CharSequence d(int position) {
         return context.getResources().getString(gradeTitleIds[position]);
     }
}
