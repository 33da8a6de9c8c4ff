// Stand-in for the StartApp SDK (no ad network here): only the members this app calls.
package com.startapp.android.publish;

public abstract class Ad {
}
