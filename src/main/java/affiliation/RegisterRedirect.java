/*
 * Opens the Registeration activity from the fragment held by the listener, then finishes the cart
 * screen's activity so pressing Back from registration does not return to it.
 */
package affiliation;

import android.content.Intent;

import raldalia.activities.Registeration;

public final class RegisterRedirect implements Runnable {

	public final RegisterRedirectListener listener;

	public RegisterRedirect(RegisterRedirectListener l) {
		listener = l;
	}

	@Override
	public final void run() {
		RegisterRedirectListener l = listener;
		final Intent intent = new Intent(l.fragment.getActivity(), Registeration.class);
		l.fragment.startActivity(intent);
		l.fragment.getActivity().finish();
	}
}
