// Stand-in for Instabug's InstabugInvocationEvent (com.instabug.library); no served version has the app's Builder API.
package com.instabug.library.invocation;

/** What opens the bug-report screen. */
public enum InstabugInvocationEvent {
    SHAKE
}
