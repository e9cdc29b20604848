/*
 * Base contract for anything carrying a string id, which can be read or compared.
 */
package com.lib.engine.api.characteristics;

public interface Characteristic {

    boolean idEquals(String id);

    String getId();
}
