/*
 * Stand-in for the support library's Fragment (served only as an AAR): the platform's
 * android.app.Fragment under the support name.
 */
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
