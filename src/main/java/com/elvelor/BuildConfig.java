package com.elvelor;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
