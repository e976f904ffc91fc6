package com.amazon.multimodal.smarthome.sim;

public final class R {}
