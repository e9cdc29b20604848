/*
 * Object that can produce a JSONObject form of itself.
 */
package com.lib.engine.api.util;

import org.json.JSONObject;

public interface JSONAble {

    JSONObject toJSON();
}
