/*
 * Holds one reply envelope behind read-only accessors; with no setters, only reflection-based
 * parsing fills the fields. When a reply omits a key, success stays false and message and data
 * stay null, so a reply that was not understood reads as a failure.
 */
package com.galsavia.betbuser.model.entity;

/**
 * Envelope of every server reply: {"success": boolean, "message": String, "data": any}.
 * Gson fills it by field name, so the fields keep the JSON key names. data stays an Object so
 * that Gson hands back its own shapes (a StringMap for an object, an ArrayList for an array, a
 * String, or a Double for a number), which the callers cast or re-serialise with fastjson
 * through getData().
 */
public class HttpEntity {

    boolean success;
    /**
     * Server message for the user; may be null.
     */
    String message;
    Object data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
