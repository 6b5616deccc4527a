package com.xp.xpl;

import android.app.Activity;

/** Not in this part of the program: registered so that the screen that opens it works. */
public class Radio_2 extends Activity {
}
