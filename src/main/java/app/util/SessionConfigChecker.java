/*
 * Answers whether a camera session configuration is supported, either from one camera's
 * CameraDeviceSetup or by asking a list of nested checkers in order. The answer comes back in a
 * DeadKeyComposer whose state is 0 for no answer, 1 for supported and 2 for not supported.
 */
package app.util;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.SessionConfiguration;

import java.util.ArrayList;

public final class SessionConfigChecker {

    /**
     * Mode 0 means payload is a list of checkers and mode 1 means it is a CameraDeviceSetup; any
     * mode other than 0 takes the device path.
     */
    public final int mode;

    public final Object payload;

    public SessionConfigChecker(ArrayList arrayList) {
        this.mode = 0;
        this.payload = arrayList;
    }

    public SessionConfigChecker(CameraManager cameraManager, String str) throws CameraAccessException {
        this.mode = 1;
        this.payload = cameraManager.getCameraDeviceSetup(str);
    }

    public final DeadKeyComposer isSessionSupported(SessionConfiguration sessionConfig) throws CameraAccessException {
        switch (this.mode) {
            case 0: {
                // Asks each chained checker in turn; the first definite answer wins.
                ArrayList checkers = (ArrayList) this.payload;
                // An empty list, or one whose checkers all answer 0, yields state 0. A device
                // checker never answers 0, so the first one in the list decides.
                int size = checkers.size();
                int index = 0;
                while (index < size) {
                    Object checker = checkers.get(index);
                    index++;
                    DeadKeyComposer result = ((SessionConfigChecker) checker).isSessionSupported(sessionConfig);
                    if (result.state != 0) {
                        return result;
                    }
                }
                return new DeadKeyComposer(0);
            }
            default: {
                int i = ((CameraDevice.CameraDeviceSetup) this.payload).isSessionConfigurationSupported(sessionConfig) ? 1 : 2;
                String property = System.getProperty("ro.build.date.utc");
                if (property != null) {
                    try {
                        Long.parseLong(property);
                    } catch (NumberFormatException unused) {
                    }
                }
                return new DeadKeyComposer(i);
            }
        }
    }
}
