package com.welnolix.perfectme.util;

/**
 * EventBus message: a sticker was picked up (false) or put down (true).
 */
public class StickerStateEvent {
    public final boolean idle;

    public StickerStateEvent(boolean idle) {
        this.idle = idle;
    }
}
