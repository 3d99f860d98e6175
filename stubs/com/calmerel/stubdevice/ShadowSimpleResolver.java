/*
 * Stand-in for the device's DNS path (dnsjava's SimpleResolver.send): every query the SDK makes,
 * through the device's DNS server and the fixed list in CameraInitializer alike, goes over UDP to
 * the address in the system property stubserver.dns (host:port, default 127.0.0.1:10053), where
 * the stand-in server answers. No lookup leaves this machine. (The exchange is done here, with the
 * wall clock: Robolectric's clock, which instrumented classes see, does not run while waiting.)
 */
package com.calmerel.stubdevice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xbill.DNS.Message;
import org.xbill.DNS.SimpleResolver;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

@Implements(SimpleResolver.class)
public class ShadowSimpleResolver {

    @Implementation
    protected Message send(Message query) throws IOException {
        String[] dns = System.getProperty("stubserver.dns", "127.0.0.1:10053").split(":");
        byte[] out = query.toWire();
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(2000);
            socket.send(new DatagramPacket(out, out.length, new InetSocketAddress(dns[0], Integer.parseInt(dns[1]))));
            byte[] in = new byte[512];
            DatagramPacket reply = new DatagramPacket(in, in.length);
            socket.receive(reply);
            return new Message(java.util.Arrays.copyOf(in, reply.getLength()));
        }
    }
}
