/*
 * Declares a callback that is handed a list of server strings.
 */
package com.calmerel.lightidlib.network.grpc;

import java.util.List;

public interface ServerListListener {
    void onServerList(List<String> servers);
}
