package com.valvador.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.valvador.fotoestudiofotometro";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fotoestudiofotometro";
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "3.6";
}
