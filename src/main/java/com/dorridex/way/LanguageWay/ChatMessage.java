package com.dorridex.way.LanguageWay;

/**
 * A received chat message: who sent it and its text.
 */
public class ChatMessage {
    private final String from;
    private final String body;

    public ChatMessage(String from, String body) {
        this.from = from;
        this.body = body;
    }

    public String getFrom() {
        return from;
    }

    public String getBody() {
        return body;
    }
}
