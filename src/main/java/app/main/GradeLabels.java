package app.main;

import app.paths.BaseApplication;

/**
 * Grade names as the grade choosers list them.
 */
public final class GradeLabels {

    /** The name of a grade 1 to 6, e.g. 1 gives the text of str_grade1. */
    public static String gradeLabel(int grade) {
        return BaseApplication.getStringOrEmpty(SchoolPCApplication.signResource(grade));
    }
}
