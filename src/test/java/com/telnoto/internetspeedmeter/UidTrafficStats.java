/*
 * Stands in for Robolectric's TrafficStats shadow so that per-uid reads come from RX_TX, where
 * element 0 is received bytes and element 1 is sent bytes; a uid with no entry reads UNSUPPORTED.
 * Setting both latches holds every received-bytes read until a test releases it.
 */
package com.telnoto.internetspeedmeter;

import android.net.TrafficStats;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;

/** Robolectric's TrafficStats with per-app counters, which it leaves unsupported. */
@Implements(TrafficStats.class)
public class UidTrafficStats extends ShadowTrafficStats {
    /**
     * Static, so entries stay across tests until a test removes them.
     */
    static final Map<Integer, long[]> RX_TX = new HashMap<>();
    /** When gate is set, each received-bytes read counts down arrived and waits for the gate. */
    static CountDownLatch arrived, gate;

    @Implementation
    protected static long getUidRxBytes(int uid) {
        // arrived must be set whenever gate is, or countDown throws NullPointerException; the read
        // then blocks until some other thread counts gate down to zero.
        if (gate != null) {
            arrived.countDown();
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return RX_TX.containsKey(uid) ? RX_TX.get(uid)[0] : TrafficStats.UNSUPPORTED;
    }

    @Implementation
    protected static long getUidTxBytes(int uid) {
        return RX_TX.containsKey(uid) ? RX_TX.get(uid)[1] : TrafficStats.UNSUPPORTED;
    }
}
