/*
 * Reopens the shared prepared-messages panel of the messenger fragment on click; the visibility
 * check avoids calling show on a panel already open.
 */
package bravitra.routers;

import app.storage.SlidePanel;

public final class ChatResumeClickListener
    implements android.view.View.OnClickListener
{

    // Shows the prepared-messages panel when it is hidden
    @Override
    public final void onClick(android.view.View view)
    {
		SlidePanel preparedMessages = BraviTraMessengerRouter.MessengerFragment.preparedMessages;
		if (!preparedMessages.visible)
			preparedMessages.show();
	}
}
