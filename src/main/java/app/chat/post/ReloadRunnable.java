/*
 * Refresh action: syncs the list with a loading view when no chat is open, otherwise reopens the
 * chat, then resets the refresh layout.
 */
package app.chat.post;

public final class ReloadRunnable implements Runnable {
    private final ChatFragment chatFragment;
    public ReloadRunnable(ChatFragment f) {
      this.chatFragment = f;
    }

    @Override
    public void run() {
      String chatId = ChatActivity.currentChatId;
      if (chatId == null) {
        chatFragment.syncDiscussions(true);
      } else {
        chatFragment.openDiscussion(chatId);
      }
      chatFragment.scrollView.resetRefreshLayout();
    }
  }
