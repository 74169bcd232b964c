// Stand-in for Mojang's Codec: turns JSON data into a value (only the unit codec the mod uses is offered).
package com.mojang.serialization;

import com.google.gson.JsonElement;

public interface Codec<A> {
    /** Reads a value from JSON; throws IllegalArgumentException when the data does not fit. */
    A decodeJson(JsonElement json);

    /** A codec that reads no fields and always gives {@code value}. */
    static <A> Codec<A> unit(A value) {
        return json -> value;
    }
}
