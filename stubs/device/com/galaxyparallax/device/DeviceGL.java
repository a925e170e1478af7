// Device stand-in: the GPU. gl20() is a com.badlogic.gdx.graphics.GL20 and gl10() a
// javax.microedition.khronos.opengles.GL10 (what GLSurfaceView hands the renderer callbacks), both
// for a device that draws nothing: shaders compile and link, buffers, textures and programs get
// fresh names, frame buffers are complete, glGetString answers "" (GL10: an OpenGL ES 2.0 version
// string), everything else answers 0, false or nothing. Each GL20 call is counted by name in
// calls, so a test can see what was drawn.
package com.galaxyparallax.device;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

public final class DeviceGL {

    public static final Map<String, Integer> calls = new ConcurrentHashMap<>();
    static final AtomicInteger names = new AtomicInteger(1);

    private DeviceGL() {
    }

    public static GL20 gl20() {
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class},
                (proxy, method, args) -> {
                    String name = method.getName();
                    calls.merge(name, 1, Integer::sum);
                    switch (name) {
                        case "glCreateShader":
                        case "glCreateProgram":
                        case "glGenTexture":
                        case "glGenBuffer":
                        case "glGenFramebuffer":
                        case "glGenRenderbuffer":
                            // One counter serves every kind of object, and deleted names are never
                            // reused, unlike a real GL.
                            return names.getAndIncrement();
                        case "glGetShaderiv":
                        case "glGetProgramiv":
                            int pname = (Integer) args[1];
                            ((IntBuffer) args[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
                            return null;
                        case "glCheckFramebufferStatus":
                            return GL20.GL_FRAMEBUFFER_COMPLETE;
                    }
                    return answer(method.getReturnType());
                });
    }

    public static GL10 gl10() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> method.getName().equals("glGetString") && (Integer) args[0] == GL10.GL_VERSION
                        ? "OpenGL ES 2.0 device stand-in" : answer(method.getReturnType()));
    }

    static Object answer(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == float.class) return 0f;
        if (type == String.class) return "";
        return null;
    }
}
