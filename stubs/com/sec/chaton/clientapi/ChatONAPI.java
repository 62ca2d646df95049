/*
 * Stand-in for com.sec.chaton.clientapi.ChatONAPI of the ChatON messenger's client library:
 * the kinds of content a message can carry.
 */
package com.sec.chaton.clientapi;

/** Shared types of the ChatON client API. */
public class ChatONAPI {

    /** Kind of a multimedia message's content; its name is the MIME top-level type. */
    public enum MimeType {
        image;

        /** The MIME type that stands for any content of this kind, e.g. "image/*". */
        String toMimeType() {
            return name() + "/*";
        }
    }
}
