package com.elnotor.dovealarm.smiledetection;

import android.app.Activity;

public class MyCamera extends Activity {
}
