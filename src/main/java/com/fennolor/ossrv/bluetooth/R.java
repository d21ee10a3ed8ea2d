package com.fennolor.ossrv.bluetooth;

public final class R {
    public static final class string {
        public static final int msg_connect_fail = 0x7f040004;
        public static final int msg_disconnect_fail = 0x7f040005;
        public static final int msg_pairing_fail = 0x7f040006;
        public static final int msg_unpairing_fail = 0x7f040007;
    }
}
