package com.amazon.multimodal.smarthome.session;

public final class R {
}
