package com.galverix.notification.stickers;

public final class BuildConfig {
}
