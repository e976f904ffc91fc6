package com.amazon.multimodal.smarthome.commons.filter;

public abstract class RoutineFilter extends Filter {
}
