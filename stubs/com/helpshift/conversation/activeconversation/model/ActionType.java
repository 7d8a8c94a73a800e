/*
 * Stand-in for the Helpshift SDK (com.helpshift, not served here): kind of action a user took in a
 * conversation; the stand-in has no conversations, so none.
 */
package com.helpshift.conversation.activeconversation.model;

public enum ActionType {
}
