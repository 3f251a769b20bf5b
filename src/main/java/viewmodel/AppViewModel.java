package viewmodel;

import androidx.lifecycle.ViewModel;

/**
 * Declares no members. All behaviour comes from ViewModel.
 */
public class AppViewModel extends ViewModel {


}
