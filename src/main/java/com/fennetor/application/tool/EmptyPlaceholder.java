package com.fennetor.application.tool;

/**
 * EventBus event that carries nothing: a "close" signal.
 */
public class EmptyPlaceholder {
}
