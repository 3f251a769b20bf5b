package quavotec.activities;

import bravitra.routers.BraviTraMessengerRouter;

import android.content.Intent;

import app.chat.post.ChatActivity;

public final class GoChatClickListener
    implements android.view.View.OnClickListener
{

    // Opens the chat with the user whose code is the view's tag
    @Override
    public final void onClick(android.view.View view)
    {


        Intent intent = new Intent(view.getContext(), BraviTraMessengerRouter.class);
        ChatActivity.currentChatId=view.getTag().toString();
        view.getContext().startActivity(intent);
    }
}
