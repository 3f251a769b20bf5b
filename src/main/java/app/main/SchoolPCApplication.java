package app.main;

import ir.apgol.sidaassistant.R;

/**
 * The school grades the app knows, 1 to 6.
 */
public final class SchoolPCApplication {

    /**
     * The string of a grade, e.g. 3 gives str_grade3; -1 for a grade outside 1 to 6.
     */
    public static int signResource(int grade) {
        switch (grade) {
            case 1: return R.string.str_grade1;
            case 2: return R.string.str_grade2;
            case 3: return R.string.str_grade3;
            case 4: return R.string.str_grade4;
            case 5: return R.string.str_grade5;
            case 6: return R.string.str_grade6;
            default: return -1;
        }
    }
}
