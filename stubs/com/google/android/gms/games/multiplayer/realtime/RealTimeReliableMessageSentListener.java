// Stand-in for Google Play games services: the listener of a reliable message (none is called here).
package com.google.android.gms.games.multiplayer.realtime;

public interface RealTimeReliableMessageSentListener {
}
