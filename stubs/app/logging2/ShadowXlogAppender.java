// Stand-in for the native libraries of Mars xlog (libc++_shared, libmarsxlog), which XlogAppender loads
// and which don't load on the JVM: a Robolectric shadow, registered for every run in
// src/test/resources/robolectric.properties, that loads nothing; com.tencent.mars.xlog.Xlog in stubs/
// does their work.
package app.logging2;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(XlogAppender.class)
public class ShadowXlogAppender {
    @Implementation
    protected void loadNativeLibs() {
    }
}
