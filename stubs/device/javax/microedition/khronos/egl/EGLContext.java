// Device stand-in: javax.microedition.khronos.egl.EGLContext of Android. The real class reaches
// the device's EGL through native code, which a test JVM has not got. This one hands out an EGL10
// of a device without a display: eglGetDisplay answers EGL_NO_DISPLAY, eglInitialize and
// eglTerminate succeed, eglChooseConfig finds one config, anything else fails or answers nothing.
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {

    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGL10.class.getClassLoader(),
            new Class<?>[]{EGL10.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "eglGetDisplay":
                        return EGL10.EGL_NO_DISPLAY;
                    case "eglInitialize":
                    case "eglTerminate":
                        return true;
                    // Reports one config but leaves the configs array unfilled, unlike Android's
                    // EGL.
                    case "eglChooseConfig":
                        ((int[]) args[4])[0] = 1;
                        return true;
                    case "eglGetError":
                        return EGL10.EGL_SUCCESS;
                }
                Class<?> type = method.getReturnType();
                return type == boolean.class ? Boolean.FALSE : type == int.class ? 0 : null;
            });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
