/*
 * Callback that receives one operation command together with the current ARCore camera.
 */
package com.calmerel.sucailib.ar.controllor;

import com.google.ar.core.Camera;

public interface OperationCmdBus {
    void onOperationCmd(OperationType operationType, Camera camera);
}
