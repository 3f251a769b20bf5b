package bravitra.routers;

import app.storage.SlidePanel;

public final class ChatFlushClickListener
    implements android.view.View.OnClickListener
{

    // Hides the prepared-messages panel when it is showing
    @Override
    public final void onClick(android.view.View view)
    {
		SlidePanel preparedMessages = BraviTraMessengerRouter.MessengerFragment.preparedMessages;
		if (preparedMessages.visible)
			preparedMessages.hide();
	}
}
