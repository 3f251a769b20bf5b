/*
 * Runs after LoginRequiredListener's delay: starts the Registeration activity from the purchase
 * fragment, then finishes that fragment's host activity, so going back does not return to the
 * purchase screen.
 */
package affiliation;

import raldalia.activities.Registeration;

import android.content.Intent;

public final class RegisterRedirectRunnable implements Runnable {
    public final LoginRequiredListener loginListener;

    public RegisterRedirectRunnable(LoginRequiredListener listener) {
        super();
        loginListener = listener;
    }

    @Override
    public void run() {
        Intent intent = new Intent(loginListener.purchaseFragment.getActivity(), Registeration.class);
        loginListener.purchaseFragment.startActivity(intent);
        loginListener.purchaseFragment.getActivity().finish();
    }
}
