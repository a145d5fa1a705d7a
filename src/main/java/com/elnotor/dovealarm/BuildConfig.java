package com.elnotor.dovealarm;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
