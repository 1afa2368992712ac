package com.privavex.chatstyle;

public final class BuildConfig {
}
