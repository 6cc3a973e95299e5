/*
 * Converts a native action to and from a JSON object with short keys, so NativeActionManager can
 * store started actions in preferences and read them back. Writing emits all six keys; reading
 * fills only the keys it finds with non-null values.
 */
package com.lanrevio.mathacademy.common.nativeaction;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Gson adapter of a native action, with the short keys of the tags: i (id), n (name), v (verb),
 * ic (icon), r (reward) and u (url). Unknown keys are skipped.
 */
public class NativeActionAdapter extends TypeAdapter<NativeAction> {

    @Override
    public void write(JsonWriter out, NativeAction nativeAction) throws IOException {
        // A null action is written as JSON null, which read turns back into null.
        if (nativeAction == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        out.name("i").value(nativeAction.mId);
        out.name("n").value(nativeAction.mName);
        out.name("v").value(nativeAction.mVerb);
        out.name("ic").value(nativeAction.mIcon);
        out.name("r").value(nativeAction.mRewardValue);
        out.name("u").value(nativeAction.mUrl);
        out.endObject();
    }

    @Override
    public NativeAction read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        NativeAction nativeAction = new NativeAction();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            // A key whose value is null is consumed and leaves the field at its default, 0 for
            // numbers and null for strings; for example, {"i":3,"u":null} gives id 3 and no url.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                continue;
            }
            switch (name) {
                case "i":
                    nativeAction.mId = in.nextInt();
                    break;
                case "n":
                    nativeAction.mName = in.nextString();
                    break;
                case "v":
                    nativeAction.mVerb = in.nextString();
                    break;
                case "ic":
                    nativeAction.mIcon = in.nextString();
                    break;
                case "r":
                    nativeAction.mRewardValue = in.nextInt();
                    break;
                case "u":
                    nativeAction.mUrl = in.nextString();
                    break;
                default:
                    // Skipping the value of an unknown key keeps the reader aligned; without it
                    // the next nextName call would fail on the unread value.
                    in.skipValue();
                    break;
            }
        }
        in.endObject();
        return nativeAction;
    }
}
