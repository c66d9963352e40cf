package com.h5.activity;

import io.dcloud.PandoraEntry;

/**
 * HBuilder SDK WebApp：由 H5+ 运行时在本页里运行它的 web 应用
 */
public class SDK_WebApp extends PandoraEntry {
}
