/*
 * Handles clicks in a chat's popup menu. Each menu id becomes either a server request through
 * MessengerApi or a local change in the fragment's ChatStore, and then the fragment's discussion
 * list is refreshed. Server actions pass a ContextCallback bound to the host activity, and the
 * list is refreshed only from its onText, so only after the reply has been handled and stored. The
 * isGroup flag decides which actions apply: leave and delete do nothing when it is set, and
 * destroy runs only when it is set. Every branch returns false.
 */
package app.chat.post;

import android.view.MenuItem;
import android.widget.PopupMenu;

import app.config.RaldaLiaApp;
import app.json.JsonUtils;
import app.paths.DeviceUtils;
import app.sida.ui.ItemDatabase;
import app.storage.ContextCallback;

import ir.apgol.sidaassistant.R;

import java.io.IOException;

import org.json.JSONObject;

public final class ChatMenuListener implements PopupMenu.OnMenuItemClickListener {
    /**
     * Fragment that supplies the chat store and the host activity for dialogs, and whose
     * discussion list each action refreshes.
     */
    public final ChatFragment owner;
    /**
     * Code of the chat the menu acts on; it is sent as the discussion target of every request.
     */
    public final String chatCode;
    /**
     * Gates actions: when true, leave and delete are skipped, clean always goes to the server, and
     * destroy is allowed.
     */
    public final boolean isGroup;

    public ChatMenuListener(ChatFragment chatFragment, String str, boolean z) {
        this.owner = chatFragment;
        this.chatCode = str;
        this.isGroup = z;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        String str = this.chatCode;
        ChatFragment chatFragment = this.owner;
        if (menuItem.getItemId() == R.id.action_menu_open) {
            // Open is handled entirely by the fragment, with no request.
            chatFragment.openDiscussion(str);
            return false;
        } else {
            int i0 = menuItem.getItemId();
            boolean z = this.isGroup;
            if (i0 == R.id.action_menu_leave) {
                if (z) {
                    return false;
                }
                // leaveChat rewrites me_discs.xml and clears the chat's local messages before it
                // calls onText, so this refresh runs after those writes.
                MessengerApi.leaveChat(str, new ContextCallback(chatFragment.getHostActivity()) {
                    @Override
                    public void onText(String str) {
                        ChatMenuListener.this.owner.showDiscussionList(true);
                    }

                    @Override
                    public void onBytes(byte[] bArr) {
                    }
                });
                return false;
            } else if (menuItem.getItemId() == R.id.action_menu_clean) {
                // The owner's clear and a private chat's go to the server, which keeps a private
                // chat's clear time in the one settings record that also holds its block.
                if (z || chatFragment.getChatStore().resolveChatInfo(str).has("isUser")) {
                    // The value sent is the current time in seconds. Local messages are removed
                    // only in onText, which runs after updateSetting has saved the returned
                    // settings record. A failed request shows a toast and never reaches onText, so
                    // the messages stay.
                    MessengerApi.updateSetting(str,
                            "history", "" + DeviceUtils.currentTimeSeconds(),
                            new ContextCallback(chatFragment.getHostActivity()) {
                                @Override
                                public void onText(String str) {
                                    ChatMenuListener.this.owner.showDiscussionList(true);
                                    owner.getChatStore().clearChat(chatCode);
                                }

                                @Override
                                public void onBytes(byte[] bArr) {
                                }
                            });
                    return false;
                }
                // Local-only clear: the messages are deleted, then the current time in seconds is
                // stored as "history" in the settings record resolveSettings reads, the chat's
                // "settings" record. The record is created when none exists.
                chatFragment.getChatStore().clearChat(str);
                ChatStore chatStore = chatFragment.getChatStore();
                String str2 = "" + DeviceUtils.currentTimeSeconds();
                // Looks up the chat's existing settings record by its code. When one exists, only
                // its history field is replaced and its other fields, such as writer, are kept.
                JSONObject settings = chatStore.queryRecord(str, "settings", null);
                if (settings != null) {
                    settings = JsonUtils.put(settings, "history", str2);
                } else {
                    // No record yet: a new settings item is built for this chat from a body
                    // holding the history time and the current user as writer.
                    settings = ItemDatabase.createItem(null, str, "settings", JsonUtils.put(JsonUtils.put(new JSONObject(),
                            "history", str2), "writer", RaldaLiaApp.profileModel.getUserCode()).toString());
                }
                // The null table is the one querySettings and queryRecord search, not _chats,
                // where saveChat puts messages.
                chatStore.saveObject(null, settings);
                chatFragment.showDiscussionList(true);
                return false;
            } else if (menuItem.getItemId() == R.id.action_menu_block) {
                // Sets the chat's block setting to the current time in seconds; unblock below
                // sends the string false instead.
                MessengerApi.updateSetting(str, "block", "" + DeviceUtils.currentTimeSeconds(),
                        new ContextCallback(chatFragment.getHostActivity()) {
                            @Override
                            public void onText(String str) {
                                ChatMenuListener.this.owner.showDiscussionList(true);
                            }

                            @Override
                            public void onBytes(byte[] bArr) {
                            }
                        });
                return false;
            } else if (menuItem.getItemId() == R.id.action_menu_unblock) {
                MessengerApi.updateSetting(str, "block", "false", new ContextCallback(chatFragment.getHostActivity()) {
                    @Override
                    public void onText(String str) {
                        ChatMenuListener.this.owner.showDiscussionList(true);
                    }

                    @Override
                    public void onBytes(byte[] bArr) {
                    }
                });
                return false;
            } else if (menuItem.getItemId() != R.id.action_menu_delete) {
                // Destroy needs the flag. On success the chat's messages and then the chat's own
                // item are removed locally, after the list refresh has started.
                if (menuItem.getItemId() == R.id.action_menu_destroy && z) {
                    MessengerApi.updateSetting(str,
                            "destroy", "" + DeviceUtils.currentTimeSeconds(),
                            new ContextCallback(chatFragment.getHostActivity()) {
                                @Override
                                public void onText(String str) {
                                    ChatMenuListener.this.owner.showDiscussionList(true);
                                    owner.getChatStore().clearChat(chatCode);
                                    owner.getChatStore().deleteItem(chatCode, null);
                                }

                                @Override
                                public void onBytes(byte[] bArr) {
                                }
                            });
                }
                return false;
            } else if (z) {
                return false;
            } else {
                MessengerApi.leaveChat(str, new ContextCallback(chatFragment.getHostActivity()) {
                    @Override
                    public void onText(String str) {
                        ChatMenuListener.this.owner.showDiscussionList(true);
                    }

                    @Override
                    public void onBytes(byte[] bArr) {
                    }
                });
                return false;
            }
        }
    }
}
