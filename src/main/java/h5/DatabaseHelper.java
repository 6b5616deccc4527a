/*
 * Empty holder: the constructor takes a context and keeps nothing.
 */
package h5;

import android.content.Context;

/** Settings2 only constructs it; no table is used in this part of the program. */
public class DatabaseHelper {
	public DatabaseHelper(Context context) {
	}
}
