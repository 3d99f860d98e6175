/*
 * Stand-in for the SDK's decode server: DetectService.Decode over gRPC with TLS on port 10001.
 * The values a light sent (its 16 code bits, MSB first) make its code; the lights table turns the
 * code into the light id, its size index, position and angle. A code not in the table gives lid 0.
 */
package com.calmerel.stubserver;

import io.grpc.Server;
import io.grpc.netty.shaded.io.grpc.netty.GrpcSslContexts;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.netty.shaded.io.netty.handler.ssl.SslContextBuilder;
import io.grpc.netty.shaded.io.netty.handler.ssl.SslProvider;
import io.grpc.stub.StreamObserver;
import io.yhow.detect.Coordinate;
import io.yhow.detect.Decode;
import io.yhow.detect.DecodeRet;
import io.yhow.detect.DetectServiceGrpc;
import io.yhow.detect.LightStructIndex;
import io.yhow.detect.Uint32Arr;
import io.yhow.detect.YawAngle;

import java.net.InetSocketAddress;
import java.security.Security;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;

/**
 * Each Decode on a call's stream replaces the reply kept for that call, and only the last reply is
 * sent, once the client completes. A message whose value count is not exactly 16 also gets lid 0,
 * even if its bits would match a code in the table.
 */
public class DecodeService extends DetectServiceGrpc.DetectServiceImplBase {
    public static final int PORT = 10001;
    private final Map<Integer, SdkCloud.Light> lights;
    private final Server server;

    DecodeService(Map<Integer, SdkCloud.Light> lights, KeyManagerFactory keyManagers) throws Exception {
        this.lights = lights;
        SslContextBuilder tls = GrpcSslContexts.configure(SslContextBuilder.forServer(keyManagers)
                .sslContextProvider(Security.getProvider("SunJSSE")), SslProvider.JDK);
        // the SDK's DecodeClient pings every 10 s, also while it has no call open
        server = NettyServerBuilder.forAddress(new InetSocketAddress("127.0.0.1", PORT))
                .permitKeepAliveTime(10, TimeUnit.SECONDS).permitKeepAliveWithoutCalls(true)
                .sslContext(tls.build()).addService(this).build().start();
    }

    void stop() {
        server.shutdownNow();
    }

    DecodeRet decode(Decode request) {
        DecodeRet.Builder ret = DecodeRet.newBuilder().setDecodeindex(request.getBody().getDecodeindex());
        int code = 0;
        for (Uint32Arr bit : request.getBody().getDecodevalueList()) {
            code = code << 1 | (bit.getValue() & 1);
        }
        SdkCloud.Light light = request.getBody().getDecodevalueCount() == 16 ? lights.get(code) : null;
        if (light == null) {
            return ret.setLid(0).build();
        }
        return ret.setLid(light.lid)
                .setLightstructindex(LightStructIndex.newBuilder().setCodeValue(light.sizeIndex))
                .setCoordinate(Coordinate.newBuilder().setLatitude(light.latitude).setLongitude(light.longitude)
                        .setAltitude(light.altitude).setHeight(light.height))
                .setPositionangle(YawAngle.newBuilder().setRoll(light.roll).setPitch(light.pitch).setYaw(light.yaw))
                .build();
    }

    @Override
    public StreamObserver<Decode> decode(final StreamObserver<DecodeRet> responseObserver) {
        return new StreamObserver<Decode>() {
            private DecodeRet reply;

            @Override
            public void onNext(Decode request) {
                reply = decode(request);
            }

            @Override
            public void onError(Throwable t) {
            }

            @Override
            public void onCompleted() {
                if (reply != null) {
                    responseObserver.onNext(reply);
                }
                responseObserver.onCompleted();
            }
        };
    }
}
