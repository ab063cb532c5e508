/*
 * Part of the stand-in back end (see StubServer): one HTTP reply.
 */
package stubserver;

import com.google.gson.JsonObject;

public final class Reply {
    final int code;
    private final String text;
    private final boolean encrypted;

    private Reply(int code, String text, boolean encrypted) {
        this.code = code;
        this.text = text;
        this.encrypted = encrypted;
    }

    /** A success: the JSON object, encrypted as the app expects. */
    public static Reply ok(JsonObject json) {
        return new Reply(200, json.toString(), true);
    }

    /** A success in plain JSON, for the calls that the app reads unencrypted. */
    public static Reply plain(JsonObject json) {
        return new Reply(200, json.toString(), false);
    }

    /** An error: plain JSON {"Message": ...} with the given HTTP code. */
    public static Reply error(int code, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("Message", message);
        return new Reply(code, json.toString(), false);
    }

    String body() {
        try {
            return encrypted ? AesCodec.encrypt(text) : text;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
