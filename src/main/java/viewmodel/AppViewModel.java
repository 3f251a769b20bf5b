package viewmodel;

import androidx.lifecycle.l0_2;

/**
 * Declares no members. All behaviour comes from l0_2.
 */
public class AppViewModel extends l0_2 {


}
