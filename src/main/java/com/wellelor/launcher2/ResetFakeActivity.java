package com.wellelor.launcher2;

import android.app.Activity;

/**
 * 用于重置设备Launcher
 */
public class ResetFakeActivity extends Activity {
}
