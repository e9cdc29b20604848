// Stand-in for the GL device under Robolectric: a GL20 and GL10 that draws nothing. It hands out
// ids, reports shaders compiled and programs linked, names a GL ES 2.0 version and answers zero,
// false or nothing to everything else.
package com.pritavio.game.host;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public final class NoDrawGL implements InvocationHandler {
    private int lastId;

    /**
     * @return a proxy that is both a GL20 and a GL10
     */
    public static Object create() {
        return Proxy.newProxyInstance(NoDrawGL.class.getClassLoader(), new Class<?>[]{GL20.class, GL10.class}, new NoDrawGL());
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        Class<?> type = method.getReturnType();
        if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
            int pname = (Integer) args[1];
            ((IntBuffer) args[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
            return null;
        }
        if (name.startsWith("glGen") && args != null && args.length == 2 && args[1] instanceof IntBuffer) {
            IntBuffer ids = (IntBuffer) args[1];
            for (int i = 0; i < (Integer) args[0]; i++) {
                ids.put(ids.position() + i, ++lastId);
            }
            return null;
        }
        if (type == int.class) {
            return name.startsWith("glGen") || name.startsWith("glCreate") || name.endsWith("Location") ? ++lastId : 0;
        }
        if (type == String.class) {
            return name.equals("glGetString") ? "OpenGL ES 2.0" : "";
        }
        if (type == boolean.class) {
            return false;
        }
        if (type == float.class) {
            return 0f;
        }
        return null;
    }
}
