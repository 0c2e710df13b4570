/*
 * Application subclass with MultiDex support and no behavior of its own.
 */
package com.valratro.alanperius.radioalan;

import androidx.multidex.MultiDexApplication;

public class RadioApplication extends MultiDexApplication {
}
