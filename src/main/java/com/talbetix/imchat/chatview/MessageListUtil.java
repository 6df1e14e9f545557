package com.talbetix.imchat.chatview;

/**
 * The chat screens' name for ChatUtil's list lookups (indexOfClientMsgId, indexOfMsgId).
 */
public class MessageListUtil extends ChatUtil {
}
