package com.limelight.nvstream.http;

/**
 * What the app knows of a streaming host: here only its address.
 */
public class ComputerDetails {
    public static class AddressTuple {
        public final String address;
        public final int port;

        public AddressTuple(String address, int port) {
            this.address = address;
            this.port = port;
        }
    }
}
