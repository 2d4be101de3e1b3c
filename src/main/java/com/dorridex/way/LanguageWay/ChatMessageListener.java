package com.dorridex.way.LanguageWay;

import android.util.Log;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;

/**
 * Listens to the chats IMService opens and logs each message that has a body.
 */
public class ChatMessageListener implements MessageListener {

    public void processMessage(Chat chat, Message message) {
        if (message.getBody() != null) {
            ChatMessage chatMessage = new ChatMessage(message.getFrom(), message.getBody());
            Log.v("ChatMessageListener", chatMessage.getFrom() + " : " + chatMessage.getBody());
        }
    }
}
