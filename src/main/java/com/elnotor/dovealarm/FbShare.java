package com.elnotor.dovealarm;

import android.app.Activity;

public class FbShare extends Activity {
}
