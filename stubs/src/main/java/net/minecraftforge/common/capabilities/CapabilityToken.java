// Stand-in for Forge's CapabilityToken: subclassed anonymously so the capability's type can be read back.
package net.minecraftforge.common.capabilities;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class CapabilityToken<T> {
    /** The binary name of T, read from the anonymous subclass's generic superclass. */
    String getType() {
        Type sup = getClass().getGenericSuperclass();
        if (!(sup instanceof ParameterizedType pt)) {
            throw new IllegalStateException("CapabilityToken must be subclassed with a type argument");
        }
        Type arg = pt.getActualTypeArguments()[0];
        if (arg instanceof ParameterizedType p) arg = p.getRawType();
        if (arg instanceof Class<?> c) return c.getName();
        return arg.getTypeName();
    }
}
